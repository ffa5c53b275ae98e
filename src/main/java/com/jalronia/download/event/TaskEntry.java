/*
 * Pairs a URL string with an AddTaskType; both are given to the constructor and exposed through
 * getters, and neither changes afterwards.
 */
package com.jalronia.download.event;

import com.jalronia.download.ui.v2.addtask.AddTaskType;

public class TaskEntry {

    private String url;
    private AddTaskType detail;

    public TaskEntry(String url, AddTaskType detail) {
        this.url = url;
        this.detail = detail;
    }

    public AddTaskType getDetail() {
        return detail;
    }

    public String getUrl() {
        return url;
    }
}
