// Stand-in for XPopup's PopupInfo (com.lxj.xpopup, not served): the options a Builder gives a popup.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public View atView;
    public Boolean hasShadowBg = true;
    public Boolean autoOpenSoftInput = false;
    public Boolean dismissOnBackPressed = true;
    public Boolean dismissOnTouchOutside = true;
    public Boolean moveUpToKeyboard = true;
    public boolean enableDrag = true;
    public boolean isDarkTheme = false;
    public boolean isDestroyOnDismiss = false;
    public int maxWidth;
    public int maxHeight;
    public int offsetY;
    public float borderRadius = 15;
    public XPopupCallback xPopupCallback;
}
