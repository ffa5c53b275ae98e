package com.jalronia.download.entity;

import org.litepal.crud.LitePalSupport;

/**
 * A search engine of the browser page, stored with LitePal; isDefault marks the built-in one.
 */
public class SearchUrlEntity extends LitePalSupport {
    private String name;
    private String url;
    private boolean isDefault;

    public SearchUrlEntity() {
    }

    public SearchUrlEntity(String name, String url, boolean isDefault) {
        this.name = name;
        this.url = url;
        this.isDefault = isDefault;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
