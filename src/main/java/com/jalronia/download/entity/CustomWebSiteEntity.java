package com.jalronia.download.entity;

import org.litepal.crud.LitePalSupport;

/**
 * A website the user added to the browser page's shortcuts, stored with LitePal.
 */
public class CustomWebSiteEntity extends LitePalSupport {
    private String name;
    private String url;

    public CustomWebSiteEntity() {
    }

    public CustomWebSiteEntity(String name, String url) {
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
