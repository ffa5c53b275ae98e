/*
 * Wraps one CustomWebSiteEntity passed to the constructor and returns it through getSite.
 */
package com.jalronia.download.event;

import com.jalronia.download.entity.CustomWebSiteEntity;

public class SiteHolder {

    private CustomWebSiteEntity site;

    public SiteHolder(CustomWebSiteEntity site) {
        this.site = site;
    }

    public CustomWebSiteEntity getSite() {
        return site;
    }
}
