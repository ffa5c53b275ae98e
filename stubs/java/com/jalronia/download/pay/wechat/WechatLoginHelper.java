/*
 * Stand-in for WeChat sign-in as the app calls it (its WechatLoginHelper; the WeChat app and its
 * sign-in service cannot be had here). login completes at once, as WeChat's callback would,
 * with a WechatAuthEvent carrying a local authorisation code, so that the app's own token
 * exchange and server login run. It reaches no WeChat service and grants nothing.
 */
package com.jalronia.download.pay.wechat;

import android.content.Context;
import android.text.TextUtils;

import com.jalronia.download.pay.GlobalState;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class WechatLoginHelper {
    private static final int AUTH_OK = 1;

    /** True once the WeChat app configuration has been loaded. */
    public static boolean isInitialized() {
        return !TextUtils.isEmpty(GlobalState.wechatAppId);
    }

    public static void login(Context context) {
        String code = "local-" + UUID.randomUUID().toString().replace("-", "");
        EventBus.getDefault().post(new WechatAuthEvent(AUTH_OK, code));
    }
}
