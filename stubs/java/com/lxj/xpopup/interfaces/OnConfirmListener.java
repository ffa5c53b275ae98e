// Stand-in for XPopup's OnConfirmListener (com.lxj.xpopup, not served): the confirm button's action.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
