// Stand-in for AgentWeb (com.just.agentweb, not served): last link of the chrome chain; drives the
// page's progress indicator.
package com.just.agentweb;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

class DefaultChromeClient extends MiddlewareWebChromeBase {

    private final ProgressBar mIndicator;

    DefaultChromeClient(ProgressBar indicator) {
        mIndicator = indicator;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mIndicator != null) {
            mIndicator.setProgress(newProgress);
            mIndicator.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
    }
}
