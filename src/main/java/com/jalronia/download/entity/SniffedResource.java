package com.jalronia.download.entity;

/**
 * A download link found on a web page, with the page's title.
 */
public class SniffedResource {
    private final String name;
    private final String url;

    public SniffedResource(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
