// Stand-in for AgentWeb (com.just.agentweb, not served): one link of AgentWeb's WebChromeClient
// chain (the page's client, then the middlewares, then the progress indicator); what a link hands
// to super goes on to the next one.
package com.just.agentweb;

import android.graphics.Bitmap;
import android.webkit.WebView;

public class MiddlewareWebChromeBase extends android.webkit.WebChromeClient {

    private android.webkit.WebChromeClient mDelegate;
    private MiddlewareWebChromeBase mNext;

    protected MiddlewareWebChromeBase() {
    }

    final MiddlewareWebChromeBase enq(MiddlewareWebChromeBase next) {
        mNext = next;
        mDelegate = next;
        return next;
    }

    final MiddlewareWebChromeBase next() {
        return mNext;
    }

    final void setDelegate(android.webkit.WebChromeClient delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mDelegate != null) {
            mDelegate.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (mDelegate != null) {
            mDelegate.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (mDelegate != null) {
            mDelegate.onReceivedIcon(view, icon);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        if (mDelegate != null) {
            mDelegate.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }
}
