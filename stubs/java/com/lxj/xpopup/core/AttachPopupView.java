// Stand-in for XPopup's AttachPopupView (com.lxj.xpopup, not served): a popup shown below the Builder's atView,
// aligned to its left edge, or to its right edge when the view sits in the screen's right half.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.lxj.xpopup.util.XPopupUtils;

public class AttachPopupView extends BasePopupView {

    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    public BasePopupView show() {
        View atView = popupInfo.atView;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        if (atView != null) {
            int[] location = new int[2];
            atView.getLocationInWindow(location);
            int windowWidth = XPopupUtils.getWindowWidth(getContext());
            params.topMargin = location[1] + atView.getHeight() + popupInfo.offsetY;
            if (location[0] + atView.getWidth() / 2 > windowWidth / 2) {
                params.gravity = Gravity.TOP | Gravity.END;
                params.rightMargin = Math.max(0, windowWidth - location[0] - atView.getWidth());
            } else {
                params.leftMargin = location[0];
            }
        }
        getPopupContentView().setLayoutParams(params);
        return super.show();
    }
}
