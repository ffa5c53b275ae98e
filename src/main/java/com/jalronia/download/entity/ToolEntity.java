package com.jalronia.download.entity;

/**
 * A tool of the search page's tool grid, as the server's micro-app list gives it.
 */
public class ToolEntity {
    private String name;
    private String icon;
    private String url;
    private boolean vipOnly;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public boolean isVipOnly() {
        return vipOnly;
    }

    public void setVipOnly(boolean vipOnly) {
        this.vipOnly = vipOnly;
    }
}
