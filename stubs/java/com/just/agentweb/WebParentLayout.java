// Stand-in for AgentWeb (com.just.agentweb, not served): the frame around AgentWeb's WebView that
// holds the progress indicator and, after a main-frame error, the error page (tapping it reloads).
package com.just.agentweb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class WebParentLayout extends FrameLayout {

    private AbsAgentWebUIController mAgentWebUIController;
    private int mErrorLayoutRes = -1;
    private int mClickId = -1;
    private View mErrorView;
    private WebView mWebView;

    WebParentLayout(Context context) {
        super(context);
    }

    void bindController(AbsAgentWebUIController controller) {
        mAgentWebUIController = controller;
        controller.bindWebParent(this);
    }

    AbsAgentWebUIController provide() {
        return mAgentWebUIController;
    }

    void bindWebView(WebView webView) {
        mWebView = webView;
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void setErrorLayoutRes(int errorLayoutRes, int clickId) {
        mErrorLayoutRes = errorLayoutRes;
        mClickId = clickId;
    }

    WebView getWebView() {
        return mWebView;
    }

    void showPageMainFrameError() {
        if (mErrorView == null) {
            // With no error layout set, this stub shows nothing, where AgentWeb falls back to its
            // own built-in error page.
            if (mErrorLayoutRes == -1) {
                return;
            }
            mErrorView = LayoutInflater.from(getContext()).inflate(mErrorLayoutRes, this, false);
            addView(mErrorView);
            View clickView = mClickId == -1 ? mErrorView : mErrorView.findViewById(mClickId);
            if (clickView != null) {
                clickView.setOnClickListener(v -> mWebView.reload());
            }
        }
        mErrorView.setVisibility(View.VISIBLE);
        mErrorView.bringToFront();
    }

    void hideErrorLayout() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }
}
