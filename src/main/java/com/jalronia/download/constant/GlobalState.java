package com.jalronia.download.constant;

/**
 * Ids of the sign-in SDKs.
 */
public class GlobalState {
    /** QQ open platform app id. */
    public static String appId = "YOUR_QQ_APP_ID";
}
