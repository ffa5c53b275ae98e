/*
 * Each method wraps a new popup view for the given activity in an XPopup and shows it at once;
 * nothing is kept, so each call shows another popup.
 */
package com.jalronia.download.api;

import android.app.Activity;

import com.lxj.xpopup.XPopup;
import com.jalronia.download.ui.popup.PayResultPopup;
import com.jalronia.download.ui.popup.PaySucceedPopup;

/**
 * Shows the popups that follow a payment.
 */
public class PayPopupHelper {

    public static void showPaySucceedPopup(Activity activity) {
        new XPopup.Builder(activity).asCustom(new PaySucceedPopup(activity)).show();
    }

    public static void showPayResultPopup(Activity activity) {
        new XPopup.Builder(activity).asCustom(new PayResultPopup(activity)).show();
    }
}
