/*
 * Builds a search home screen with a search box and a switchable engine list, a row of hot search
 * words, a row of shortcut entries, and tool sections built from a remote JSON response.
 * onCreateView inflates the layout and calls initViews to wire the input, hot words and shortcut
 * row, then loadRemoteData fills the hint and hot words and appends one grid section per category
 * key. Engines are stored through LitePal and the chosen name through AppConfig, and searches,
 * shortcut clicks and tool clicks all end in AgentWebActivity.start with a URL. EventBus delivers
 * added-site and show-web events between onCreate and onDestroy.
 */
package com.jalronia.download.browser.webpage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.jalronia.download.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.jalronia.download.api.HttpHelper;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.base.BaseFragment;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.entity.CustomWebSiteEntity;
import com.jalronia.download.entity.SearchUrlEntity;
import com.jalronia.download.entity.ToolEntity;
import com.jalronia.download.entity.WebActionEntity;
import com.jalronia.download.event.SiteHolder;
import com.jalronia.download.event.CountHolder;
import com.jalronia.download.event.TextHolder;
import com.jalronia.download.ui.v1.activity.BuyVipActivity;
import com.jalronia.download.ui.v1.activity.LoginActivity;
import com.jalronia.download.ui.v2.ui.activity.AddSearchUrlActivity;
import com.jalronia.download.ui.v2.ui.activity.AgentWebActivity;
import com.jalronia.download.ui.v2.ui.activity.BrowserCollectActivity;
import com.jalronia.download.ui.v2.ui.activity.BrowserHistoryActivity;
import com.jalronia.download.ui.v2.ui.adapter.FunctionAdapter;
import com.jalronia.download.ui.v2.ui.adapter.HotSearchWordsAdapter;
import com.jalronia.download.ui.v2.ui.adapter.SearchUrlAdapter;
import com.jalronia.download.ui.v2.ui.adapter.WebActionAdapter;
import com.jalronia.download.ui.v2.ui.popup.AddWebSitePopup;
import com.jalronia.download.util.ToastUtils;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class SearchFragment extends BaseFragment {

    private String logTag = SearchFragment.class.getSimpleName();
    /**
     * Child fragment whose hidden state decides back handling; isWebFragmentShown treats null as
     * not shown.
     */
    private WebBrowserFragment webFragment;
    private LinearLayout functionContainer;
    /**
     * Reloaded from LitePal on every setupEnginePopup call; findCurrentEngineIndex searches this
     * list.
     */
    private List<SearchUrlEntity> searchUrls;
    private WebActionAdapter webActionAdapter;
    private SearchUrlAdapter searchUrlAdapter;
    /**
     * Replaced each time the engine list is opened, and a previous one still showing is dismissed
     * first.
     */
    private PopupWindow urlPopup;
    private ImageView arrowIcon;
    private TextView engineName;
    private EditText searchInput;
    private HotSearchWordsAdapter hotWordsAdapter;

    public SearchFragment() {
    }

    /**
     * Linear search for the engine whose name equals the name stored in AppConfig; each entry's
     * name must be non-null. A null or empty list, or no match, gives 0, so the first engine is
     * highlighted. Example: with engines A, B and stored name B, the result is 1.
     */
    private int findCurrentEngineIndex() {
        if (searchUrls == null || searchUrls.size() == 0) {
            return 0;
        }
        for (int i = 0; i < searchUrls.size(); i++) {
            if (searchUrls.get(i).getName().equals(AppConfig.getSearchEngineName())) {
                return i;
            }
        }
        return 0;
    }
    /**
     * Fills a horizontal row in a fixed order: collect, history and recommend entries, then each
     * custom site saved in LitePal, then the add entry last. onAddWebSiteFinishEvent relies on the
     * add entry staying last.
     */
    private void initWebActionGrid(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.webs);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        webActionAdapter = new WebActionAdapter(R.layout.item_web_action);
        webActionAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Entries are dispatched by title text, so a custom site whose name equals a
                // built-in title triggers the built-in action instead of its own URL.
                if (webActionAdapter.getData().get(position).getTitle().equals("浏览历史")) {
                    BrowserHistoryActivity.start(getContext());
                } else if (webActionAdapter.getData().get(position).getTitle().equals("网址收藏")) {
                    BrowserCollectActivity.start(getContext());
                } else if (webActionAdapter.getData().get(position).getTitle().equals("推荐站点")) {
                    AgentWebActivity.start(getContext(), "http://recommend.example/website/index.php");
                } else if (webActionAdapter.getData().get(position).getTitle().equals("添加")) {
                    // The builder enables drag and opens the soft keyboard automatically, then the
                    // custom popup is shown.
                    com.lxj.xpopup.XPopup.Builder builder = new com.lxj.xpopup.XPopup.Builder(getContext());
                    builder.enableDrag(true);
                    builder.autoOpenSoftInput(Boolean.TRUE);
                    AddWebSitePopup popup = new AddWebSitePopup(getContext());
                    builder.asCustom(popup);
                    popup.show();
                } else {
                    // Any remaining entry is a custom site and opens its stored URL.
                    AgentWebActivity.start(
                            getContext(),
                            webActionAdapter.getData().get(position).getUrl()
                    );
                }

            }
        });
        recyclerView.setAdapter(webActionAdapter);
        webActionAdapter.addData(new WebActionEntity(R.drawable.web_collect, "网址收藏"));
        webActionAdapter.addData(new WebActionEntity(R.drawable.web_history, "浏览历史"));
        webActionAdapter.addData(new WebActionEntity(R.drawable.web_recommand, "推荐站点"));
        // An empty where() applies no condition, so every saved custom site is returned.
        List<CustomWebSiteEntity> sites = LitePal.where().find(CustomWebSiteEntity.class);
        for (CustomWebSiteEntity site : sites) {
            webActionAdapter.addData(new WebActionEntity(R.drawable.web_icon, site.getName(), site.getUrl()));
        }
        webActionAdapter.addData(new WebActionEntity(R.drawable.web_add,"添加"));
    }
    /**
     * Starts two independent requests; both error callbacks do nothing, so a failure leaves the
     * hint, hot words and tool sections as they were.
     */
    private void loadRemoteData() {
        HttpHelper.getSearchWords(new HttpHelper.SearchWordsCallback() {
            @Override
            public void onSuccess(List<String> words) {
                // An empty list leaves everything unchanged; otherwise the first word becomes the
                // hint, which an empty search falls back to.
                if (words.size() == 0) return;
                // 默认搜索词填充到 searchInput
                searchInput.setHint(words.get(0));
                // 填充到 hotWordsAdapter
                hotWordsAdapter.addData(words);
                hotWordsAdapter.notifyDataSetChanged();
            }
            @Override
            public void onError(String error) {
            }
        });

        HttpHelper.fetchMicroAppInfo(new HttpHelper.StringCallback() {
            @Override
            public void onSuccess(String data) {
                // 热工具
                parseFunctionSection(data, "hot");
                // Each key is parsed on its own from the same response, so a missing key drops
                // only that section, and sections are appended in this order.
                parseFunctionSection(data, "seachImage");
                parseFunctionSection(data, "ImageMake");
                parseFunctionSection(data, "game");
                parseFunctionSection(data, "media");
                parseFunctionSection(data, "text");
            }

            @Override
            public void onError(String error) {
            }
        });
    }
    /**
     * Tapping a hot word searches for it directly without touching the input text.
     */
    private void initHotWords(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.hot_words);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        hotWordsAdapter = new HotSearchWordsAdapter(R.layout.item_hot_search_words);
        hotWordsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                searchBaidu(hotWordsAdapter.getData().get(position));
            }
        });
        recyclerView.setAdapter(hotWordsAdapter);
    }

    /**
     * Sets the keyboard to show a search action and single-line text, and handles Enter in the key
     * listener.
     */
    private void initSearchInput(View searchContainer) {
        searchInput = searchContainer.findViewById(R.id.search_url_edit);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        searchInput.invalidate();
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of Enter is handled and consumed with true; the matching
                // ACTION_UP and every other key return false and pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // Blank input falls back to the hint, for example an empty box with hint
                        // "abc" searches "abc".
                        searchBaidu(!searchInput.getText().toString().equals("") ? searchInput.getText().toString() : searchInput.getHint().toString());
                        return true;
                    }
                }
                return false;
            }
        });


        arrowIcon = searchContainer.findViewById(R.id.imageView3);
        engineName = searchContainer.findViewById(R.id.engineName);
        View arrowContainer = searchContainer.findViewById(R.id.url_select);
        // Called once with false so the adapter and engine label are set up without showing the
        // popup; each arrow click rebuilds everything with true.
        setupEnginePopup(arrowContainer, false);
        arrowContainer.setOnClickListener(v -> setupEnginePopup(arrowContainer, true));

    }

    /**
     * Inflates a new view and adapter and reloads engines from LitePal on every call, so engines
     * added or edited in AddSearchUrlActivity appear the next time the list opens.
     */
    private void setupEnginePopup(View arrowContainer, boolean openPopup) {
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popup_window_search_url, null);
        popupView.findViewById(R.id.add_search_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddSearchUrlActivity.start(getContext(), "", "");
            }
        });
        RecyclerView recyclerView = popupView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        searchUrlAdapter = new SearchUrlAdapter(R.layout.item_search_url);
        searchUrlAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Selecting an engine updates the label, stores its name in AppConfig and moves
                // the highlight, but leaves the popup open.
                engineName.setText(searchUrlAdapter.getData().get(position).getName());
                AppConfig.setSearchEngineName(searchUrlAdapter.getData().get(position).getName());
                searchUrlAdapter.setSelectedPosition(position);
                searchUrlAdapter.notifyDataSetChanged();
            }
        });
        // These ids must be registered for the delete and edit views to reach onItemChildClick.
        searchUrlAdapter.addChildClickViewIds(R.id.delete, R.id.search_url_edit);
        searchUrlAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setCancelable(false);
                        builder.setTitle("温馨提示").setMessage("确定删除该网站？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Deletes every stored row with this name, not just one row, and
                                // uses the position captured when the dialog was built.
                                LitePal.deleteAll(SearchUrlEntity.class, "name = ?", searchUrlAdapter.getData().get(position).getName());
                                searchUrlAdapter.remove(searchUrlAdapter.getData().get(position));
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        builder.show();
                        break;
                    case R.id.search_url_edit:
                        // Opens the editor prefilled with this engine's name and URL; the add
                        // button at the top passes two empty strings.
                        AddSearchUrlActivity.start(getContext(), searchUrlAdapter.getData().get(position).getName(), searchUrlAdapter.getData().get(position).getUrl());
                        break;
                }
            }
        });
        recyclerView.setAdapter(searchUrlAdapter);

        // 默认百度搜索
        if (LitePal.where("name = ?", "百度").find(SearchUrlEntity.class).size() == 0) {
            new SearchUrlEntity("百度", "https://www.baidu.com/", true).save();
        }


        searchUrls = LitePal.findAll(SearchUrlEntity.class);
        if (searchUrls != null && searchUrls.size() > 0) {
            searchUrlAdapter.addData(searchUrls);
        }
        // The label shows the stored name even when no engine matches, while the highlight then
        // falls back to index 0.
        searchUrlAdapter.setSelectedPosition(findCurrentEngineIndex());
        engineName.setText(AppConfig.getSearchEngineName());

        if (openPopup) {
            if (urlPopup != null && urlPopup.isShowing()) {
                urlPopup.dismiss();
            }
            urlPopup = new PopupWindow();
            urlPopup.setContentView(popupView);
            urlPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            urlPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable true lets the popup take touch and key input while it is shown; outside
            // touches are not passed through.
            urlPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF000000")));
            urlPopup.setOutsideTouchable(false);
            urlPopup.setFocusable(true);
            urlPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissal resets the arrow icon to its down state.
                    arrowIcon.setImageResource(R.drawable.icon_arrow_down);
                }
            });
            // Anchored below the arrow container with a 10 dp vertical offset converted to pixels.
            urlPopup.showAsDropDown(arrowContainer, 0, SizeUtils.dp2px(10.0F));
        }
    }

    /**
     * Uri.encode percent-escapes the term, so "a b" becomes "a%20b" in the query parameter.
     */
    private void searchBaidu(String hint) {
        AgentWebActivity.start(getContext(), "https://www.baidu.com/s?wd=" + Uri.encode(hint));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive while the fragment
        // exists even if no view is created yet; the handlers use webActionAdapter, which is built
        // in onCreateView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search, container, false);
        // initViews runs before loadRemoteData so searchInput, hotWordsAdapter and
        // functionContainer exist before any callback runs.
        initViews(root);
        loadRemoteData();
        return root;
    }
    /**
     * 解析工具数据，用于创建工具入口。
     */
    public void parseFunctionSection(String text, String title) {
        // Expects the shape data -> title -> list; a missing level throws, the catch below prints
        // it, and that section is skipped.
        try {
            com.alibaba.fastjson.JSONObject object = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSON.parse(text);

            com.alibaba.fastjson.JSONObject object1 = object.getJSONObject("data");
            com.alibaba.fastjson.JSONObject object2 = object1.getJSONObject(title);


            JSONArray functionsJsonArray = object2.getJSONArray("list");
            List<ToolEntity> functions = new ArrayList<>();
            for (int i = 0; i < functionsJsonArray.size(); i++) {
                com.alibaba.fastjson.JSON object3 = functionsJsonArray.getJSONObject(i);
                // Each item is serialized back to a string with fastjson and converted to
                // ToolEntity with Gson.
                ToolEntity entry = (new Gson()).fromJson(object3.toJSONString(), ToolEntity.class);
                // Every parsed tool is marked VIP-only whatever the JSON says, so openTool always
                // applies the VIP check.
                entry.setVipOnly(true);
                functions.add(entry);
            }
            // 创建UI
            View view = buildFunctionSection(title, functions);
            // 添加到布局
            addFunctionSection(view);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void addFunctionSection(View section) {
        // A null container silently drops the section.
        if (functionContainer != null) functionContainer.addView(section);
    }

    /**
     * Returns true when the back press was used to hide the web fragment, false so the caller
     * handles it otherwise.
     */
    public boolean handleBackPressed() {
        if (isWebFragmentShown()) {
            closeWebFragment(true);
            return true;
        }
        return false;
    }

    /**
     * Maps the six category keys used in loadRemoteData to display titles; any other key gets a
     * fallback title.
     */
    public String getSectionTitle(String key) {
        if (key.equals("hot")) return "小工具";
        if (key.equals("seachImage")) return "识图";
        if (key.equals("ImageMake")) return "图片制作";
        if (key.equals("game")) return "游戏";
        if (key.equals("media")) return "媒体";
        if (key.equals("text")) return "文本";
        return "常用";
    }

    /**
     * Each section gets its own four-column grid and adapter; item clicks go to openTool.
     */
    public View buildFunctionSection(String key, List<ToolEntity> functions) {
        View section = View.inflate(getContext(), R.layout.section_function_container, null);
        TextView title = section.findViewById(R.id.title);
        title.setText(getSectionTitle(key));
        RecyclerView recyclerView = section.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        FunctionAdapter functionAdapter = new FunctionAdapter(R.layout.item_function);
        functionAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                openTool(functionAdapter.getData().get(position));
            }
        });
        recyclerView.setAdapter(functionAdapter);
        functionAdapter.addData(functions);
        functionAdapter.notifyDataSetChanged();
        return section;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddWebSiteFinishEvent(SiteHolder siteHolder) {
        // Inserts at size - 1, just before the trailing add entry, so it stays last. Example: with
        // three built-ins, one custom site and add (size 5), the new site goes to index 4.
        webActionAdapter.addData(webActionAdapter.getData().size() - 1, new WebActionEntity(R.drawable.web_icon, siteHolder.getSite().getName(), siteHolder.getSite().getUrl()));
        webActionAdapter.notifyDataSetChanged();
    }
    /**
     * 显示web页面
     *
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowWebEvent(TextHolder textHolder) {
        // The event's text is opened as a URL.
        AgentWebActivity.start(getContext(), textHolder.getText());
    }
    /**
     * Resets the status bar, posts a zero count, and hides the child fragment; webFragment must be
     * non-null here. When goNewsFeed is set and AgentWeb exists, it then loads the news feed page.
     */
    public void closeWebFragment(boolean goNewsFeed) {
        com.jaeger.library.StatusBarUtil.setTranslucentForImageViewInFragment(getActivity(), 0, null);
        EventBus.getDefault().post(new CountHolder(0));
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.hide(webFragment);
        ft.commit();

        if (goNewsFeed && webFragment.getAgentWeb() != null)
            webFragment.getAgentWeb().getUrlLoader().loadUrl("about:NewsFeed");
    }
    public void initViews(View root) {
        functionContainer = root.findViewById(R.id.function_container);
        initSearchInput(root);
        initHotWords(root);
        initWebActionGrid(root);
    }
    /**
     * True only when the fragment exists and is not hidden.
     */
    public boolean isWebFragmentShown() {
        if (webFragment == null) return false;
        return !webFragment.isHidden();
    }

    /**
     * Login is checked before VIP, so a logged-out user is sent to login even for VIP tools; any
     * exception is printed and the tool is not opened.
     */
    public void openTool(ToolEntity function) {
        try {
            if (!UserSession.isLoggedIn()) {
                LoginActivity.start(getContext());
                return;
            }
            if (function.isVipOnly() && !UserSession.hasVipInfo()) {
                ToastUtils.showMessage("该功能只允许会员用户使用");
                BuyVipActivity.launch(getContext());
                return;
            }

            AgentWebActivity.start(getContext(), function.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
