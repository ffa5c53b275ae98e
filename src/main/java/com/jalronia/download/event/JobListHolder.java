/*
 * Wraps a list of DownloadTask2, keeping the given reference, so later changes to that list show
 * through getItems.
 */
package com.jalronia.download.event;

import com.jalronia.download.bean.DownloadTask2;

import java.util.List;

public class JobListHolder {

    private List<DownloadTask2> items;

    public JobListHolder(List<DownloadTask2> items) {
        this.items = items;
    }

    public List<DownloadTask2> getItems() {
        return items;
    }
}
