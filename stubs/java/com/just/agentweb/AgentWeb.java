// Stand-in for AgentWeb (com.just.agentweb, not served): a working replacement on Android's WebView.
// The builder puts a WebView (in a WebParentLayout with a progress indicator and an error page) into
// the given parent, chains the page's clients, the middlewares and AgentWeb's own clients, applies
// the settings and loads the first URL.
package com.just.agentweb;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Only building, URL loading, the life cycle and back navigation are offered here; AgentWeb's
 * JavaScript bridge (getJsInterfaceHolder, getJsAccessEntrace) and its key-event handling are not
 * part of this stub.
 */
public final class AgentWeb {

    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    private final WebView mWebView;
    private final PermissionInterceptor mPermissionInterceptor;

    private AgentWeb(AgentBuilder builder) {
        Activity activity = builder.mActivity;
        WebParentLayout parentLayout = new WebParentLayout(activity);
        mWebView = new WebView(activity);
        parentLayout.bindWebView(mWebView);
        ProgressBar indicator = null;
        if (builder.mIndicatorHeightDp > 0) {
            indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setProgressTintList(ColorStateList.valueOf(builder.mIndicatorColor));
            int height = (int) (builder.mIndicatorHeightDp * activity.getResources().getDisplayMetrics().density);
            parentLayout.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        }
        AbsAgentWebUIController controller = builder.mAgentWebUIController != null
                ? builder.mAgentWebUIController : new AbsAgentWebUIController() { };
        parentLayout.bindController(controller);
        parentLayout.setErrorLayoutRes(builder.mErrorLayoutRes, builder.mErrorClickId);
        builder.mViewGroup.addView(parentLayout, builder.mIndex, builder.mLayoutParams);
        mPermissionInterceptor = builder.mPermissionInterceptor;

        IAgentWebSettings settings = builder.mAgentWebSettings != null ? builder.mAgentWebSettings
                : new AbsAgentWebSettings() {
                    @Override
                    protected void bindAgentWebSupport(AgentWeb agentWeb) {
                    }
                };
        if (settings instanceof AbsAgentWebSettings) {
            ((AbsAgentWebSettings) settings).bindAgentWeb(this);
        }
        settings.toSetting(mWebView);
        if (settings instanceof WebListenerManager) {
            ((WebListenerManager) settings).setDownloader(mWebView, null);
        }
        if (builder.mSecurityType == SecurityType.STRICT_CHECK) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        }

        List<MiddlewareWebClientBase> clients = new ArrayList<>();
        if (builder.mWebViewClient != null) {
            clients.add(builder.mWebViewClient);
        }
        clients.addAll(builder.mMiddlewareWebClients);
        clients.add(new DefaultWebClient(activity, controller, builder.mOpenOtherPageWays, builder.mInterceptUnkownUrl));
        for (int i = 0; i + 1 < clients.size(); i++) {
            clients.get(i).enq(clients.get(i + 1));
        }
        mWebView.setWebViewClient(clients.get(0));

