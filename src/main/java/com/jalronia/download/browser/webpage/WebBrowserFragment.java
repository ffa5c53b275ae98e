/*
 * Hosts a web page in an AgentWeb-built WebView and scans each finished page's HTML for
 * downloadable links. When a page finishes loading, the WebView client runs a script that passes
 * the page's inner HTML to the JavaScript bridge. The bridge posts that HTML to the main-thread
 * handler, which starts a background thread to regex-match video URLs, magnet links and thunder
 * links. That thread posts the result back to show a count badge or a brief tip. The toolbar,
 * popup menu and lifecycle overrides drive navigation, bookmarks, the clipboard, the cache and
 * browsing history, and all of them use the agentWeb created while the view is built.
 */
package com.jalronia.download.browser.webpage;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.blankj.utilcode.util.ConvertUtils;
import com.download.library.DownloadingListener;
import com.download.library.Extra;
import com.download.library.ResourceRequest;
import com.google.gson.Gson;
import com.just.agentweb.ActionActivity;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.MiddlewareWebChromeBase;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.MiddlewareWebClientBase;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebListenerManager;
import com.lxj.xpopup.core.BasePopupView;
import com.jalronia.download.R;
import com.jalronia.download.web.client.DefaultWebCreator;
import com.jalronia.download.web.client.DefaultWebViewClient;
import com.jalronia.download.web.controller.AgentWebEventHandler;
import com.jalronia.download.base.BaseAgentWebActivity;
import com.jalronia.download.base.BaseFragment;
import com.jalronia.download.entity.BrowserCollectEntity;
import com.jalronia.download.entity.BrowserHistoryEntity;
import com.jalronia.download.entity.SniffedResource;
import com.jalronia.download.util.FileUtils;
import com.jalronia.download.util.ToastUtils;
import com.jalronia.download.webutil.UrlOverrideHandler;
import com.jalronia.download.ui.v2.ui.popup.SniffingPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 集成AgentWeb
 */
public class WebBrowserFragment extends BaseFragment {

    public static final String TAG = WebBrowserFragment.class.getSimpleName();
    // 页面对应的Activity
    private BaseAgentWebActivity browserActivity;
    // AgentWeb实例
    protected AgentWeb agentWeb;
    /**
     * Used only by the permission interceptor below, to turn the requested permission array into
     * JSON text.
     */
    private Gson gson = new Gson();
    // webView容器
    private FrameLayout webContainer;
    // 页面标题
    private String pageTitle;
    // 是否需要向网页注入一个获取HTML代码的js
    private boolean shouldInjectScript = true;
    // 解析到0个下载资源时是否显示提示
    private boolean emptyTipPending = false;

    // 检测到的数量
    private TextView sniffCountText;
    // 未检测到下载资源时显示的提示
    private View sniffTipView;
    // 检测下载结果
    private View sniffResultView;

    // 根布局
    private View rootView;

    /**
     * When extras is null no arguments are set, so getTargetUrl later falls back to its built-in
     * default page.
     */
    public static WebBrowserFragment newInstance(Bundle extras){
        WebBrowserFragment webBrowserFragment = new WebBrowserFragment();
        if (extras != null){
            webBrowserFragment.setArguments(extras);
        }
        return webBrowserFragment;
    }

    // region 处理网页解析到的下载链接
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        // Only message code 123 is handled; any other code falls through and does nothing. The
        // handler is bound to the main looper, so this runs on the UI thread even though
        // JsBridge.jsAndroid is invoked on the WebView's JavaScript thread. The title and HTML
        // arrive in the bundle that jsAndroid filled.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 123:
                    Bundle bundle = msg.getData();
                    String title = bundle.getString("title");
                    String webmsg = bundle.getString("webmsg");

                    // 提取下载链接
                    extractDownloadLinks(title, webmsg);

