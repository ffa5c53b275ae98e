// Stand-in for XPopup's LoadingPopupView (com.lxj.xpopup, not served): a spinner with an optional title.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class LoadingPopupView extends CenterPopupView {

    private final LinearLayout box;
    private final TextView tv_title;

    public LoadingPopupView(Context context) {
        super(context);
        int pad = XPopupUtils.dp2px(context, 20);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.addView(new ProgressBar(context));
        tv_title = new TextView(context);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setPadding(0, pad / 2, 0, 0);
        box.addView(tv_title);
        getPopupContentView().addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public LoadingPopupView setTitle(CharSequence title) {
        tv_title.setText(title);
        tv_title.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        return this;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        box.setBackground(XPopupUtils.createDrawable(0xCF212121, popupInfo.borderRadius));
    }
}
