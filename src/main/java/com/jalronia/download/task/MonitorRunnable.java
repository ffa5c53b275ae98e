/*
 * Runnable that hands its thread to TaskManager.runMonitor; TaskManager starts one on a new thread
 * when constructed.
 */
package com.jalronia.download.task;

public final class MonitorRunnable implements Runnable {
    public final TaskManager taskManager;

    public MonitorRunnable(TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Override
    public final void run() {
        taskManager.runMonitor();
        throw null;
    }
}