                    break;
            }
        }
    };

    /**
     * Copies the map's values into a new list in HashMap iteration order, which is not the order
     * in which the links were found in the page. An empty map gives an empty list.
     */
    private List<SniffedResource> toEntityList(HashMap<String, SniffedResource> map){
        List<SniffedResource> list = new ArrayList<>();

        // 1. 获取entrySet集合
        Set<Map.Entry<String, SniffedResource>> entries = map.entrySet();

        for (Map.Entry<String, SniffedResource> entry : entries) {
            list.add(entry.getValue());
        }
        return list;
    }

    /**
     * An instance is registered under the name "getWebCode" in configureWebView, and the script in
     * injectHtmlGetter calls window.getWebCode.jsAndroid. Renaming either side breaks the link
     * between page and app.
     */
    public class JsBridge {
        JsBridge() {
        }

        /**
         * The annotation is what exposes this method to page scripts. The title paired with the
         * HTML is the value of pageTitle at call time, that is, the last value onReceivedTitle
         * stored, not one captured with the page.
         */
        @JavascriptInterface
        public void jsAndroid(String msg) {
            Bundle bundle = new Bundle();
            bundle.putString("webmsg", msg);// 网页源代码
            bundle.putString("title", pageTitle);// 网页标题
            Message message = new Message();
            message.setData(bundle);
            message.what = 123;

            // Hands the work to the main thread, because this method is not called on the UI
            // thread.
            mainHandler.sendMessage(message);
        }
    }

    /**
     * 获取网页html并发送到客户端
     */
    private void injectHtmlGetter(){
        // getWebCode这里Android和JS中保持一致
        this.agentWeb.getWebCreator().getWebView().loadUrl("javascript:window.getWebCode.jsAndroid(document.getElementsByTagName('html')[0].innerHTML)");
    }

    /**
     * 从网页源码取得下载链接
     * @param title 网页标题
     * @param html 网页HTML源代码
     */
    private void extractDownloadLinks(String title, String html){
        // Regex scanning of a whole page can be slow, so it runs off the UI thread. Each call
        // starts its own thread, and the result is posted back through mainHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Pattern p;
                    Matcher m;

                    // Keying each map by the matched text collapses repeated occurrences of the
                    // same link into a single entry.
                    HashMap<String, SniffedResource> maps_http = new HashMap<>();// 存放匹配到的以http和https开始的下载链接
                    HashMap<String, SniffedResource> maps_magnet = new HashMap<>();// 存放匹配到的以magnet开始的下载链接
                    HashMap<String, SniffedResource> maps_thunder = new HashMap<>();// 存放匹配到的以thunder开始的下载链接

                    //匹配网址的语句
                    p = Pattern.compile("([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://|[wW]{3}.|[wW][aA][pP].|[fF][tT][pP].|[fF][iI][lL][eE].)[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]",
                            Pattern.MULTILINE|Pattern.DOTALL);
                    m = p.matcher(html);
                    while (m.find()) {
                        try {
                            // Only URLs whose extension isVideoUrl accepts are kept. An exception
                            // for one match is caught here, so the scan continues with the next
                            // match.
                            if (isVideoUrl(m.group())){
                                String key = m.group();
                                maps_http.put(key, new SniffedResource(title, key));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //匹配磁力链接的语句
                    p = Pattern.compile("magnet:\\?xt=urn:btih:[0-9a-fA-F]{40}",
                            Pattern.MULTILINE|Pattern.DOTALL);
                    // Only the 40-hex-digit btih form is matched, and the match stops after the
                    // hash. Trailing parameters such as "&dn=..." are therefore not part of the
                    // key.
                    m = p.matcher(html);
                    while (m.find()) {
                        try {
                            String key = m.group();
                            maps_magnet.put(key, new SniffedResource(title, key));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //匹配迅雷链接的语句
                    p = Pattern.compile("thunder://[a-zA-Z0-9]*",
                            Pattern.MULTILINE|Pattern.DOTALL);
                    m = p.matcher(html);
                    while (m.find()) {
                        try {
                            String key = m.group();
                            maps_thunder.put(key, new SniffedResource(title, key));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The merged list holds the http group first, then the magnet group, then the
                    // thunder group; within each group, order follows the HashMap.
                    final List<SniffedResource> resources = new ArrayList<>();
                    resources.addAll(toEntityList(maps_http));
                    resources.addAll(toEntityList(maps_magnet));
                    resources.addAll(toEntityList(maps_thunder));
                    for (SniffedResource entity : resources) {
                        String line = entity.getName() + " " + entity.getUrl();
                    }

                    // The views are touched only on the main thread, so the outcome is posted back
                    // to mainHandler.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty result shows the tip only when emptyTipPending is set, and
                            // clears the flag so the tip appears once per setting. A non-empty
                            // result always shows the count badge.
                            if (resources.size() == 0){
                                if (emptyTipPending){
                                    showTipBriefly();
                                    emptyTipPending = false;
                                }
                            }else{
                                showSniffResults(resources);
                            }
                        }
                    });

                } catch(Exception e) {
                    // Any failure ends the thread quietly. In that case nothing is posted, so
                    // neither the tip nor the badge changes.
                    e.printStackTrace();
                }
            }
        })
                .start();
    }

    /**
     * The extension is compared with equals, so case matters: an extension returned as "MP4" is
     * rejected. A null extension would throw here, and the per-match catch in extractDownloadLinks
     * absorbs that.
     */
    private boolean isVideoUrl(String url){
        String extName = FileUtils.getExtension(url);// 扩展名
        if (extName.equals("avi")
                || extName.equals("wmv")
                || extName.equals("mp4")
                || extName.equals("m3u8")
                || extName.equals("rmvb")
                || extName.equals("rm")
                || extName.equals("flv")
                || extName.equals("mkv")
                || extName.equals("mov")
                || extName.equals("mpg")
                || extName.equals("mpeg")
                || extName.equals("vob")
                || extName.equals("3gp")
                || extName.equals("ts"))
        {
            return true;
        }
        return false;
    }
    // endregion

    /**
     * 展示此次所有嗅探结果
     */
    private void showSniffResults(final List<SniffedResource> resources){
        // Also a guard for direct callers; extractDownloadLinks already routes empty lists
        // elsewhere.
        if (resources.size() == 0){
            return;
        }

        sniffCountText.setText(String.format("检测到%s个下载", resources.size()));
        sniffResultView.setVisibility(View.VISIBLE);
        // The listener is replaced on every call, so a tap always opens a popup over the latest
        // list of resources.
        sniffResultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.lxj.xpopup.XPopup.Builder builder = new com.lxj.xpopup.XPopup.Builder(getContext());
                builder.enableDrag(true);
                builder.moveUpToKeyboard(false);
                BasePopupView popupView = new SniffingPopup(getActivity(), resources);
                // asCustom attaches the builder's drag and keyboard options to the popup before it
                // is shown.
                builder.asCustom(popupView);
                popupView.show();

            }
        });
        // Every call cancels the earlier pending hide and posts its own hide after 3000 ms. The
        // check keeps the hide from acting on a view that is already gone.
        mainHandler.removeCallbacksAndMessages(sniffResultView);
        // Passing sniffResultView as the token ties this runnable to it, which is what lets
        // removeCallbacksAndMessages above cancel it. With results at t=0 ms and t=2000 ms, the
        // badge hides at 5000 ms, not at 3000 ms.
        mainHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (sniffResultView.getVisibility() == View.VISIBLE){
                    sniffResultView.setVisibility(View.GONE);
                }
            }
        }, sniffResultView, SystemClock.uptimeMillis() + 3 * 1000);// 延时当前时间后
    }

    private TextView titleView;
    private ImageView backIcon;// 返回按钮，打开二级页面时显示
    private ImageView closeIcon;// 关闭按钮
    private ImageView menuIcon;// 菜单图标
    /**
     * Hidden or shown together with backIcon through setToolbarVisible.
     */
    private View toolbarLayout;

    /**
     * Called with GONE during view setup, and from onPageStarted depending on whether the new URL
     * is the target URL.
     */
    private void setToolbarVisible(int visibility){
        backIcon.setVisibility(visibility);
        toolbarLayout.setVisibility(visibility);
    }
    /**
     * The menu is built once, anchored to the first view passed in, and reused on every later
     * call.
     */
    private void showMoreMenu(View view){
        if (popupMenu == null){
            popupMenu = new PopupMenu(getActivity(), view);
            popupMenu.inflate(R.menu.menu_web_page);
            // 设置点击事件
            popupMenu.setOnMenuItemClickListener(menuItemListener);
        }
        popupMenu.show();
    }
    /**
     * 简单地提示一下
     */
    private void showTipBriefly(){
        // The hide is posted without a token, so a later call does not cancel it. With two calls
        // 2000 ms apart, the first hide runs 1000 ms after the second show.
        sniffTipView.setVisibility(View.VISIBLE);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sniffTipView.getVisibility() == View.VISIBLE){
                    sniffTipView.setVisibility(View.GONE);
                }
            }
        },3 * 1000);// 延时当前时间后
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false; the fragment framework attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_web_browser, container, false);

        // Builds AgentWeb and starts loading the target URL before the view is returned, so
        // agentWeb is set before onResume uses it.
        initViews(rootView);

        return rootView;
    }

    /**
     * 初始化agentWeb
     * @param view
     */
    public void setupAgentWeb(View view){
        // The cast requires the host activity to be a BaseAgentWebActivity; any other host throws
        // ClassCastException here.
        this.browserActivity = (BaseAgentWebActivity) getActivity();

        // Index -1 appends the WebView to the container, and -1 in the layout params is
        // MATCH_PARENT for both sides. The progress indicator uses the purple color with 3 as its
        // height.
        AgentWeb.CommonBuilder builder = AgentWeb.with(WebBrowserFragment.this)
                .setAgentWebParent((ViewGroup) view, -1,
                        new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator(getResources().getColor(R.color.mainPurple_100), 3);
        // The settings factory supplies the custom downloader built in createWebClientFactory.
        builder.setAgentWebWebSettings(createWebClientFactory());
        builder.setWebViewClient(webViewClient);
        builder.setWebChromeClient(webChromeClient);
        // With DISALLOW, links that would hand off to other apps are not opened.
        builder.setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW);
        builder.setPermissionInterceptor(permissionListener);
        builder.setSecurityType(AgentWeb.SecurityType.STRICT_CHECK);
        builder.setAgentWebUIController(new AgentWebEventHandler(getActivity()));
        builder.setMainFrameErrorView(R.layout.dialog_layout_default, -1);
        // Middleware clients are chained in front of the main chrome client and WebView client set
        // above.
        builder.useMiddlewareWebChrome(createWebCreator());
        builder.useMiddlewareWebClient(createWebViewClient());
        builder.interceptUnkownUrl();

        // ready() must run before go(); go() starts loading the URL and returns the AgentWeb that
        // the rest of the fragment uses.
        AgentWeb.PreAgentWeb configurator = builder.createAgentWeb();
        configurator.ready();

        this.agentWeb = configurator.go(getTargetUrl());

        // AgentWeb debug mode is switched on only when the app is built as debuggable.
        if ((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
            com.just.agentweb.AgentWebConfig.debug();
        }
        agentWeb.getWebCreator().getWebView().setOverScrollMode(WebView.OVER_SCROLL_NEVER);//取消视图顶部阴影
        // The name passed here must match the "window.getWebCode" used by the injected script.
        configureWebView(this.agentWeb.getWebCreator().getWebView(), "getWebCode");// js执行获取html
    }

    /**
     * 嗅探相关的视图初始化
     */
    private void initSniffViews(View view){

        // The two sniff views are taken from the inflated layout and moved into the web container.
        this.sniffCountText = view.findViewById(R.id.sniff_num);// 检测到的资源数量

        sniffResultView = view.findViewById(R.id.web_sniff_found);// 网页资源检测结果按钮
        sniffTipView = view.findViewById(R.id.web_tip_found);// 网页资源检测提示按钮

        ((ViewGroup) sniffResultView.getParent()).removeView(sniffResultView);
        ((ViewGroup) sniffTipView.getParent()).removeView(sniffTipView);
        // A view that still has a parent cannot be added elsewhere, hence the removeView calls
        // first. Being added after the WebView, both views are drawn on top of it in the
        // FrameLayout.
        webContainer.addView(sniffResultView);
        webContainer.addView(sniffTipView);

        // 初始隐藏
        sniffResultView.setVisibility(View.GONE);
        sniffTipView.setVisibility(View.GONE);
    }

    protected void initViews(View view){

        // webContainer must be found before setupAgentWeb and initSniffViews, since both put
        // children into it.
        this.webContainer = view.findViewById(R.id.web_container);

        setupAgentWeb(webContainer);

        initSniffViews(view);

        this.backIcon = view.findViewById(R.id.toolbar_back);
        this.toolbarLayout = view.findViewById(R.id.toolbar_layout);
        this.closeIcon = view.findViewById(R.id.toolbar_close);
        this.titleView = view.findViewById(R.id.toolbar_tab_title);

        this.backIcon.setOnClickListener(clickListener);
        this.closeIcon.setOnClickListener(clickListener);

        this.menuIcon = view.findViewById(R.id.toolbar_more);
        this.menuIcon.setOnClickListener(clickListener);
        // Must come after backIcon and toolbarLayout are found; the toolbar starts hidden.
        setToolbarVisible(View.GONE);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Returns null until onCreateView has run.
     */
    public AgentWeb getAgentWeb(){
        return agentWeb;
    }

    /**
     * 获取指定URL
     * @return
     */
    public String getTargetUrl(){
        // Reads the "url" argument. A missing bundle, a null value or an empty string all fall
        // back to the fixed default page. onPageStarted calls this on every page start.
        Bundle args = getArguments();
        String url = args == null ? null : args.getString("url");
        if (TextUtils.isEmpty(url)){
            url = "https://www.baidu.com/";
        }
        return url;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_back:
                    // The page is closed only when back() returns false.
                    if (!WebBrowserFragment.this.agentWeb.back()) {
                        browserActivity.closePage();
                    }
                    break;
                // Closes the page at once, whatever history the WebView holds.
                case R.id.toolbar_close:
                    browserActivity.closePage();
                    break;
                case R.id.toolbar_more:
                    showMoreMenu(v);
                    break;
            }
        }
    };

    private PopupMenu popupMenu;
    /**
     * Each handled item returns true to consume the click; unknown ids return false.
     */
    private PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.item_collect:// 添加收藏
                    if (agentWeb != null){
                        // Saves the current WebView title and URL with the current time; the toast
                        // reports whether save() succeeded.
                        boolean success = new BrowserCollectEntity(
                                "",
                                WebBrowserFragment.this.agentWeb.getWebCreator().getWebView().getTitle(),
                                WebBrowserFragment.this.agentWeb.getWebCreator().getWebView().getUrl(),
                                System.currentTimeMillis()
                        ).save();
                        ToastUtils.showMessage("收藏" +  (success ? "成功" : "失败"));
                    }else{
                        ToastUtils.showMessage("收藏失败");
                    }
                    return true;
                case R.id.item_copy_link:// 复制链接
                    // With no agentWeb, this item and the ones below do nothing and show no
                    // message.
                    if (agentWeb != null){
                        copyToClipboard(getContext(), agentWeb.getWebCreator().getWebView().getUrl());
                    }
                    return true;
                case R.id.item_open_in_browser:// 在外部浏览器中打开
                    if (agentWeb != null){
                        openInExternalBrowser(agentWeb.getWebCreator().getWebView().getUrl());
                    }
                    return true;
                case R.id.item_clear_cache:// 清理缓存
                    clearCache();
                    return true;
                case R.id.item_reload:// 刷新
                    if (agentWeb != null){
                        agentWeb.getUrlLoader().reload();
                    }
                    return true;
                case R.id.item_open_weblog:// 打开主页
                    openAuthorSite();
                    return true;
            }
            return false;
        }
    };

    private void openAuthorSite(){
        if (agentWeb != null){
            // Loads a fixed address in the current WebView rather than in an outside app.
            agentWeb.getUrlLoader().loadUrl("http://www.homepage.example");
        }
    }

    /**
     * 在外部浏览器中打开指定网页
     * @param url
     */
    private void openInExternalBrowser(String url){
        if (TextUtils.isEmpty(url) || url.startsWith("file://")){
            Toast.makeText(getContext(), url + " "+ "该链接无法使用浏览器打开。", Toast.LENGTH_SHORT).show();
        }else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }
    }

    /**
     * 清理缓存
     */
    private void clearCache(){
        // Shows the toast only when a cache was actually cleared; with no agentWeb, nothing
        // happens.
        if (agentWeb != null){
            agentWeb.clearWebCache();
            Toast.makeText(getActivity(), "已清理缓存", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 复制URL
     * @param context
     * @param text
     */
    private void copyToClipboard(Context context, String text){
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label, only the plain text.
        ClipData clip = ClipData.newPlainText(null, text);
        cmb.setPrimaryClip(clip);
        ToastUtils.showMessage("复制成功");
    }

    /**
     * 记录浏览历史
     */
    private void saveBrowseHistory(WebView view, String url){
        try {
            // Pages such as about:blank are not recorded.
            if (url.startsWith("about:")){
                String message = "不是正常网址，不进行收藏，" + url;
                return;
            }
            // Runs for every finished load that is not an about: page, so each visit, reload
            // included, leads to a save() call.
            boolean success = new BrowserHistoryEntity("", view.getTitle(), url, System.currentTimeMillis()).save();
            String message = "浏览历史插入" + (success ? "成功" : "失败");
        } catch (Exception e) {
            // A failed save, or a null url, must not disturb page handling, so the exception is
            // swallowed.
            e.printStackTrace();
        }
    }


    // region agentWeb

    @Override
    public void onPause() {
        // The WebView is paused before the fragment's own pause. This and the two overrides below
        // assume agentWeb was created in onCreateView.
        agentWeb.getWebLifeCycle().onPause(); // 暂停WebView
        super.onPause();
    }

    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle().onResume();// 恢复WebView
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Tears down the WebView together with the fragment's view.
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }

    /**
     * JavaScript must be enabled for the injected HTML getter to run. GBK is the fallback text
     * encoding for pages that declare none.
     */
    private void configureWebView(WebView webView, String jsInterfaceName){
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);// 支持js
        settings.setDefaultTextEncodingName("GBK");

        webView.addJavascriptInterface(new JsBridge(), jsInterfaceName);// 添加js监听 这样html就能调用客户端
    }
    protected MiddlewareWebChromeBase createWebCreator() {
        // An anonymous subclass of DefaultWebCreator, used as middleware in front of the chrome
        // client.
        return new DefaultWebCreator() {};
    }
    /**
     * setDownloader reads the agentWeb field that bindAgentWebSupport stores, so it relies on
     * AgentWeb binding itself first.
     */
    public IAgentWebSettings createWebClientFactory() {
        return new com.just.agentweb.AbsAgentWebSettings(){

            private AgentWeb agentWeb;

            @Override
            public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
                // The downloadListener passed in is replaced by a DefaultDownloadImpl subclass, so
                // every download a page triggers goes through the overrides below.
                super.setDownloader(webView, new com.just.agentweb.DefaultDownloadImpl(WebBrowserFragment.this.getActivity(), webView, agentWeb.getPermissionInterceptor()) {

                    @Override
                    protected ResourceRequest createResourceRequest(String url) {
                        com.download.library.DownloadImpl.getInstance(WebBrowserFragment.this.getContext());
                        // Each download gets a new request tied to the application context, so it
                        // does not depend on the activity's context.
                        ResourceRequest mDownloader = com.download.library.DownloadImpl.with(WebBrowserFragment.this.getActivity().getApplicationContext());
                        // Asks for quick progress updates, shows the download indicator, opens the
                        // file when done without an MD5 check, and retries up to 5 times.
                        mDownloader.url(url);
                        mDownloader.quickProgress();
                        mDownloader.addHeader("", "");
                        mDownloader.setEnableIndicator(true);
                        mDownloader.autoOpenIgnoreMD5();
                        mDownloader.setRetry(5);
                        mDownloader.setBlockMaxTime(100000L);
                        return mDownloader;
                    }

                    @Override
                    protected ActionActivity.PermissionListener getPermissionListener(String url) {
                        // The callback rechecks the needed permissions instead of trusting
                        // grantResults. With none missing, it continues with preDownload;
                        // otherwise it reports the denial to the UI controller and to the host
                        // activity.
                        return new ActionActivity.PermissionListener() {
                            @Override
                            public void onRequestPermissionsResult(String[] permissions, int[] grantResults, Bundle extras) {

                                // 没有被拒绝的权限时继续下载
                                if (checkNeedPermission().isEmpty()) {
                                    preDownload(url);
                                } else {
                                    if (mAgentWebUIController.get() != null) {
                                        ((com.just.agentweb.AbsAgentWebUIController) mAgentWebUIController.get())
                                                .onPermissionsDeny(checkNeedPermission().toArray(new String[0]), "Storage", "Download");
                                    }
                                    browserActivity.onPermissionDenied(WebBrowserFragment.this.getContext());
                                }
                            }
                        };
                    }

                    @Override
                    protected void taskEnqueue(ResourceRequest downloader) {
                        // Every callback only defers to the adapter's default, so the download
                        // behaves as the library does by default.
                        downloader.enqueue(new com.download.library.DownloadListenerAdapter() {
                            @Override
                            public void onStart(String url, String userAgent, String content, String contentType, long contentLength, Extra task) {
                                super.onStart(url, userAgent, content, contentType, contentLength, task);
                            }

                            @Override
                            @DownloadingListener.MainThread
                            public void onProgress(String path, long total, long current, long speed) {
                                super.onProgress(path, total, current, speed);
                            }

                            @Override
                            public boolean onResult(Throwable throwable, Uri path, String url, Extra task) {
                                return super.onResult(throwable, path, url, task);
                            }
                        });
                    }

                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                        // The toast appears after the base class has handled the download start.
                        super.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);

                        ToastUtils.showMessage("开始后台下载");
                    }
                });
                // Returns this object as the WebListenerManager, as the base method expects.
                return this;
            }

            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
                this.agentWeb = agentWeb;
            }
        };
    }
    protected MiddlewareWebClientBase createWebViewClient() {
        // Passes only main-frame errors on to the default handling. Subframe errors, and errors
        // with code -1 (WebViewClient.ERROR_UNKNOWN), are dropped here.
        return new DefaultWebViewClient(){
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // 只处理主页面的错误
                if (request.isForMainFrame() && error.getErrorCode() != -1) {
                    super.onReceivedError(view, request, error);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String message = "MiddlewareWebClientBase#shouldOverrideUrlLoading" + " url:" + url;
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String message = "MiddlewareWebClientBase#shouldOverrideUrlLoading" + " request url:" + request.getUrl().toString();
                return super.shouldOverrideUrlLoading(view, request);
            }
        };

    }

    /**
     * Returning false lets AgentWeb go on with its usual permission request.
     */
    protected PermissionInterceptor permissionListener = new PermissionInterceptor() {
        @Override
        public boolean intercept(String url, String[] permissions, String action) {
            String message = "mUrl:" + url + "  permission:" + gson.toJson(permissions) + " action:" + action;
            return false;
        }
    };

    protected WebChromeClient webChromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // 页面进度
            String message = "onProgressChanged:" + newProgress + "  view:" + view;
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {// 获取Web页中的小图标
            super.onReceivedIcon(view, icon);
            String message = "onReceivedIcon:" + (icon == null);
        }

        // pageTitle is what JsBridge attaches to the next scan. Titles longer than 10 characters
        // are cut to 10 and given "...", so a 12-character title becomes 13 characters; null or
        // empty titles are set unchanged.
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            pageTitle = title;

            String titleText = title;
            if (titleView != null && !TextUtils.isEmpty(titleText) && titleText.length() > 10){
                titleText = titleText.substring(0,10).concat("...");
            }

            titleView.setText(titleText);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
            String message = "onReceivedTouchIconUrl:" + url;// 从此网站中获取到的图标地址
        }
    };

    protected com.just.agentweb.WebViewClient webViewClient = new com.just.agentweb.WebViewClient(){

        // Keyed by URL; each start overwrites the earlier time for the same URL, and entries are
        // not removed here.
        private HashMap<String, Long> pageStartTimes = new HashMap<>();// 页面打开时刻
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Elapsed time is computed only for URLs whose start this client saw.
            if (this.pageStartTimes.get(url) != null){
                // 表示这个页面之前启动过，记录此次加载耗时
                long t = System.currentTimeMillis() - this.pageStartTimes.get(url);
                String message = "onPageFinished  page mUrl:" + url + "  used time:" + t;
            }

            // shouldInjectScript is true by default, so each finished page starts a new HTML scan.
            if (shouldInjectScript){
                injectHtmlGetter();
            }

            // 记录浏览历史
            saveBrowseHistory(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            int iconByteCount = 0;
            if (favicon != null){
                byte[] bytes = ConvertUtils.bitmap2Bytes(favicon);
                if (bytes != null){
                    iconByteCount = bytes.length;
                }
            }
            String message = "onPageStarted mUrl:" + url + " onPageStarted  target:" + getTargetUrl() + "," + "favicon size:" + iconByteCount;
            this.pageStartTimes.put(url, System.currentTimeMillis());
            // Exact string comparison: a redirect or a trailing-slash difference from the target
            // URL counts as another page and shows the toolbar.
            if (url.equals(getTargetUrl())){

                setToolbarVisible(View.GONE);
            }else{
                setToolbarVisible(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling first makes the load stop on any certificate error before the default
            // handling runs.
            handler.cancel();// 证书有误时不继续加载
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String message = "mWebViewClient shouldOverrideUrlLoading:" + request.getUrl();

            // 判断是否需要进行拦截
            String url = request.getUrl().toString();
            // The decision is delegated to UrlOverrideHandler for both overloads; a true result
            // means the WebView does not load the URL itself.
            return UrlOverrideHandler.handleOverrideUrl(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return UrlOverrideHandler.handleOverrideUrl(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };
    // endregion

}
