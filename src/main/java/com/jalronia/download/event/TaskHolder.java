/*
 * Wraps one DownloadTask set at construction and returned by getTask.
 */
package com.jalronia.download.event;

import com.jalronia.download.bean.DownloadTask;

public class TaskHolder {

    private DownloadTask task;

    public TaskHolder(DownloadTask task) {
        this.task = task;
    }

    public DownloadTask getTask() {
        return task;
    }
}
