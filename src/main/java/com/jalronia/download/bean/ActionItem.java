package com.jalronia.download.bean;

/**
 * A row of the "mine" page's action list: icon and title.
 */
public class ActionItem {
    private final int icon;
    private final String title;

    public ActionItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
