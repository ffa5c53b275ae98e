package com.jalronia.download.entity;

import org.litepal.crud.LitePalSupport;

/**
 * A page the in-app browser opened, stored with LitePal; time is in milliseconds.
 */
public class BrowserHistoryEntity extends LitePalSupport {
    private String icon;
    private String title;
    private String url;
    private long time;

    public BrowserHistoryEntity() {
    }

    public BrowserHistoryEntity(String icon, String title, String url, long time) {
        this.icon = icon;
        this.title = title;
        this.url = url;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
