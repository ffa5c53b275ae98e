/*
 * Runs a VIP purchase screen. Goods come from the server or from EntityCache and are split by name
 * into three ViewPager pages: plain goods, items whose name contains 盲盒, and items whose name
 * contains 代理. The pay-mode list is loaded for the selected item. Tapping the pay area sends the
 * current tab's selected item and the selected pay mode to startPay, which opens a browser URL,
 * calls the Alipay SDK, or builds a WechatPay order that a later EventBus event launches. A
 * background thread logs in again every 3 s and redraws the header. A change in VIP end time after
 * a browser blind-box payment counts as a completed purchase.
 */
package com.jalronia.download.ui.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.MultiTransformation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.core.BasePopupView;
import com.jalronia.download.R;
import com.jalronia.download.api.EntityCache;
import com.jalronia.download.api.HttpHelper;
import com.jalronia.download.api.InvitationApi;
import com.jalronia.download.api.PayPopupHelper;
import com.jalronia.download.api.UserListHolder;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.entity.CachedEntity;
import com.jalronia.download.entity.PayMode;
import com.jalronia.download.entity.UserInfo2;
import com.jalronia.download.entity.VipPrivilege;
import com.jalronia.download.event.PayResultConfirmEvent;
import com.jalronia.download.payment.alipay.AlipaySdk;
import com.jalronia.download.pay.wechat.WechatLoginHelper;
import com.jalronia.download.pay.wechat.WechatPay;
import com.jalronia.download.pay.wechat.WechatPayEvent;
import com.jalronia.download.ui.v1.adapter.GoodsAdapter;
import com.jalronia.download.ui.v1.adapter.PayModeAdapter;
import com.jalronia.download.ui.v1.adapter.VipPrivilegeAdapter;
import com.jalronia.download.ui.v2.ui.adapter.ViewPagerAdapter;
import com.jalronia.download.ui.v2.ui.popup.ProxyPopup;
import com.jalronia.download.util.ClipboardUtils;
import com.jalronia.download.util.CryptoUtils;
import com.jalronia.download.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 购买VIP界面
 */
public class BuyVipActivity extends BaseActivity {

    private static String TAG = "BuyVipActivity";

    private AppCompatImageView avatarView;
    private TextView titleView;
    private TextView subtitleView;
    private ViewPager viewPager;
    private PayModeAdapter payModeAdapter;
    private GoodsAdapter normalAdapter;
    private GoodsAdapter blindAdapter;
    private GoodsAdapter proxyAdapter;
    private View blindFooter;
    private View proxyFooter;
    private TextView payButton;
    private TextView originalPriceView;
    private TextView agentCodeButton;
    private List<View> tabViews;
    private RecyclerView normalList;
    private RecyclerView payModeList;
    private RecyclerView blindList;
    private RecyclerView proxyList;
    private BasePopupView loadingPopup;
    /**
     * Static so that launchWithLoginCheck can set it before the activity instance exists.
     * showGoods reads it and clears it, so the first goods display jumps to the blind-box tab
     * once.
     */
    private static boolean pendingSelect = false;
    /**
     * These indices must match the order of pages added to the ViewPager in initViews and the
     * order of tabs added in initTabs. Changing one of the three orders means changing all of
     * them.
     */
    private static int TAB_NORMAL = 0; //普通商品标签索引
    private static int TAB_BLIND_BOX = 1; //盲盒标签索引
    private static int TAB_PROXY = 2; //代理标签索引
    /**
     * Written only in onPageSelected, so a tab click reaches it through the page change that
     * selectTab's setCurrentItem triggers. It starts at 0, the plain-goods tab, and pay() reads it
     * to choose which adapter supplies the goods.
     */
    private int currentTab;
    /**
     * Maps the clicked view's id to a tab index. An id outside the three tabs falls back to index
     * 0.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = 0;
            if (v.getId() == R.id.tab_normal) {
                index = TAB_NORMAL;
            } else if (v.getId() == R.id.tab_blind_box) {
                index = TAB_BLIND_BOX;
            } else if (v.getId() == R.id.tab_proxy) {
                index = TAB_PROXY;
            }
            selectTab(index);
        }
    };
    /**
     * Kept between createOrder in startPay and the type-4 WechatPayEvent that calls launchPay. If
     * it is still null when that event arrives, the user sees an error toast instead.
     */
    private WechatPay wechatPay;
    /**
     * Set when the server creates an order. onVipPaid reads it later to decide whether to fetch a
     * proxy code or show the blind-box success popup. The faka path never sets it.
     */
    private CachedEntity pendingGoods;
    private PayMode pendingPayMode;

    /**
     * -1 means no browser payment is waiting to be confirmed. Otherwise it holds the VIP end time
     * read just after a blind-box pay URL was opened. refreshHeader compares it with the fresh
     * value. For example, a snapshot of 1000 followed by a poll that returns 2000 calls onVipPaid
     * and resets the field to -1.
     */
    private long vipEndTimeAtPay = -1;

