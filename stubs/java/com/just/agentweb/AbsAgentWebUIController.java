// Stand-in for AgentWeb (com.just.agentweb, not served): the UI that AgentWeb shows for a page (the
// main-frame error page, messages, denied permissions). Subclasses override what they change.
package com.just.agentweb;

import android.webkit.WebView;
import android.widget.Toast;

public abstract class AbsAgentWebUIController {

    private WebParentLayout mWebParentLayout;

    final void bindWebParent(WebParentLayout webParentLayout) {
        mWebParentLayout = webParentLayout;
    }

    public void onMainFrameError(WebView view, int errorCode, String description, String failingUrl) {
        if (mWebParentLayout != null) {
            mWebParentLayout.showPageMainFrameError();
        }
    }

    public void onShowMainFrame() {
        if (mWebParentLayout != null) {
            mWebParentLayout.hideErrorLayout();
        }
    }

    public void onShowMessage(String message, String intent) {
        if (mWebParentLayout != null) {
            Toast.makeText(mWebParentLayout.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void onPermissionsDeny(String[] permissions, String permissionType, String action) {
    }
}
