// Stand-in for XPopup's CenterListPopupView (com.lxj.xpopup, not served): a titled list of strings.
package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class CenterListPopupView extends CenterPopupView {

    private CharSequence title;
    private String[] data;
    private int[] iconIds;
    private OnSelectListener selectListener;

    public CenterListPopupView(Context context) {
        super(context);
    }

    public CenterListPopupView setStringData(CharSequence title, String[] data, int[] iconIds) {
        this.title = title;
        this.data = data;
        this.iconIds = iconIds;
        return this;
    }

    public CenterListPopupView setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        getPopupContentView().addView(ListRows.build(this, title, data, iconIds, popupInfo.borderRadius, selectListener));
    }
}
