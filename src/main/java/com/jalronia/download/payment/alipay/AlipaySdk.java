package com.jalronia.download.payment.alipay;

import android.app.Activity;

/**
 * Alipay payment, set up from the server's pay config. The Alipay SDK cannot be had here: every
 * payment reports failure (unpaid).
 */
public class AlipaySdk {
    private static String appId;

    public interface AlipayCallback {
        void onResult(boolean success);
    }

    public static void init(String rsaPrivate, String rsaPublic, String alipayAppId, String privateKey, String notifyUrl) {
        appId = alipayAppId;
    }

    public static boolean isConfigured() {
        return appId != null && !appId.isEmpty();
    }

    public static boolean isInitialized() {
        return isConfigured();
    }

    public static void pay(Activity activity, String price, String title, String body, String order, AlipayCallback callback) {
        callback.onResult(false);
    }
}
