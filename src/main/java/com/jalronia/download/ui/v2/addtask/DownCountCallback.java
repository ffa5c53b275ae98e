/*
 * Receives the remaining local download count, delivered synchronously by AddTaskHelper.
 */
package com.jalronia.download.ui.v2.addtask;

public interface DownCountCallback {
    void onDownCount(int downCount);
}
