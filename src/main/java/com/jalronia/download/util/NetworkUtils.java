/*
 * Reports whether the active network is Wi-Fi, returning false when there is no service, no active
 * network, or any exception.
 */
package com.jalronia.download.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils {
    public static boolean isWifiConnected(Context context) {
        boolean conn = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null && cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                // 当前使用WiFi网络
                conn = true;
            }
        } catch (Exception e) {
        }
        return conn;
    }
}
