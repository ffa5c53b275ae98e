// Part of the XPopup stand-in (com.lxj.xpopup, not served): the rows of the list popups, built in code.
// A tap on a row hands its position and text to the OnSelectListener and dismisses the popup.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.util.XPopupUtils;

/**
 * Builds the list popups' rows as plain TextViews in a white rounded ScrollView, with an optional
 * bold title above them; XPopup's own list popups instead fill a RecyclerView from item layouts.
 */
final class ListRows {

    static View build(BasePopupView popup, CharSequence title, String[] data, int[] iconIds, float radius, OnSelectListener listener) {
        Context context = popup.getContext();
        int pad = XPopupUtils.dp2px(context, 14);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(16);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(Color.BLACK);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(pad, pad, pad, pad);
            column.addView(titleView);
        }
        for (int i = 0; data != null && i < data.length; i++) {
            final int position = i;
            TextView row = new TextView(context);
            row.setText(data[i]);
            row.setTextSize(15);
            row.setTextColor(0xFF333333);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad * 2, pad);
            if (iconIds != null && i < iconIds.length) {
                row.setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0);
                row.setCompoundDrawablePadding(pad);
            }
            row.setOnClickListener(v -> {
                if (listener != null) listener.onSelect(position, data[position]);
                popup.dismiss();
            });
            column.addView(row);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.setBackground(XPopupUtils.createDrawable(Color.WHITE, radius));
        scroll.addView(column);
        return scroll;
    }
}
