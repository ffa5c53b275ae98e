package com.jalronia.download.pay.wechat;

/**
 * A step of a WeChat payment: type 1 is the payment result, type 4 an order ready to pay.
 */
public class WechatPayEvent {
    private final int type;
    private final boolean success;
    private final String data;

    public WechatPayEvent(int type, boolean success, String data) {
        this.type = type;
        this.success = success;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getData() {
        return data;
    }
}
