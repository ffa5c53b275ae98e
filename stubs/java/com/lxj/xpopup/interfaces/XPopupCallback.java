// Stand-in for XPopup's XPopupCallback (com.lxj.xpopup, not served): a popup's life-cycle events.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    void onCreated(BasePopupView popupView);

    void beforeShow(BasePopupView popupView);

    void onShow(BasePopupView popupView);

    void onDismiss(BasePopupView popupView);

    /** @return true when the back press was handled here (the popup then stays). */
    boolean onBackPressed(BasePopupView popupView);
}
