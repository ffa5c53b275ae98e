/*
 * Stand-in for WeChat payment as the app calls it (its WechatPay; WeChat payment cannot be had
 * here). createOrder prepares the order locally and reports it (event type 4), as the prepay
 * step does; launchPay answers unpaid (event type 1, not successful). It takes no payment and
 * grants nothing.
 */
package com.jalronia.download.pay.wechat;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;

public class WechatPay {
    private static final int PAY_RESULT = 1;
    private static final int ORDER_CREATED = 4;

    private final String orderNo;

    public WechatPay(Activity activity, String title, float price, String orderNo) {
        this.orderNo = orderNo;
    }

    public void createOrder() {
        EventBus.getDefault().post(new WechatPayEvent(ORDER_CREATED, true, orderNo));
    }

    public void launchPay() {
        EventBus.getDefault().post(new WechatPayEvent(PAY_RESULT, false, orderNo));
    }
}
