/*
 * Pairs a DownloadTask with a boolean flag; both are set once by the constructor and exposed only
 * through getters.
 */
package com.jalronia.download.event;

import com.jalronia.download.bean.DownloadTask;

public class FlaggedTask {
    private boolean flagged;
    private DownloadTask task;

    public FlaggedTask(DownloadTask task, boolean flagged) {
        this.task = task;
        this.flagged = flagged;
    }

    public DownloadTask getTask() {
        return task;
    }

    public boolean isFlagged()
    {
        return flagged;
    }

}
