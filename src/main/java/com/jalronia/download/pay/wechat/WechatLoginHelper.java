package com.jalronia.download.pay.wechat;

import android.content.Context;

import com.jalronia.download.common.GlobalState;
import com.jalronia.download.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in through the WeChat open SDK, once the server's WeChat config has arrived.
 */
public class WechatLoginHelper {
    private static IWXAPI api;

    public static boolean isConfigured() {
        return GlobalState.wechatAppId != null && !GlobalState.wechatAppId.isEmpty();
    }

    public static boolean isInitialized() {
        return api != null;
    }

    static IWXAPI getApi(Context context) {
        if (api == null && isConfigured()) {
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), GlobalState.wechatAppId, true);
            api.registerApp(GlobalState.wechatAppId);
        }
        return api;
    }

    public static void login(Context context) {
        IWXAPI wxapi = getApi(context);
        if (wxapi == null || !wxapi.isWXAppInstalled()) {
            ToastUtils.showMessage("微信登录不可用");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        wxapi.sendReq(req);
    }
}
