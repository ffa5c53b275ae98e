package com.jalronia.download.pay;

/**
 * Payment and WeChat sign-in settings, loaded from the server (HttpHelper.loadAlipayConfig and
 * loadWechatConfig).
 */
public class GlobalState {
    public static String alipayAppId = "";
    public static String alipayPrivateKey = "";
    public static String alipayNotifyUrl = "";
    public static String wechatAppId = "";
    public static String wechatAppSecret = "";
    public static String wechatPayKey = "";
    public static String wechatMchId = "";
    public static String wechatNotifyUrl = "";
}
