package com.jalronia.download.event;

import com.jalronia.download.bean.DownloadTask;

import java.util.List;

public class DownloadListHolder {

    public List<DownloadTask> getItems() {
        throw null;
    }
}
