// Stand-in for AgentWeb (com.just.agentweb, not served): last link of the client chain. Links with
// other schemes than http(s) open another app (DERECT) or stay in the page (DISALLOW), and are kept
// from the WebView when unknown URLs are intercepted; a main-frame error shows the error page.
package com.just.agentweb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class DefaultWebClient extends MiddlewareWebClientBase {

    /**
     * AgentWeb's enum also has ASK, which asks the user before another app opens; this stub has no
     * such choice.
     */
    public enum OpenOtherPageWays {
        DERECT, DISALLOW
    }

    private final Activity mActivity;
    private final AbsAgentWebUIController mAgentWebUIController;
    private final OpenOtherPageWays mOpenOtherPageWays;
    private final boolean mIsInterceptUnkownUrl;
    private boolean mMainFrameError;

    DefaultWebClient(Activity activity, AbsAgentWebUIController controller, OpenOtherPageWays ways, boolean interceptUnkownUrl) {
        mActivity = activity;
        mAgentWebUIController = controller;
        mOpenOtherPageWays = ways;
        mIsInterceptUnkownUrl = interceptUnkownUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(url);
    }

    private boolean handleUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        if (mOpenOtherPageWays == OpenOtherPageWays.DERECT) {
            try {
                Intent intent = url.startsWith("intent://") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (!mActivity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                    mActivity.startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mIsInterceptUnkownUrl;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mMainFrameError = false;
    }

    /**
     * Only the API 23 error callback is overridden, so older devices show no error page here;
     * AgentWeb also handles the older callback.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            mMainFrameError = true;
            mAgentWebUIController.onMainFrameError(view, error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!mMainFrameError) {
            mAgentWebUIController.onShowMainFrame();
        }
    }
}
