/*
 * Shows a centered pay-result dialog with confirm, close, cancel and contact actions. It listens
 * on the default EventBus so other code can close it. Registration happens in onCreate and is
 * undone in onDestroy, so the popup receives DismissPayResultEvent only while it is created.
 * Confirm announces itself with PayResultConfirmEvent before dismissing, close and cancel only
 * dismiss, and contact opens AppConfig.contactUrl and leaves the dialog up.
 */
package com.jalronia.download.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.jalronia.download.R;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.event.DismissPayResultEvent;
import com.jalronia.download.event.PayResultConfirmEvent;
import com.jalronia.download.util.IntentUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayResultPopup extends CenterPopupView {
    public PayResultPopup(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_pay_result;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // The isRegistered guard keeps a repeated onCreate from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        View mContentView = findViewById(R.id.popup_bg);
        mContentView.setBackground(XPopupUtils.createDrawable(Color.WHITE, popupInfo.borderRadius));

        findViewById(R.id.confirm).setOnClickListener(this::onConfirmClick);
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.contact).setOnClickListener(this::onContactClick);
        findViewById(R.id.cancel).setOnClickListener(this::onDismissClick);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    private void onConfirmClick(View view) {
        // Posted before dismiss, so subscribers learn of the confirmation even though the popup
        // closes right after.
        EventBus.getDefault().post(new PayResultConfirmEvent());
        dismiss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onContactClick(View view) {
        IntentUtil.openUrl(getContext(), AppConfig.contactUrl);
    }

    private void onDismissClick(View view) {
        dismiss();
    }

    /**
     * MAIN thread mode is needed because dismiss touches views, and the isShow check makes the
     * event harmless when the dialog is already hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDismissPayResultEvent(DismissPayResultEvent event) {
        if (isShow()) dismiss();
    }
}
