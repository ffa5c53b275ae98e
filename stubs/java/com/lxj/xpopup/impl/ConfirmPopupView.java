// Stand-in for XPopup's ConfirmPopupView (com.lxj.xpopup, not served): title, content and cancel/confirm
// buttons, built in code; the buttons run their listeners and dismiss the popup.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.util.XPopupUtils;

public class ConfirmPopupView extends CenterPopupView implements View.OnClickListener {

    protected OnConfirmListener confirmListener;
    protected OnCancelListener cancelListener;
    protected final LinearLayout column;
    protected final TextView tv_title, tv_content, tv_cancel, tv_confirm;
    public boolean isHideCancel;

    public ConfirmPopupView(Context context) {
        super(context);
        int pad = XPopupUtils.dp2px(context, 16);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad / 2);
        tv_title = text(context, 18, Color.BLACK);
        tv_title.setTypeface(Typeface.DEFAULT_BOLD);
        tv_title.setGravity(Gravity.CENTER);
        tv_content = text(context, 15, 0xFF444444);
        tv_content.setPadding(0, pad / 2, 0, pad / 2);
        tv_cancel = text(context, 16, 0xFF666666);
        tv_cancel.setText("取消");
        tv_confirm = text(context, 16, 0xFF2196F3);
        tv_confirm.setText("确定");
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        for (TextView button : new TextView[]{tv_cancel, tv_confirm}) {
            button.setPadding(pad, pad / 2, pad, pad / 2);
            button.setOnClickListener(this);
            buttons.addView(button);
        }
        column.addView(tv_title);
        column.addView(tv_content);
        column.addView(buttons);
        getPopupContentView().addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(sp);
        view.setTextColor(color);
        return view;
    }

    public ConfirmPopupView setListener(OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        return this;
    }

    public ConfirmPopupView setTitleContent(CharSequence title, CharSequence content, CharSequence hint) {
        // The hint is ignored here, where XPopup keeps it for the input popup's text field.
        tv_title.setText(title);
        tv_content.setText(content);
        return this;
    }

    public ConfirmPopupView setCancelText(CharSequence cancelText) {
        if (!TextUtils.isEmpty(cancelText)) tv_cancel.setText(cancelText);
        return this;
    }

    public ConfirmPopupView setConfirmText(CharSequence confirmText) {
        if (!TextUtils.isEmpty(confirmText)) tv_confirm.setText(confirmText);
        return this;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Always a white card with dark text here, where XPopup uses dark colours when isDarkTheme
        // is set.
        column.setBackground(XPopupUtils.createDrawable(Color.WHITE, popupInfo.borderRadius));
        tv_title.setVisibility(TextUtils.isEmpty(tv_title.getText()) ? GONE : VISIBLE);
        tv_content.setVisibility(TextUtils.isEmpty(tv_content.getText()) ? GONE : VISIBLE);
        tv_cancel.setVisibility(isHideCancel ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_cancel) {
            if (cancelListener != null) cancelListener.onCancel();
            dismiss();
        } else if (v == tv_confirm) {
            if (confirmListener != null) confirmListener.onConfirm();
            // The confirm button always dismisses here, where XPopup dismisses only while the
            // Builder's autoDismiss option is on.
            dismiss();
        }
    }

    public TextView getTitleTextView() {
        return tv_title;
    }

    public TextView getContentTextView() {
        return tv_content;
    }

    public TextView getCancelTextView() {
        return tv_cancel;
    }

    public TextView getConfirmTextView() {
        return tv_confirm;
    }
}
