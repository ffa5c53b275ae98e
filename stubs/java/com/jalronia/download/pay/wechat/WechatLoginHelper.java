/*
 * Stand-in for WeChat sign-in as the app calls it (its WechatLoginHelper; the WeChat app and its
 * sign-in service cannot be had here). login completes at once, as WeChat's callback would,
 * with a WechatAuthEvent carrying a local authorisation code, so that the app's own token
 * exchange and server login run: the code is made once per installation and kept in the app's
 * preferences, so each sign-in is the same local identity. It reaches no WeChat service and
 * grants nothing.
 */
package com.jalronia.download.pay.wechat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalronia.download.pay.GlobalState;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class WechatLoginHelper {
    private static final int AUTH_OK = 1;
    private static final String PREFS = "wechat_local_identity";

    /** True once the WeChat app configuration has been loaded. */
    public static boolean isInitialized() {
        return !TextUtils.isEmpty(GlobalState.wechatAppId);
    }

    public static void login(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String code = prefs.getString("code", null);
        if (code == null) {
            code = "local-" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("code", code).apply();
        }
        EventBus.getDefault().post(new WechatAuthEvent(AUTH_OK, code));
    }
}
