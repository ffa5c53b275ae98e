/*
 * Hosts a single WebBrowserFragment that shows a web page, and keeps the fragment and the target
 * URL in static fields. start() records the URL and, when a fragment from an earlier launch is
 * still alive, loads the URL into its WebView at once. Otherwise onCreate builds the fragment with
 * that URL, or with a default page when the URL is empty. The instance stays registered with
 * EventBus for OffsetHolder events from onCreate to onDestroy, and the back key finishes it.
 */
package com.jalronia.download.ui.v2.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalronia.download.R;
import com.jalronia.download.base.BaseAgentWebActivity;
import com.jalronia.download.browser.webpage.WebBrowserFragment;
import com.jalronia.download.event.OffsetHolder;
import com.jalronia.download.util.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AgentWebActivity extends BaseAgentWebActivity {

    Bundle args = null;

    // Kept static so that start() can load a new URL into the page that is already open.
    private static WebBrowserFragment webFragment = null;
    private static String url = "";

    private void addWebFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        webFragment = WebBrowserFragment.newInstance(args = new Bundle());
        // An empty url, as when start() was never called, falls back to the default search page.
        args.putString("url", url.equals("") ? "https://www.baidu.com/" : url);
        fragmentTransaction.add(R.id.content, webFragment);
        // commitNow attaches the fragment synchronously, so it is in place before onCreate
        // returns.
        fragmentTransaction.commitNow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agentweb);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_CD4050), 0);
        StatusBarUtil.setTransparent(this);
        addWebFragment();
        EventBus.getDefault().register(this);
    }

    public void closePage() {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only when it belongs to this instance, so destroying an
        // older instance does not drop a newer instance's fragment.
        if (webFragment != null && webFragment.getActivity() == this) {
            webFragment = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static void start(Context context, String tempUrl) {
        url = tempUrl;
        if (webFragment != null && webFragment.getAgentWeb() != null) {
            WebView webView = webFragment.getAgentWeb().getWebCreator().getWebView();
            webView.loadUrl(url);
            webView.clearHistory();
        }

        Intent intent = new Intent(context, AgentWebActivity.class);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetWebVisibilityEvent(OffsetHolder offset) {
       String  info = "onSetWebVisibilityEvent " + offset.getOffset();
       // Only an offset of 8 closes the page; every other value is ignored.
       if (offset.getOffset() != 0 && offset.getOffset() == 8) {
           finish();
       }
    }

    @Override
    public void onBackAction() {
        closePage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the whole page instead of stepping back through web history, and returning
        // true consumes the key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            closePage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
