package com.jalronia.download.pay.wechat;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat payment of an order. Payment cannot be made here: no prepay order is ever issued, so
 * every attempt ends in a failed result.
 */
public class WechatPay {
    private final Activity activity;
    private final String title;
    private final float price;
    private final String order;

    public WechatPay(Activity activity, String title, float price, String order) {
        this.activity = activity;
        this.title = title;
        this.price = price;
        this.order = order;
    }

    public void createOrder() {
        EventBus.getDefault().post(new WechatPayEvent(1, false, null));
    }

    public void launchPay() {
        EventBus.getDefault().post(new WechatPayEvent(1, false, null));
    }
}
