/*
 * Stand-in for the Lelink casting SDK's LelinkPlayerInfo (com.hpplay.sdk.source.api, not
 * served): what to cast, and to which device.
 */
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public class LelinkPlayerInfo {
    private String localPath;
    private int type;
    private LelinkServiceInfo lelinkServiceInfo;

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLelinkServiceInfo(LelinkServiceInfo lelinkServiceInfo) {
        this.lelinkServiceInfo = lelinkServiceInfo;
    }

    String getLocalPath() {
        return localPath;
    }

    LelinkServiceInfo getLelinkServiceInfo() {
        return lelinkServiceInfo;
    }
}
