package com.jalronia.download.entity;

/**
 * A shortcut of the search page: icon, title and, for a site, its address.
 */
public class WebActionEntity {
    private final int icon;
    private final String title;
    private final String url;

    public WebActionEntity(int icon, String title) {
        this(icon, title, null);
    }

    public WebActionEntity(int icon, String title, String url) {
        this.icon = icon;
        this.title = title;
        this.url = url;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
