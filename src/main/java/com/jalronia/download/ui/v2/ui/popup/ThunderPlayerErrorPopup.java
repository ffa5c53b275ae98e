/*
 * Centred error dialog that ThunderPlayerLoadingPopup shows when preparing playback runs out of
 * time. It paints its container white with rounded corners and closes when its single button is
 * tapped.
 */
package com.jalronia.download.ui.v2.ui.popup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class ThunderPlayerErrorPopup extends CenterPopupView {
    public ThunderPlayerErrorPopup(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return 2131493125;
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        findViewById(2131296901).setBackground(XPopupUtils.createDrawable(0xFFFFFFFF, popupInfo.borderRadius));

        findViewById(2131297126).setOnClickListener((v) -> onCloseClick(v));
    }
}
