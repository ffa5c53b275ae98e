/*
 * Receives the remaining offline task count, or a message when the user is not logged in or the
 * query fails.
 */
package com.jalronia.download.ui.v2.addtask;

public interface RemainingCountCallback {

    void onRemainingCount(int remaining);

    void onRemainingError(String message);

}
