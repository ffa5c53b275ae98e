package com.jalronia.download.entity;

/**
 * A recommended site from the server: icon URL, name and address.
 */
public class WebSite {
    private final String icon;
    private final String name;
    private final String url;

    public WebSite(String icon, String name, String url) {
        this.icon = icon;
        this.name = name;
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
