package com.jalronia.download.offline.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalronia.download.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.jalronia.download.util.ParseCountDownTimer;

/**
 * Bottom sheet that, once created, runs a ParseCountDownTimer writing into its countdown text view
 * and closes from its close icon. The timer is the only state it keeps, and it is stopped when the
 * view detaches so it no longer writes into a view that is gone.
 */
public class ParseDownUrlPopup extends BottomPopupView {
    private ParseCountDownTimer countDownTimer;

    public ParseDownUrlPopup(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer is only created in onCreate, so it can still be null here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        TextView countDown = findViewById(R.id.tv_pp_count_down);
        // 21000 ms in total with a 1000 ms step, shown in tv_pp_count_down. The timer is cancelled
        // when the popup leaves the window.
        countDownTimer = new ParseCountDownTimer(countDown, 21000, 1000);
        countDownTimer.start();

        findViewById(R.id.iv_parse_close).setOnClickListener(view -> onCloseClick(view));
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_parse_down_url;
    }
}
