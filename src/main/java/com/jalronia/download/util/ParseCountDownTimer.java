package com.jalronia.download.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Shows the remaining seconds and keeps the view unclickable until the end, then shows a failure
 * text and makes it clickable again.
 */
public class ParseCountDownTimer extends CountDownTimer {

    private TextView view;

    // 参数 millisInFuture 表示以毫秒为单位 倒计时的总数
    //
    // 例如 millisInFuture=1000 表示1秒
    //
    // 参数 countDownInterval 表示 间隔 多少毫秒 调用一次 onTick 方法
    //
    // 例如: countDownInterval =1000 ; 表示每1000毫秒调用一次 onTick()
    //

    public ParseCountDownTimer(TextView tx, long millisInFuture, long countDownInterval) {

        super(millisInFuture, countDownInterval);

        view = tx;

    }

    @Override
    public void onFinish() {

        view.setText("解析失败");
        view.setClickable(true);

    }

    @Override
    public void onTick(long millisUntilFinished) {

        view.setClickable(false);

        // Integer division truncates, so 2999 ms left shows 2秒.
        view.setText((millisUntilFinished/1000) + "秒");

    }

}
