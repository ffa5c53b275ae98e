package com.jalronia.download.common;

/**
 * State from the server's config that the update flow uses: forced update, and the WeChat official
 * account ("gzh") shown by WechatQRCodeActivity.
 */
public class GlobalState {
    public static boolean forceUpdate = false;
    public static String gzhName = "";
    public static String gzhQrCode = "";
    public static String gzhAddress = "";
    /** Open gzhAddress in the browser rather than copying the account name. */
    public static boolean gzhOpenUrl = false;
    public static String gzhMsg = "";
}
