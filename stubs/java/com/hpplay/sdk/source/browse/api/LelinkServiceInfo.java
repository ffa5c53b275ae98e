/*
 * Stand-in for the Lelink casting SDK's LelinkServiceInfo (com.hpplay.sdk.source.browse.api, not
 * served): a device found by browsing.
 */
package com.hpplay.sdk.source.browse.api;

public class LelinkServiceInfo {
    private final String name;

    public LelinkServiceInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
