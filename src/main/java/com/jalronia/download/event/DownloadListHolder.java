package com.jalronia.download.event;

import com.jalronia.download.bean.DownloadTask;

import java.util.List;

/**
 * Carries Flash engine tasks to add to the download list.
 */
public class DownloadListHolder {
    private final List<DownloadTask> items;

    public DownloadListHolder(List<DownloadTask> items) {
        this.items = items;
    }

    public List<DownloadTask> getItems() {
        return items;
    }
}
