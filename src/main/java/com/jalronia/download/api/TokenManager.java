/*
 * Holds the session token, its key and its version in static fields and builds the encrypted token
 * from them. The setters must run before encryptToken, which combines all three with the device
 * ID; until then token and key are empty and the version is 0.
 */
package com.jalronia.download.api;

import com.e4a.runtime.android.E4Aapplication;
import com.norvetra.download.EncryptHelper;
import com.jalronia.download.util.DeviceInfoUtils;

/**
 * token的管理类
 */
public class TokenManager {

    private static String token = "";
    private static int tokenVersion;
    private static String tokenKey = "";

    public static String encryptToken() {
        String encryptToken = EncryptHelper.encrypt(tokenVersion, token, tokenKey, DeviceInfoUtils.getDeviceId(E4Aapplication.getInstance()));
        return encryptToken;
    }

    public static void setToken(String token1) {
        token = token1;
        String msg = "setToken:" + token1;
    }

    public static void setTokenKey(String tokenKey1) {
        tokenKey = tokenKey1;
    }

    public static void setTokenVersion(int tokenVersion1) {
        tokenVersion = tokenVersion1;
    }

}