    /**
     * Order matters here. initTabs calls selectTab(0) before viewPager is assigned, which the null
     * check in selectTab allows. refreshHeader runs only after avatarView, titleView, subtitleView
     * and agentCodeButton are bound, because it writes to all four.
     */
    private void initViews() {
        initTabs();
        agentCodeButton = findViewById(R.id.agent_code);
        agentCodeButton.setOnClickListener(this::onAgentCodeClick);
        avatarView = findViewById(R.id.avatar);
        findViewById(R.id.activate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivateDialog();
            }
        });
        findViewById(R.id.pay_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        payButton = findViewById(R.id.pay_button);
        originalPriceView = findViewById(R.id.original_price);
        // Until an item is selected, the button shows no price and the struck-through original
        // price stays hidden.
        payButton.setText("立即支付");
        originalPriceView.setText("");
        originalPriceView.setVisibility(View.GONE);
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);
        refreshHeader();
        TextView tip_text = findViewById(R.id.tip_text);
        tip_text.setText("APP功能会随着更新变化对应的增加或者减少功能，在"+getString(R.string.app_name)+"整个生命周期都享受会员功能");
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMain();
            }
        });

        // 创建RecyclerView对象并添加到界面中
        normalList = new RecyclerView(this);
        // The plain-goods list becomes page 0 directly. The other two pages wrap their list in a
        // vertical LinearLayout so that a footer can sit below it.
        normalList.setLayoutManager(new LinearLayoutManager(this));

        // 添加适配器，设置列表项和点击事件
        normalAdapter = new GoodsAdapter(R.layout.item_goods);
        normalAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                selectNormalGoods(position);
            }
        });
        normalList.setAdapter(normalAdapter);

        // 添加适配器，设置列表项和点击事件
        blindList = new RecyclerView(this);
        blindList.setLayoutManager(new LinearLayoutManager(this));
        blindAdapter = new GoodsAdapter(R.layout.item_goods);
        blindAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                selectBlindBox(position);
            }
        });
        blindList.setAdapter(blindAdapter);

        // Inflated with no parent and stacked under the blind-box list. It stays hidden until
        // onPageSelected reaches the blind-box tab.
        blindFooter = View.inflate(this, R.layout.normal_tip, null);
        blindFooter.setVisibility(View.GONE);

        LinearLayout blindContainer = new LinearLayout(this);
        blindContainer.setOrientation(LinearLayout.VERTICAL);
        blindContainer.addView(blindList);
        blindContainer.addView(blindFooter);

        // 创建RecyclerView对象并添加到界面中
        proxyList = new RecyclerView(this);
        proxyList.setLayoutManager(new LinearLayoutManager(this));

        // 添加适配器，设置列表项和点击事件
        proxyAdapter = new GoodsAdapter(R.layout.item_goods);
        proxyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                selectProxyGoods(position);
            }
        });
        proxyList.setAdapter(proxyAdapter);

        // Shown only while the proxy tab is selected, in the same way as blindFooter.
        proxyFooter = View.inflate(this, R.layout.bigger_tip, null);
        proxyFooter.setVisibility(View.GONE);

        LinearLayout proxyContainer = new LinearLayout(this);
        proxyContainer.setOrientation(LinearLayout.VERTICAL);
        proxyContainer.addView(proxyList);
        proxyContainer.addView(proxyFooter);

        // ViewPager初始化
        List<View> views = new ArrayList<>();
        // The add order here fixes the page indices that TAB_NORMAL, TAB_BLIND_BOX and TAB_PROXY
        // refer to.
        views.add(normalList);
        views.add(blindContainer);
        views.add(proxyContainer);
        viewPager = findViewById(R.id.view_pager);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Selecting a page selects the first item of that page and reloads pay modes for
                // it, so the price text and the item pay() uses follow the visible page. If the
                // new page is empty, the previous page's price text stays on the button.
                BuyVipActivity.this.selectTab(i);
                currentTab = i;
                if (i == TAB_NORMAL) {
                    if (!normalAdapter.getData().isEmpty()) {
                        selectNormalGoods(0);
                        loadPayModes(normalAdapter.getData().get(0));
                    }
                    // Only the footer belonging to the current page is made visible. Both are
                    // hidden on the plain-goods page.
                    blindFooter.setVisibility(View.GONE);
                    proxyFooter.setVisibility(View.GONE);
                } else if (i == TAB_BLIND_BOX) {
                    if (blindAdapter.getItemCount() > 0) {
                        selectBlindBox(0);
                        loadPayModes(blindAdapter.getData().get(0));
                    }
                    blindFooter.setVisibility(View.VISIBLE);
                    proxyFooter.setVisibility(View.GONE);
                } else if (i == TAB_PROXY) {
                    if (proxyAdapter.getItemCount() > 0) {
                        selectProxyGoods(0);
                        loadPayModes(proxyAdapter.getData().get(0));
                    }
                    blindFooter.setVisibility(View.GONE);
                    proxyFooter.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        payModeList = findViewById(R.id.recycler_view_pay_mode);
        payModeList.setLayoutManager(new LinearLayoutManager(this));
        payModeAdapter = new PayModeAdapter(R.layout.item_pay_mode);
        payModeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Tapping a pay mode only moves the selection. pay() reads getSelectedPosition
                // when the user actually pays.
                payModeAdapter.setSelectedPosition(position);
                payModeAdapter.notifyDataSetChanged();
            }
        });
        payModeList.setAdapter(payModeAdapter);

        // Both privilege grids hold fixed lists built here, shown in two columns, and do not
        // depend on server data.
        RecyclerView powerPrivileges = findViewById(R.id.nav_powerPrivileges);
        powerPrivileges.setLayoutManager(new GridLayoutManager(this, 2));
        VipPrivilegeAdapter vipPrivilegeAdapter = new VipPrivilegeAdapter(R.layout.item_vip_privilege);
        powerPrivileges.setAdapter(vipPrivilegeAdapter);
        List<VipPrivilege> vipPrivileges = new ArrayList<>();
        vipPrivileges.add(new VipPrivilege(R.mipmap.ic_privilege_ad, "无广告免积分"));
        vipPrivileges.add(new VipPrivilege(R.mipmap.ic_privilege_play_kernel, "支持切换播放内核"));
        vipPrivileges.add(new VipPrivilege(R.mipmap.ic_privilege_download_path, "支持自定义下载路径"));
        vipPrivileges.add(new VipPrivilege(R.mipmap.ic_privilege_download_task_count, "支持设置下载任务数"));
        vipPrivileges.add(new VipPrivilege(R.mipmap.ic_privilege_download_times, "下载无限次"));
        vipPrivileges.add(new VipPrivilege(R.mipmap.ic_privilege_remove_banner, "去开屏广告"));
        vipPrivilegeAdapter.addData(vipPrivileges);

        RecyclerView powerPrivileges2 = findViewById(R.id.nav_powerPrivileges2);
        powerPrivileges2.setLayoutManager(new GridLayoutManager(this, 2));
        VipPrivilegeAdapter vipPrivilegeAdapter2 = new VipPrivilegeAdapter(R.layout.item_vip_privilege);
        powerPrivileges2.setAdapter(vipPrivilegeAdapter2);
        List<VipPrivilege> vipPrivileges2 = new ArrayList<>();
        vipPrivileges2.add(new VipPrivilege(R.mipmap.ic_privilege_clound_think, "云漫游"));
        vipPrivileges2.add(new VipPrivilege(R.mipmap.ic_privilege_offline_times, "离线次数"));
        vipPrivileges2.add(new VipPrivilege(R.mipmap.ic_privilege_multiple_folder, "多级文件夹"));
        vipPrivileges2.add(new VipPrivilege(R.mipmap.ic_privilege_notes, "笔记"));

        vipPrivilegeAdapter2.addData(vipPrivileges2);
    }

    //点击领取代理
    private void onAgentCodeClick(View view) {
        // Shares fetchProxyCode with onAgentPurchased, so tapping the button and completing a
        // proxy purchase show the same popup.
        fetchProxyCode();
    }


    //购买代理成功后领取代理
    private void onAgentPurchased() {
        fetchProxyCode();
    }

    /**
     * 加载所有商品，更新UI和选中状态里的商品和支付方式
     */
    private void loadGoods() {
        // A non-null list in EntityCache skips the network, so later openings of this screen reuse
        // the first successful fetch. Only the plain-goods list shows the loading and retry views;
        // the other pages stay empty until data arrives.
        if (EntityCache.getEntities() != null) { //动态缓存
            showGoods(EntityCache.getEntities());
        } else {
            normalAdapter.setEmptyView(createGoodsLoadingView());
            HttpHelper.getGoodsList(new HttpHelper.GoodsListCallback() {
                @Override
                public void onError(String message) {
                    // The retry view calls loadGoods again when tapped, so a failed fetch can be
                    // repeated without leaving the screen.
                    normalAdapter.setEmptyView(createGoodsRetryView());
                    ToastUtils.showMessage("获取商品失败，错误信息：" + message);
                }

                @Override
                public void onSuccess(List<CachedEntity> entities) {
                    // Stored before display so that reopening the screen takes the cached branch
                    // above.
                    EntityCache.setEntities(entities);
                    showGoods(entities);
                }
            });
        }
    }

    /**
     * 更新UI和选中状态里的商品和支付方式
     */
    private void showGoods(List<CachedEntity> entities) {
        // 清空 RecyclerView 中的数据
        normalAdapter.setList(null);
        // All three lists are cleared before they are filled again, so repeated calls do not
        // duplicate items.
        normalAdapter.notifyDataSetChanged();
        blindAdapter.setList(null);
        blindAdapter.notifyDataSetChanged();
        proxyAdapter.setList(null);
        proxyAdapter.notifyDataSetChanged();

        for (int i = 0; i < entities.size(); i++) {
            // Checks run in order: 代理 first, then 盲盒, then everything else. A name containing both
            // words, such as 盲盒代理, therefore lands in the proxy list.
            if (entities.get(i).getName().contains("代理")) {
                proxyAdapter.addData(entities.get(i));
            } else if (entities.get(i).getName().contains("盲盒")) {
                blindAdapter.addData(entities.get(i));
            } else {
                normalAdapter.addData(entities.get(i));
            }
        }

        // RecyclerView 数据集已经更新，通知适配器
        normalAdapter.notifyDataSetChanged();
        // The first plain item is selected and its pay modes loaded whichever tab is showing. The
        // blind-box and proxy lists get no selection here.
        if (!normalAdapter.getData().isEmpty()) {
            selectNormalGoods(0);
            loadPayModes(normalAdapter.getData().get(0));
        }

        // RecyclerView 数据集已经更新，通知适配器
        blindAdapter.notifyDataSetChanged();
        blindAdapter.getItemCount();

        // RecyclerView 数据集已经更新，通知适配器
        proxyAdapter.notifyDataSetChanged();
        proxyAdapter.getItemCount();

        // selectTab moves the ViewPager. Its onPageSelected then selects the first blind box and
        // loads pay modes for it.
        if (pendingSelect) {
            selectTab(TAB_BLIND_BOX);
            pendingSelect = false;
        }
    }

    /**
     * 更新UI的支付方式
     */
    private void showPayModes(final List<PayMode> payModeList) {
        // A background thread starts loading SDK config for any Alipay or WeChat mode whose type
        // and channel match and whose SDK is not yet initialized. Other modes, such as xunhupay,
        // need no config. The list update below runs on the calling thread and does not wait for
        // this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (PayMode user : payModeList) {
                    // 支付宝 加载支付信息
                    if (user.getType().equals("alipay") && user.getChannel().equals("alipay") && !AlipaySdk.isInitialized()) {
                        HttpHelper.loadAlipayConfig();
                    }
                    if (user.getType().equals("wechat") && user.getChannel().equals("wechat") && !WechatLoginHelper.isInitialized()) {
                        HttpHelper.loadWechatConfig();
                    }
                }
            }
        }).start();

        // 更新UI
        payModeAdapter.setList(null);
        // The old list is replaced and the first mode is preselected, so pay() has a mode to read.
        // If the list is empty, nothing is selected.
        payModeAdapter.notifyDataSetChanged();
        payModeAdapter.addData(payModeList);
        payModeAdapter.notifyDataSetChanged();
        if (payModeAdapter.getItemCount() > 0) {
            payModeAdapter.setSelectedPosition(0);
        }
    }

    /**
     * 加载支付方式，更新UI的支付方式
     */
    private void loadPayModes(CachedEntity goods) {
        // Once UserListHolder holds a list, it is reused for every item and the goods argument is
        // ignored. The goods only take part in the first network request.
        if (UserListHolder.getUsers() != null) { //缓存
            showPayModes(UserListHolder.getUsers());
        } else {
            payModeAdapter.setEmptyView(createPayLoadingView());
            HttpHelper.getPayList(goods, new HttpHelper.PayListCallback() {
                @Override
                public void onError(String message) {
                    // The retry view reloads pay modes using the selected plain-goods item; see
                    // createPayRetryView.
                    payModeAdapter.setEmptyView(createPayRetryView());
                    ToastUtils.showMessage("获取支付方式失败，错误信息：" + message);
                }

                @Override
                public void onSuccess(List<PayMode> PayModes) {
                    UserListHolder.setUsers(PayModes);
                    showPayModes(PayModes);
                }
            });
        }
    }

    /**
     * 启动支付
     */
    private void startPay(final CachedEntity goods, final PayMode payMode) {
        try {
            // 判断是否已经登录
            if (UserSession.getUserInfo() == null) {
                ToastUtils.showMessage("请登录后购买VIP会员");
                return;
            }
            // A faka mode on either the channel or the type skips order creation and opens the URL
            // from the mode's config. Passing true skips the result popup and the VIP-time
            // snapshot in openPayUrl.
            if (payMode.getChannel().equals("faka") || payMode.getType().equals("faka")) {
                openPayUrl(goods, payMode.getConfig().getUrl(), true);
                return;
            }
            HttpHelper.createPayOrder(goods, payMode, new HttpHelper.PayOrderCallback() {
                @Override
                public void onError(String message) {
                    ToastUtils.showMessage(message);
                }

                @Override
                public void onSuccess(CachedEntity _entity, PayMode mode, String data) {
                    try {
                        // Both values are stored before the channel is dispatched, so onVipPaid
                        // can find the purchased item once payment is confirmed by any path.
                        pendingGoods = _entity;
                        pendingPayMode = mode;
                        String TAG = "body -> " + data;
                        if (mode.getType().equals("alipay")) {
                            // For xunhupay the response JSON carries the pay page under
                            // data.payUrl. Passing false to openPayUrl lets a blind-box item show
                            // the result popup and take the VIP snapshot.
                            if (mode.getChannel().equals("xunhupay")) {
                                //迅虎支付
                                com.alibaba.fastjson.JSONObject json = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSON.parse(data);
                                json = json.getJSONObject("data");
                                openPayUrl(_entity, json.getString("payUrl"), false);
                                return;
                            } else if (mode.getChannel().equals("alipay")) {
                                // If the SDK is not ready, config loading starts again so a later
                                // attempt can use this mode, and the current attempt stops.
                                if (!AlipaySdk.isInitialized()) {
                                    HttpHelper.loadAlipayConfig();
                                    ToastUtils.showMessage("该支付初始化失败，请选择其他支付方式");
                                    return;
                                }
                                // The response's data field holds an encrypted string.
                                // CryptoUtils.decrypt turns it into JSON carrying tradePrice,
                                // tradeTitle, tradeBody and tradeOrder, which are passed unchanged
                                // to AlipaySdk.pay.
                                String res = CryptoUtils.decrypt(((com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSON.parse(data)).getString("data"));
                                com.alibaba.fastjson.JSONObject json = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSON.parse(res);

                                AlipaySdk.pay(BuyVipActivity.this, json.getString("tradePrice"), json.getString("tradeTitle"), json.getString("tradeBody"), json.getString("tradeOrder"), new AlipaySdk.AlipayCallback() {
                                    @Override
                                    public void onResult(boolean success) {
                                        // The result is handled on the UI thread whichever thread
                                        // delivers it, since it shows toasts and may open popups.
                                        // On success, onVipPaid runs first and then the main page
                                        // is scheduled to refresh.
                                        BuyVipActivity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (success) {
                                                    onVipPaid();
                                                }
                                                ToastUtils.showMessage(success ? "支付宝支付成功" : "支付宝支付失败");
                                                if (success) {
                                                    refreshMainPage();
                                                }
                                            }
                                        });
                                    }
                                });
                                return;
                            }
                        }
                        if (mode.getType().equals("wechat")) {
                            // The xunhuweb and xunhupay channels are handled the same way:
                            // data.payUrl from the response is opened in the browser.
                            if (mode.getChannel().equals("xunhuweb")) {
                                //迅虎支付
                                com.alibaba.fastjson.JSONObject json = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSON.parse(data);
                                json = json.getJSONObject("data");
                                openPayUrl(_entity, json.getString("payUrl"), false);
                                return;
                            } else if (mode.getChannel().equals("xunhupay")) {
                                //迅虎支付
                                com.alibaba.fastjson.JSONObject json = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSON.parse(data);
                                json = json.getJSONObject("data");
                                openPayUrl(_entity, json.getString("payUrl"), false);
                                return;
                            } else if (mode.getChannel().equals("wechat")) {
                                // 微信调起支付
                                if (!WechatLoginHelper.isInitialized()) {
                                    HttpHelper.loadWechatConfig();
                                    ToastUtils.showMessage("该支付初始化失败，请选择其他支付方式");
                                    return;
                                }
                                // Decoded as in the Alipay branch. tradePrice is parsed with
                                // Float.parseFloat, so a value such as "12.9" becomes 12.9f, and a
                                // non-numeric value throws into the catch below.
                                String x = CryptoUtils.decrypt(((com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSON.parse(data)).getString("data"));
                                com.alibaba.fastjson.JSONObject json = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSON.parse(x);
                                TAG = "wechat data " + x;
                                wechatPay = new WechatPay(BuyVipActivity.this, json.getString("tradeTitle"), Float.parseFloat(json.getString("tradePrice")), json.getString("tradeOrder"));
                                // createOrder only prepares the order. Payment starts when the
                                // type-4 WechatPayEvent reaches Event(), which calls launchPay on
                                // this stored instance.
                                wechatPay.createOrder();
                                return;
                            }
                        }

                        // Reached when no type and channel pair above matches, for example type
                        // alipay with an unknown channel.
                        ToastUtils.showMessage("获取支付方式失败，请重试");
                    } catch (Exception err) {
                        err.printStackTrace();
                        ToastUtils.showMessage("获取支付方式失败，请重试");
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showMessage("支付失败，请重试");
        }
    }

    /**
     * Follow-up after a confirmed payment, driven by pendingGoods. Only the exact names 超级代理 or
     * 至尊代理 fetch a proxy code, while any name containing 盲盒 shows the success popup. An item
     * matching neither triggers nothing here.
     */
    private void onVipPaid() {
        CachedEntity entity = pendingGoods;
        if (entity == null) {
            return;
        }
        String name = entity.getName();
        if (name.equals("超级代理") || name.equals("至尊代理")) {
            runOnUiThread(() -> onAgentPurchased());
        }
        if (name.contains("盲盒")) {
            PayPopupHelper.showPaySucceedPopup(BuyVipActivity.this);
        }
    }

    /**
     * 打开浏览器支付
     */
    private void openPayUrl(final CachedEntity entity, String url, boolean _click_simply) {
        try {
            // The URL is URL-decoded as UTF-8 before parsing. If startActivity throws, for example
            // when no app handles the intent, the catch copies the URL to the clipboard instead.
            url = com.blankj.utilcode.util.EncodeUtils.urlDecode(url, "utf-8");
            String title = entity.getName();
            String info = title + "," + url;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            // Only browser payments for blind-box items arm the VIP-time check. A failure while
            // reading the session, such as missing VIP info, leaves vipEndTimeAtPay at its
            // previous value.
            if (!_click_simply && title.contains("盲盒")) {
                PayPopupHelper.showPayResultPopup(BuyVipActivity.this);
                try {
                    vipEndTimeAtPay = UserSession.getUserInfo().getVipInfo().getVipEndTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showMessage("打开浏览器失败，已复制支付链接，请自行打开浏览器进行支付");
            ClipboardUtils.copyText(this, url);
        }
    }

    /**
     * 领取代理
     */
    private void fetchProxyCode() {
        // The loading popup is dismissed on both outcomes before the result is shown. On success
        // the code is shown in a draggable ProxyPopup.
        BasePopupView popup = new com.lxj.xpopup.XPopup.Builder(this).asLoading("正在获取代理码...");
        popup.show();
        InvitationApi.getProxyCode(new InvitationApi.ProxyCodeCallback() {
            @Override
            public void onFailure(String msg) {
                if (popup.isShow()) {
                    popup.dismiss();
                }
                ToastUtils.showMessage("获取代理码失败，" + msg);
            }

            @Override
            public void onSuccess(String code) {
                if (popup.isShow()) {
                    popup.dismiss();
                }
                com.lxj.xpopup.XPopup.Builder pop = new com.lxj.xpopup.XPopup.Builder(BuyVipActivity.this);
                pop.enableDrag(true);
                pop.moveUpToKeyboard(Boolean.FALSE);
                BasePopupView p = new ProxyPopup(BuyVipActivity.this, code);
                //绑定弹窗
                pop.asCustom(p);
                p.show();
            }
        });
    }

    private void refreshMainPage() {
        // Uses the MainActivity singleton to fetch config again after a 3000 ms delay.
        MainActivity.getInstance().fetchConfigDelayed(3000L);
    }

    /**
     * 设置UI的用户信息
     */
    private void refreshHeader() {
        // Called from initViews and from each successful poll. When logged out, it shows
        // placeholder text and the default round avatar and returns before any VIP logic runs.
        UserInfo2 userInfo = UserSession.getUserInfo();
        if (userInfo == null) {
            titleView.setText("立即登录");
            subtitleView.setText("请登录后购买VIP会员");
            com.bumptech.glide.Glide.with(this).load(R.mipmap.app_avatar).transform(new MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.CircleCrop())).into(avatarView);
            return;
        }

        // Any difference between the stored snapshot and the fresh VIP end time counts as a
        // finished browser payment. The loading popup is closed, onVipPaid runs, and the field
        // returns to -1 so the follow-up fires once.
        if (vipEndTimeAtPay != -1) {
            String TAG = "payVipEndTime:" + vipEndTimeAtPay + "|" + UserSession.getUserInfo().getVipInfo().getVipEndTime();
            if (vipEndTimeAtPay != UserSession.getUserInfo().getVipInfo().getVipEndTime()) {
                if (loadingPopup != null && loadingPopup.isShow()) {
                    loadingPopup.dismiss();
                }
                onVipPaid();
                vipEndTimeAtPay = -1;
            }
        }

        // A remote head image is used when the session has one; otherwise the bundled avatar is
        // shown. Both are center-cropped into a circle.
        if (!TextUtils.isEmpty(UserSession.getHeadimgurl())) {
            com.bumptech.glide.Glide.with(this).load(UserSession.getHeadimgurl()).transform(new MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.CircleCrop())).into(avatarView);
        } else {
            com.bumptech.glide.Glide.with(this).load(R.mipmap.app_avatar).transform(new MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.CircleCrop())).into(avatarView);
        }
        titleView.setText(UserSession.getDisplayName(true));
        subtitleView.setText("到期时间：" + UserSession.getUserInfo().getVipInfo().getVipEndDate());
        // 判断是否为代理
        String vLevel = UserSession.getUserInfo().getVipInfo().getVipName();
        // The proxy-code button appears only for exactly 超级代理 or 至尊代理, matching the names
        // onVipPaid checks.
        if (vLevel.equals("超级代理") || vLevel.equals("至尊代理")) {
            agentCodeButton.setVisibility(View.VISIBLE);
        } else {
            agentCodeButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置盲盒选中时的价格
     */
    private void selectBlindBox(int position) {
        // Updates the selection and writes the price into the pay button, with the original price
        // struck through by the <s> tag rendered by Html.fromHtml. selectNormalGoods and
        // selectProxyGoods do the same for their own adapters.
        if (blindAdapter.getItemCount() >= position) {
            blindAdapter.setSelectedPosition(position);
            //更新状态
            blindAdapter.notifyDataSetChanged();
            payButton.setText("立即支付" + blindAdapter.getData().get(position).getPrice() + "元");
            originalPriceView.setText(Html.fromHtml("<s>原价" + blindAdapter.getData().get(position).getOriginalPrice() + "</s>"));
            originalPriceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置普通商品选中时的价格
     */
    private void selectNormalGoods(int position) {
        if (normalAdapter.getItemCount() >= position) {
            normalAdapter.setSelectedPosition(position);
            //更新状态
            normalAdapter.notifyDataSetChanged();
            payButton.setText("立即支付" + normalAdapter.getData().get(position).getPrice() + "元");
            originalPriceView.setText(Html.fromHtml("<s>原价" + normalAdapter.getData().get(position).getOriginalPrice() + "</s>"));
            originalPriceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置代理商品选中时的价格
     */
    private void selectProxyGoods(int position) {
        if (proxyAdapter.getItemCount() >= position) {
            proxyAdapter.setSelectedPosition(position);
            //更新状态
            proxyAdapter.notifyDataSetChanged();
            payButton.setText("立即支付" + proxyAdapter.getData().get(position).getPrice() + "元");
            originalPriceView.setText(Html.fromHtml("<s>原价" + proxyAdapter.getData().get(position).getOriginalPrice() + "</s>"));
            originalPriceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the screen on its default plain-goods tab. Unlike launchWithLoginCheck, it does not
     * check login and does not set pendingSelect.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, BuyVipActivity.class);
        context.startActivity(intent);
    }

    private void pay() {
        // The goods come from the adapter of currentTab and the mode from the pay-mode adapter's
        // selection. Any exception on the way, such as an empty list, shows a toast instead of
        // crashing.
        try {
            if (currentTab == TAB_NORMAL) {
                startPay(normalAdapter.getData().get(normalAdapter.getSelectedPosition()), payModeAdapter.getData().get(payModeAdapter.getSelectedPosition()));
            } else if (currentTab == TAB_BLIND_BOX) {
                startPay(blindAdapter.getData().get(blindAdapter.getSelectedPosition()), payModeAdapter.getData().get(payModeAdapter.getSelectedPosition()));
            } else if (currentTab == TAB_PROXY) {
                startPay(proxyAdapter.getData().get(proxyAdapter.getSelectedPosition()), payModeAdapter.getData().get(payModeAdapter.getSelectedPosition()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showMessage("获取支付方式失败，请重试");
        }
    }

    private void showActivateDialog() {
        com.lxj.xpopup.XPopup.Builder builder = new com.lxj.xpopup.XPopup.Builder(this);
        builder.isDestroyOnDismiss(true);
        builder.autoOpenSoftInput(Boolean.TRUE);
        builder.setPopupCallback(null);
        // The code is trimmed before it is sent. On success the main page is scheduled to refresh,
        // and this header picks up new VIP data on the next poll.
        builder.asInputConfirm("激活码兑换", null, null, "请输入浩克下载激活码", new com.lxj.xpopup.interfaces.OnInputConfirmListener() {
            @Override
            public void onConfirm(String text) {
                BasePopupView loading = new com.lxj.xpopup.XPopup.Builder(BuyVipActivity.this).asLoading("正在激活中...");
                loading.show();
                HttpHelper.activateCode(text.trim(), new HttpHelper.ActivationCallback() {
                    @Override
                    public void onError(String message) {
                        if (loading.isShow()) {
                            loading.dismiss();
                        }
                        ToastUtils.showMessage(message);
                    }

                    @Override
                    public void onSuccess() {
                        if (loading.isShow()) {
                            loading.dismiss();
                        }
                        ToastUtils.showMessage("激活成功");
                        refreshMainPage();
                    }
                });
            }
        }).show();
    }

    public static void launchWithLoginCheck(Context activity) {
        // A user who is not logged in goes to LoginActivity and pendingSelect stays unchanged.
        // Otherwise the static flag is set before the start, so the new screen's showGoods opens
        // the blind-box tab.
        if (!UserSession.isLoggedIn()) {
            LoginActivity.start(activity);
        } else {
            Intent intent = new Intent(activity, BuyVipActivity.class);
            pendingSelect = true;
            activity.startActivity(intent);
        }
    }

    private View createGoodsRetryView() {
        // Inflated with normalList as parent for layout parameters but not attached (false),
        // because the adapter installs it as its empty view.
        View retryView = LayoutInflater.from(this).inflate(R.layout.item_goods_retry, normalList, false);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新加载商品
                loadGoods();
            }
        });
        return retryView;
    }

    private View createGoodsLoadingView() {
        View retryView = LayoutInflater.from(this).inflate(R.layout.item_goods_loading, normalList, false);
        return retryView;
    }

    private View createPayRetryView() {
        View retryView = LayoutInflater.from(this).inflate(R.layout.item_pay_retry, payModeList, false);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always reloads using the selected plain-goods item, whatever tab is showing. Pay
                // modes are not tied to the item once cached anyway.
                if (normalAdapter.getData().get(normalAdapter.getSelectedPosition()) != null) {
                    loadPayModes(normalAdapter.getData().get(normalAdapter.getSelectedPosition()));
                }
            }
        });
        return retryView;
    }

    private View createPayLoadingView() {
        View retryView = LayoutInflater.from(this).inflate(R.layout.item_pay_loading, payModeList, false);
        return retryView;
    }

    /**
     * 用户状态轮询
     */
    private void startUserPolling() {
        // 用户信息轮询
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 3 s until the activity is finishing or destroyed; an interrupt is printed, but
                // polling goes on. Only the WeChat and QQ login modes send a request. Other modes
                // keep looping without one.
                while (true) {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (UserSession.getLoginMode() == UserSession.loginModeWechat) {
                        final int mode = UserSession.loginModeWechat;
                        final String openid = UserSession.getWechatOpenId();
                        // onError is ignored, and the next iteration simply tries again.
                        HttpHelper.login(mode, openid, "", new HttpHelper.LoginCallback() {
                            @Override
                            public void onError(String message) {
                            }

                            @Override
                            public void onSuccess(UserInfo2 userInfo) {
                                // The fresh user info is stored before the header is redrawn,
                                // because refreshHeader reads UserSession and runs the VIP-change
                                // check.
                                UserSession.setUserInfo(userInfo);
                                refreshHeader();
                            }
                        });
                    } else if (UserSession.getLoginMode() == UserSession.loginModeQq) {
                        final int mode = UserSession.loginModeQq;
                        final String openid = UserSession.getQqOpenId();
                        HttpHelper.login(mode, openid, "", new HttpHelper.LoginCallback() {
                            @Override
                            public void onError(String message) {
                            }

                            @Override
                            public void onSuccess(UserInfo2 userInfo) {
                                UserSession.setUserInfo(userInfo);
                                refreshHeader();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    private void initTabs() {
        tabViews = new ArrayList<>();
        // 将 tab_normal, tab_blind_box 和 tab_proxy 添加到列表中
        tabViews.add(findViewById(R.id.tab_normal));
        tabViews.add(findViewById(R.id.tab_blind_box));
        tabViews.add(findViewById(R.id.tab_proxy));
        // 为所有选项卡设置点击事件监听器
        for (View child : tabViews) {
            child.setOnClickListener(tabClickListener);
        }
        // 初始化选项卡选中状态
        selectTab(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(WechatPayEvent event) {
        int type = event.getType();

        // Type 1 carries the final result. Type 4 means the prepay order is ready, so payment is
        // launched on the stored wechatPay. Other types change nothing here.
        if (type == 1) {
            if (event.isSuccess()) {
                ToastUtils.showMessage("微信支付成功");
                refreshMainPage();
                // The success path shows a toast, schedules the main page refresh, then runs the
                // purchase follow-up for pendingGoods.
                onVipPaid();
            } else {
                ToastUtils.showMessage("微信支付失败");
            }
        } else if (type != 2) {
            if (type == 3) {
                event.isSuccess();
            } else if (type == 4) {
                event.getData();
                WechatPay pay = wechatPay;
                if (pay != null) {
                    pay.launchPay();
                } else {
                    ToastUtils.showMessage("微信支付失败，错误信息：生成预支付订单号错误");
                }
            }
        }
    }

    /**
     * Moves the pager without animation (skipped while viewPager is still null during initTabs),
     * then recolors every tab. A tab that is not a LinearLayout is skipped. TextView children get
     * the selected or normal color, and other children act as an indicator, shown with the
     * selected background only on the chosen tab.
     */
    public void selectTab(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index, false);
        }
        for (int i = 0; i < tabViews.size(); i++) {
            View tabView = tabViews.get(i);
            if (tabView instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) tabView;
                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                    View childView = linearLayout.getChildAt(j);
                    if (childView instanceof TextView) {
                        TextView textView = (TextView) childView;
                        if (i == index) {
                            textView.setTextColor(Color.parseColor("#FFE3BF6E"));
                        } else {
                            textView.setTextColor(Color.parseColor("#CDCDCD"));
                        }
                    } else if (childView instanceof View) {
                        if (i == index) {
                            childView.setBackgroundResource(R.drawable.tab_bg_selected);
                            childView.setVisibility(View.VISIBLE);
                        } else {
                            childView.setVisibility(View.GONE);
                            childView.setBackgroundResource(R.drawable.tab_bg_normal);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back action goes through backToMain, so the main page refresh is scheduled on
        // every exit by back.
        backToMain();
    }

    /**
     * Shows the success popup only when vipEndTimeAtPay equals 8888888888L. Any other value,
     * including -1, ignores the event. POSTING mode runs it on the thread that posts the event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onClickPaySucceedEvent(PayResultConfirmEvent event) {
        if (vipEndTimeAtPay == 8888888888L) {
            PayPopupHelper.showPaySucceedPopup(BuyVipActivity.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip);
        // Registered before the views exist so that WeChat pay events reach this screen. initViews
        // must run before loadGoods, since loading writes into adapters created there.
        EventBus.getDefault().register(this);

        initViews();

        loadGoods();
        startUserPolling();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops event delivery to this finished screen. The polling thread ends on
        // its own at its next isDestroyed check.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void backToMain() {
        // Schedules the main page to fetch config again after 1000 ms, then closes this screen.
        MainActivity.getInstance().fetchConfigDelayed(1000L);
        finish();

    }

}
