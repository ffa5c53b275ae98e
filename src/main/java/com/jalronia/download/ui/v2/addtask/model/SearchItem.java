/*
 * Holds a name, a URL and an integer type that the constructor fixes, with getters only, extending
 * the empty SearchItemBase.
 */
package com.jalronia.download.ui.v2.addtask.model;

public class SearchItem extends SearchItemBase{

    private String name;
    private String url;
    private int type;

    public SearchItem(String name, String url, int type) {
        this.name = name;
        this.url = url;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