        List<MiddlewareWebChromeBase> chromes = new ArrayList<>();
        if (builder.mWebChromeClient != null) {
            chromes.add(builder.mWebChromeClient);
        }
        chromes.addAll(builder.mMiddlewareWebChromes);
        // The last chrome link here only moves the progress indicator, whereas AgentWeb's own
        // chrome client also serves file choosing, full-screen video and geolocation prompts.
        chromes.add(new DefaultChromeClient(indicator));
        for (int i = 0; i + 1 < chromes.size(); i++) {
            chromes.get(i).enq(chromes.get(i + 1));
        }
        mWebView.setWebChromeClient(chromes.get(0));
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.requireActivity());
    }

    public WebCreator getWebCreator() {
        return () -> mWebView;
    }

    public IUrlLoader getUrlLoader() {
        // Only plain loading and reload are offered, whereas AgentWeb's loader can also post data,
        // load HTML and send extra headers.
        return new IUrlLoader() {
            @Override
            public void loadUrl(String url) {
                mWebView.loadUrl(url);
            }

            @Override
            public void reload() {
                mWebView.reload();
            }
        };
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            @Override
            public void onResume() {
                mWebView.onResume();
                mWebView.resumeTimers();
            }

            @Override
            public void onPause() {
                mWebView.onPause();
                mWebView.pauseTimers();
            }

            @Override
            public void onDestroy() {
                mWebView.stopLoading();
                if (mWebView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                }
                mWebView.destroy();
            }
        };
    }

    public PermissionInterceptor getPermissionInterceptor() {
        return mPermissionInterceptor;
    }

    /** Goes back in the page's history; false when there is nothing to go back to. */
    public boolean back() {
        // Only the page history is consulted; AgentWeb's back first leaves a full-screen video
        // when one is showing.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public AgentWeb clearWebCache() {
        mWebView.clearCache(true);
        mWebView.clearHistory();
        return this;
    }

    public static final class AgentBuilder {
        private final Activity mActivity;
        private ViewGroup mViewGroup;
        private int mIndex;
        private ViewGroup.LayoutParams mLayoutParams;
        private int mIndicatorColor;
        private int mIndicatorHeightDp;
        private IAgentWebSettings mAgentWebSettings;
        private WebViewClient mWebViewClient;
        private WebChromeClient mWebChromeClient;
        private final List<MiddlewareWebClientBase> mMiddlewareWebClients = new ArrayList<>();
        private final List<MiddlewareWebChromeBase> mMiddlewareWebChromes = new ArrayList<>();
        private DefaultWebClient.OpenOtherPageWays mOpenOtherPageWays = DefaultWebClient.OpenOtherPageWays.DISALLOW;
        private PermissionInterceptor mPermissionInterceptor;
        private SecurityType mSecurityType = SecurityType.DEFAULT_CHECK;
        private AbsAgentWebUIController mAgentWebUIController;
        private int mErrorLayoutRes = -1;
        private int mErrorClickId = -1;
        private boolean mInterceptUnkownUrl;

        AgentBuilder(Activity activity) {
            mActivity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup v, int index, ViewGroup.LayoutParams lp) {
            mViewGroup = v;
            mIndex = index;
            mLayoutParams = lp;
            return new IndicatorBuilder(this);
        }
    }

    public static class IndicatorBuilder {
        private final AgentBuilder mAgentBuilder;

        IndicatorBuilder(AgentBuilder agentBuilder) {
            mAgentBuilder = agentBuilder;
        }

        public CommonBuilder useDefaultIndicator(int color, int heightDp) {
            mAgentBuilder.mIndicatorColor = color;
            mAgentBuilder.mIndicatorHeightDp = heightDp;
            return new CommonBuilder(mAgentBuilder);
        }
    }

    public static class CommonBuilder {
        private final AgentBuilder mAgentBuilder;

        CommonBuilder(AgentBuilder agentBuilder) {
            mAgentBuilder = agentBuilder;
        }

        public CommonBuilder setAgentWebWebSettings(IAgentWebSettings agentWebSettings) {
            mAgentBuilder.mAgentWebSettings = agentWebSettings;
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient webViewClient) {
            mAgentBuilder.mWebViewClient = webViewClient;
            return this;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            mAgentBuilder.mWebChromeClient = webChromeClient;
            return this;
        }

        public CommonBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
            mAgentBuilder.mOpenOtherPageWays = openOtherPageWays;
            return this;
        }

        public CommonBuilder setPermissionInterceptor(PermissionInterceptor permissionInterceptor) {
            mAgentBuilder.mPermissionInterceptor = permissionInterceptor;
            return this;
        }

        public CommonBuilder setSecurityType(SecurityType type) {
            mAgentBuilder.mSecurityType = type;
            return this;
        }

        public CommonBuilder setAgentWebUIController(AbsAgentWebUIController agentWebUIController) {
            mAgentBuilder.mAgentWebUIController = agentWebUIController;
            return this;
        }

        public CommonBuilder setMainFrameErrorView(int errorLayout, int clickViewId) {
            mAgentBuilder.mErrorLayoutRes = errorLayout;
            mAgentBuilder.mErrorClickId = clickViewId;
            return this;
        }

        public CommonBuilder useMiddlewareWebChrome(MiddlewareWebChromeBase middlewareWebChromeBase) {
            mAgentBuilder.mMiddlewareWebChromes.add(middlewareWebChromeBase);
            return this;
        }

        public CommonBuilder useMiddlewareWebClient(MiddlewareWebClientBase middlewareWebClientBase) {
            mAgentBuilder.mMiddlewareWebClients.add(middlewareWebClientBase);
            return this;
        }

        public CommonBuilder interceptUnkownUrl() {
            mAgentBuilder.mInterceptUnkownUrl = true;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(mAgentBuilder);
        }
    }

    public static class PreAgentWeb {
        private final AgentBuilder mAgentBuilder;
        private AgentWeb mAgentWeb;

        PreAgentWeb(AgentBuilder agentBuilder) {
            mAgentBuilder = agentBuilder;
        }

        public PreAgentWeb ready() {
            if (mAgentWeb == null) {
                mAgentWeb = new AgentWeb(mAgentBuilder);
            }
            return this;
        }

        public AgentWeb go(String url) {
            ready();
            if (url != null && !url.isEmpty()) {
                mAgentWeb.mWebView.loadUrl(url);
            }
            return mAgentWeb;
        }
    }
}
