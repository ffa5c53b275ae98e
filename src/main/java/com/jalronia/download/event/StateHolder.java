package com.jalronia.download.event;

import com.jalronia.download.constant.DownloadMode;

/**
 * Carries the add-task mode to show (sticky, for AddDownloadFragment).
 */
public class StateHolder {
    private final DownloadMode taskState;

    public StateHolder(DownloadMode taskState) {
        this.taskState = taskState;
    }

    public DownloadMode getTaskState() {
        return taskState;
    }
}
