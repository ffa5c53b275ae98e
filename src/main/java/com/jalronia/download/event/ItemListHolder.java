/*
 * Wraps a list of TorrentDownloadTask; the constructor keeps the given reference, so later changes
 * to that list show through getItems.
 */
package com.jalronia.download.event;

import com.jalronia.download.bean.TorrentDownloadTask;

import java.util.List;

public class ItemListHolder {

    private List<TorrentDownloadTask> items;

    public ItemListHolder(List<TorrentDownloadTask> items) {
        this.items = items;
    }

    public List<TorrentDownloadTask> getItems() {
        return items;
    }
}
