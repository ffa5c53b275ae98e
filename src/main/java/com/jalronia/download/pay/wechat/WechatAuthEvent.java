package com.jalronia.download.pay.wechat;

/**
 * Result of a WeChat sign-in: type 1 carries the authorisation code to exchange for a token.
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
