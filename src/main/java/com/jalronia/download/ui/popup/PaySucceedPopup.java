/*
 * Shows a centered payment-success dialog whose white card and green title strip share the popup's
 * corner radius. Its text comes from AppConfig.paySucceedTipsText, and the copy button puts
 * AppConfig.paySucceedCopyText on the clipboard with a confirmation toast. Only the close button
 * dismisses.
 */
package com.jalronia.download.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.jalronia.download.R;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.util.ClipboardUtils;
import com.jalronia.download.util.ToastUtils;

public class PaySucceedPopup extends CenterPopupView {
    public PaySucceedPopup(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_pay_success;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        View mContentView = findViewById(R.id.popup_bg);
        mContentView.setBackground(XPopupUtils.createDrawable(Color.WHITE, popupInfo.borderRadius));

        View mTitleView = findViewById(R.id.title_container);
        TextView qqGroupView = findViewById(R.id.qq_group);
        qqGroupView.setText(AppConfig.paySucceedTipsText);
        // Reusing popupInfo.borderRadius makes the title's top corners line up with the card
        // background set above.
        float mTitleRadius = popupInfo.borderRadius;
        // Only the top corners of the title are rounded
        mTitleView.setBackground(XPopupUtils.createDrawable(Color.parseColor("#03C070"), mTitleRadius, mTitleRadius, 0, 0));

        findViewById(R.id.con_paste).setOnClickListener(this::onCopyClick);
        findViewById(R.id.btn_close).setOnClickListener(this::onCloseClick);
    }

    private void onCopyClick(View view) {
        // Copying does not dismiss, so the user can copy again or read the tips before closing.
        ClipboardUtils.copyText(getContext(), AppConfig.paySucceedCopyText);
        ToastUtils.showMessage("复制成功");
    }

    private void onCloseClick(View view) {
        dismiss();
    }
}
