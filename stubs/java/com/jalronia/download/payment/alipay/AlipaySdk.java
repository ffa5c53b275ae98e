/*
 * Stand-in for the Alipay payment SDK as the app calls it (its AlipaySdk wrapper; Alipay
 * payment cannot be had here). init keeps the merchant configuration the server hands out;
 * pay answers unpaid, always: it takes no payment and grants nothing.
 */
package com.jalronia.download.payment.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AlipaySdk {
    private static String appId;
    private static String privateKey;
    private static String notifyUrl;

    public interface AlipayCallback {
        void onResult(boolean success);
    }

    public static void init(String partner, String seller, String appId, String privateKey, String notifyUrl) {
        AlipaySdk.appId = appId;
        AlipaySdk.privateKey = privateKey;
        AlipaySdk.notifyUrl = notifyUrl;
    }

    /** True once the merchant configuration has been loaded. */
    public static boolean isInitialized() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(privateKey);
    }

    public static void pay(Activity activity, String price, String title, String body, String orderNo, AlipayCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(false));
    }
}
