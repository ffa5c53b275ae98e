/*
 * Receives a clipboard link after the user confirms the paste prompt.
 */
package com.jalronia.download.ui.v2.addtask;

public interface ClipboardCallback {
    void onUrlPasted(String url);
}
