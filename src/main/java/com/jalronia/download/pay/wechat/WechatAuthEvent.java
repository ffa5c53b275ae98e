package com.jalronia.download.pay.wechat;

/**
 * The answer of a WeChat sign-in: type 1 carries the authorization code.
 */
public class WechatAuthEvent {
    private final int type;
    private final String code;

    public WechatAuthEvent(int type, String code) {
        this.type = type;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public String getCode() {
        return code;
    }
}
