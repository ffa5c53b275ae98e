package com.jalronia.download.bean;

/**
 * An update offered by the server's config: version name, the download page (downUrl), the APK
 * (downUrl2), the Lanzou share link (downUrl3), the message, and whether it is forced.
 */
public class UpdateInfo {
    private final String versionName;
    private final String downUrl;
    private final String downUrl2;
    private final String downUrl3;
    private final String msg;
    private final boolean force;

    public UpdateInfo(String versionName, String downUrl, String downUrl2, String downUrl3, String msg, boolean force) {
        this.versionName = versionName;
        this.downUrl = downUrl;
        this.downUrl2 = downUrl2;
        this.downUrl3 = downUrl3;
        this.msg = msg;
        this.force = force;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getDownUrl2() {
        return downUrl2;
    }

    public String getDownUrl3() {
        return downUrl3;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isForce() {
        return force;
    }
}
