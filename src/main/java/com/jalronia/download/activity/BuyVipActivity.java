/*
 * Runs the VIP purchase screen. It fills a goods list, a payment-method list and a fixed privilege
 * grid, then turns the chosen pair into a server order that is paid through a browser link or the
 * Alipay or WeChat Pay flow. Goods and payment methods come from the E4Aapplication caches when
 * present; otherwise they are fetched through Api and stored there, and selecting goods writes the
 * price into the pay button. A background loop logs in again every three seconds and rewrites the
 * title and expiry views from the returned user. Payment results arrive through EventBus, so the
 * register call in onCreate must stay paired with the unregister call in onDestroy.
 */
package com.jalronia.download.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.e4a.runtime.android.E4Aapplication;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.jalronia.download.R;
import com.jalronia.download.adapter.GoodsAdapter;
import com.jalronia.download.adapter.PayModeAdapter;
import com.jalronia.download.adapter.VipPrivilegeAdapter;
import com.jalronia.download.alipay.AliPay;
import com.jalronia.download.api.Api;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.bean.GoodsItem;
import com.jalronia.download.bean.PayModeItem;
import com.jalronia.download.bean.UserInfo;
import com.jalronia.download.bean.VipPrivilegeItem;
import com.jalronia.download.pay.PayEvent;
import com.jalronia.download.pay.WeChatPay;
import com.jalronia.download.pay.WeChatPayConfig;
import com.jalronia.download.util.ClipboardUtils;
import com.jalronia.download.util.DecodeUtils;
import com.jalronia.download.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * VIP购买界面
 */

public class BuyVipActivity extends BaseActivity {

    /**
     * Holds the goods list and its selected position; the pay button and the pay-mode retry view
     * both read the chosen item through getData().get(getSelectedPosition()).
     */
    public GoodsAdapter goodsAdapter;

    /**
     * Holds the payment methods and their selected position, which startPay receives together with
     * the selected goods item.
     */
    public PayModeAdapter payModeAdapter;

    /**
     * payButton shows the price of the selected goods; priceView shows the struck-through original
     * price and stays hidden until goods are selected.
     */
    public TextView payButton;
    public TextView priceView;

    /**
     * Both are rewritten by refreshVipStatus from the global user, and show a login prompt while
     * no user is set.
     */
    public TextView titleView;
    public TextView expireView;

    public RecyclerView goodsList;
    public RecyclerView payModeList;

    /**
     * Assigned only when the official WeChat channel builds a prepay order; the type-4 event calls
     * pay on it, so it always refers to the latest such order created on this screen.
     */
    public WeChatPay payTask;

    /**
     * Inflated against goodsList without attaching, so the adapter can own it as its empty view;
     * tapping it repeats loadGoods after a failed fetch.
     */
    public final View createGoodsRetryView() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_retry, goodsList, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGoods();
            }
        });
        return view;
    }

    /**
     * Placed as the goods empty view before the network request, so it covers the wait and any
     * empty result.
     */
    public final View createGoodsEmptyView() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_empty, goodsList, false);
        return view;
    }

    /**
     * Retry reloads payment methods for the goods item at the adapter's selected position, the
     * same item the pay button would use.
     */
    public final View createPayModeRetryView() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_pay_retry, payModeList, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsAdapter.getData().get(goodsAdapter.getSelectedPosition()) != null) {
                    loadPayModes(goodsAdapter.getData().get(goodsAdapter.getSelectedPosition()));
                }
            }
        });
        return view;
    }

    /**
     * Set before the payment-method request, so it shows during loading and when the returned list
     * is empty.
     */
    public final View createPayModeEmptyView() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_pay_empty, payModeList, false);
        return view;
    }

    public static String TAG = "BuyVipActivity";

    public static String getTag() {
        return TAG;
    }

    /**
     * Starts this screen with no extras; everything it shows is loaded after creation.
     */
    public static void start2(Context context) {
        Intent intent = new Intent(context, BuyVipActivity.class);
        context.startActivity(intent);
    }

    /**
     * Runs on the main thread, so toasts and payment launch can touch the UI directly. Type 1
     * reports the WeChat result and type 4 means the prepay order is ready; types 2 and 3 change
     * nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PayEvent event) {
        switch (event.getType()) {
            case 1:
                // 微信支付结果
                if (event.isSuccess()) {
                    ToastUtils.show("微信支付成功");
                } else {
                    ToastUtils.show("微信支付失败");
                }
                break;
            case 2:
                break;
            case 3:
                event.isSuccess();
                break;
            case 4:
                // 预支付订单生成后发起支付
                event.getData();

                // A type-4 event that arrives before startPay has built a WeChat order finds
                // payTask null and is reported as a prepay failure.
                if (payTask != null) {
                    payTask.pay();
                } else {
                    ToastUtils.show("微信支付失败，错误信息：生成预支付订单号错误");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Asks for an activation code and sends it, trimmed of surrounding spaces, to Api.activate; a
     * loading popup covers the request and is closed on either outcome before the toast appears.
     */
    public final void showActivateDialog() {
        new XPopup.Builder(this)
                .u(true)
                .q(true)
                .A(null)
                .asInputConfirm("激活码兑换", null, null, "请输入浩克下载激活码", new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        final BasePopupView popup = new XPopup.Builder(BuyVipActivity.this)
                                .asLoading("正在激活中...");
                        popup.show();
                        Api.activate(text.trim(), new Api.ActivateCallback() {
                            @Override
                            public void onFail(String msg) {
                                // The isShow check keeps dismiss from running on a popup that is
                                // no longer showing.
                                if (popup.isShow()) {
                                    popup.dismiss();
                                }
                                ToastUtils.show(msg);

                            }

                            @Override
                            public void success() {
                                if (popup.isShow()) {
                                    popup.dismiss();
                                }
                                ToastUtils.show("激活成功");
                                // Success only schedules a delayed refresh on the main screen;
                                // this screen's expiry text changes later, through the polling
                                // loop.
                                delayMainRefresh();
                            }
                        });
                    }
                }).show();
    }

    /**
     * Both the system back key and the on-screen back arrow come here. The main activity is asked
     * to load its ad after 1000 ms before this screen closes.
     */
    public void goBack() {
        MainActivity.getInstance().delayLoadAd(1000L);
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initViews must run before loadGoods and the polling loop, because both write into
        // adapters and text views created there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip);

        // 注册事件
        EventBus.getDefault().register(this);

        // 初始化视图
        this.initViews();
        // 加载商品列表
        loadGoods();
        // 轮询刷新会员信息
        startPaymentPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 每3秒重新登录一次，刷新会员状态
     */
    public final void startPaymentPolling() {
        // The loop runs on its own thread until the activity is finishing or destroyed. The check
        // happens only after each sleep, so one more login can be sent up to three seconds after
        // leaving. An interrupted sleep is logged and the loop goes on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isFinishing() && !isDestroyed()) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Re-login uses the stored token or account according to the login type; for
                    // any other type no request is sent, but the loop keeps sleeping and checking.
                    if (UserSession.getLoginType() == UserSession.LOGIN_TYPE_TOKEN) {
                        Api.login(UserSession.LOGIN_TYPE_TOKEN, UserSession.getToken(), "", new Api.LoginCallback() {
                            @Override
                            public void onFail(String msg) {
                                getTag();
                            }

                            @Override
                            public void onSuccess(UserInfo userInfo) {
                                getTag();

                                // A successful login replaces the global user, which
                                // refreshVipStatus and startPay both read.
                                E4Aapplication.setUser(userInfo);
                                refreshVipStatus();
                            }
                        });
                    } else if (UserSession.getLoginType() == UserSession.LOGIN_TYPE_ACCOUNT) {
                        Api.login(UserSession.LOGIN_TYPE_ACCOUNT, UserSession.getAccount(), "", new Api.LoginCallback() {
                            @Override
                            public void onFail(String msg) {
                                getTag();
                            }

                            @Override
                            public void onSuccess(UserInfo userInfo) {
                                getTag();

                                E4Aapplication.setUser(userInfo);
                                refreshVipStatus();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Wires the clicks, finds the text views, builds the three lists and shows the current VIP
     * state. The goods and pay-mode adapters are created here, so nothing that touches them may
     * run earlier.
     */
    public final void initViews() {
        findViewById(R.id.activation_code_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivateDialog();
            }
        });

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty list or a missing selection throws here and becomes a toast, so a
                    // press before data has loaded only shows the retry message.
                    startPay(goodsAdapter.getData().get(goodsAdapter.getSelectedPosition()), payModeAdapter.getData().get(payModeAdapter.getSelectedPosition()));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("获取支付方式失败，请重试");
                }
            }
        });

        payButton = (TextView) findViewById(R.id.pay_text);
        priceView = (TextView) findViewById(R.id.price);
        // Until goods are selected the button shows no price and the original-price view is
        // hidden.
        payButton.setText("立即支付");
        priceView.setText("");
        priceView.setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.title);
        expireView = (TextView) findViewById(R.id.expiredate);
        refreshVipStatus();

        ((TextView)findViewById(R.id.name)).setText("APP功能会随着更新变化对应的增加或者减少功能，在" +getString(R.string.app_name)+ "整个生命周期都享受会员功能");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        goodsList = (RecyclerView) findViewById(R.id.goods_list);
        goodsList.setLayoutManager(new LinearLayoutManager(this));
        goodsAdapter = new GoodsAdapter(R.layout.item_goods);
        goodsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                selectGoods(position);
            }
        });
        goodsList.setAdapter(goodsAdapter);

        payModeList = (RecyclerView) findViewById(R.id.pay_list);
        payModeList.setLayoutManager(new LinearLayoutManager(this));
        payModeAdapter = new PayModeAdapter(R.layout.item_paymode);
        payModeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                payModeAdapter.setSelectedPosition(position);
                payModeAdapter.notifyDataSetChanged();
            }
        });
        payModeList.setAdapter(payModeAdapter);

        // The privilege grid has two columns holding six fixed entries, and it is not changed
        // after creation.
        RecyclerView privilegeList = (RecyclerView) findViewById(R.id.privilege_list);
        privilegeList.setLayoutManager(new GridLayoutManager(this, 2));
        VipPrivilegeAdapter adapter = new VipPrivilegeAdapter(R.layout.item_vip_privilege);
        privilegeList.setAdapter(adapter);
        List<VipPrivilegeItem> data = new ArrayList<>();
        data.add(new VipPrivilegeItem(R.mipmap.vipicon1, "无广告免积分"));
        data.add(new VipPrivilegeItem(R.mipmap.vipicon4, "支持切换播放内核"));
        data.add(new VipPrivilegeItem(R.mipmap.vipicon5, "支持自定义下载路径"));
        data.add(new VipPrivilegeItem(R.mipmap.vipicon2, "支持设置下载任务数"));
        data.add(new VipPrivilegeItem(R.mipmap.vipicon7, "下载无限次"));
        data.add(new VipPrivilegeItem(R.mipmap.vipicon3, "去开屏广告"));
        adapter.addData(data);
    }

    /**
     * A non-null cache, even an empty list, is used as it is and no request is sent. Otherwise the
     * empty view covers the wait, and a failure swaps in the retry view and shows the error text.
     */
    public final void loadGoods() {
        if (E4Aapplication.getGoodsCache() != null) {
            // 使用缓存产品
            setGoods(E4Aapplication.getGoodsCache());
        } else {
            // 加载网络的产品数据
            goodsAdapter.setEmptyView(createGoodsEmptyView());
            Api.getGoods(new Api.GoodsCallback() {
                @Override
                public void onFail(String s) {
                    goodsAdapter.setEmptyView(createGoodsRetryView());
                    ToastUtils.show("获取商品失败，错误信息："+s);
                }

                @Override
                public void onSuccess(List<GoodsItem> goodsList) {
                    // Caching before display lets later openings of this screen skip the request.
                    E4Aapplication.setGoodsCache(goodsList);

                    // 更新商品列表
                    setGoods(goodsList);
                }
            });
        }
    }

    /**
     * Clears and refills the goods adapter, then selects the first item and loads payment methods
     * for it; with an empty list neither step runs, so the pay-mode list keeps whatever it held.
     */
    public final void setGoods(List<GoodsItem> goodsList) {
        goodsAdapter.setList(null);
        goodsAdapter.notifyDataSetChanged();
        goodsAdapter.addData(goodsList);
        goodsAdapter.notifyDataSetChanged();
        if (!goodsAdapter.getData().isEmpty()) { // 自动选择第一项
            selectGoods(0);

            loadPayModes(goodsAdapter.getData().get(0));
        }
    }

    /**
     * The background thread asks for config loading for official Alipay and WeChat entries whose
     * config is not yet initialized. It runs alongside the list refill below, so a config can
     * still be missing when the user pays, which startPay checks again.
     */
    public final void setPayModes(final List<PayModeItem> payModes) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 未初始化的官方支付重新加载配置
                for (PayModeItem item:payModes) {
                    // alipay
                    if (item.getType().equals("alipay") && item.getChannel().equals("alipay")) {
                        if (!AliPay.isInitialized()) {
                            Api.loadAlipayConfig();
                        }
                    } else if (item.getType().equals("wechat") && item.getChannel().equals("wechat")) {
                        if (!WeChatPayConfig.isInitialized()) {
                            Api.loadWechatConfig();
                        }
                    }
                }
            }
        }).start();
        payModeAdapter.setList(null);
        payModeAdapter.notifyDataSetChanged();
        payModeAdapter.addData(payModes);
        payModeAdapter.notifyDataSetChanged();
        // The first method is preselected; unlike goods selection, no other view is updated.
        if (payModeAdapter.getItemCount() > 0) { // 自动选择第一项
            payModeAdapter.setSelectedPosition(0);
        }
    }

    /**
     * The cache is shared by all goods: once it is filled, the goodsItem argument is not used and
     * every goods item shows the same methods.
     */
    public final void loadPayModes(GoodsItem goodsItem) {
        if (E4Aapplication.getPayModeCache() != null) {
            // 使用缓存产品
            setPayModes(E4Aapplication.getPayModeCache());
        } else {
            // 加载网络的产品数据
            payModeAdapter.setEmptyView(createPayModeEmptyView());
            Api.getPayModes(goodsItem, new Api.PayModeCallback() {
                @Override
                public void onFail(String s) {
                    payModeAdapter.setEmptyView(createPayModeRetryView());
                    ToastUtils.show("获取支付方式失败，错误信息："+s);
                }

                @Override
                public void onSuccess(List<PayModeItem> payModeList) {
                    E4Aapplication.setPayModeCache(payModeList);

                    setPayModes(payModeList);
                }
            });

        }
    }

    /**
     * Requires a logged-in user. A "faka" channel or type opens its configured URL directly. Every
     * other method first creates an order on the server, then branches on the type and channel of
     * the returned item: xunhupay and xunhuweb open the payUrl from the response, and the official
     * channels decode the data string and start the in-app payment.
     */
    public final void startPay(GoodsItem goodsItem, final PayModeItem payItem) {
        try {
            if (E4Aapplication.getUser() == null) {
                ToastUtils.show("请登录后购买VIP会员");
                return;
            }

            if (payItem.getChannel().equals("faka") || payItem.getType().equals("faka")) {
                openPayUrl(payItem.getConfig().getUrl());
                return;
            }

            Api.createOrder(goodsItem,
                    payItem,
                    new Api.OrderCallback() {
                        @Override
                        public void onFail(String msg) {
                            ToastUtils.show(msg);
                        }

                        @Override
                        public void onSuccess(GoodsItem goodsItem, PayModeItem payItem, String body) {
                            try {
                                String bodyLog = "body -> " + body;
                                // 获取到支付信息
                                if (payItem.getType().equals("alipay")) {
                                    // ali pay
                                    if (payItem.getChannel().equals("xunhupay")) {

                                        // The body must hold a data object containing payUrl; a
                                        // body without a data object throws, and the catch below
                                        // turns that into the retry toast.
                                        JSONObject jsonData = (JSONObject) JSON.parse(body);
                                        JSONObject jsonObject = jsonData.getJSONObject("data");

                                        String payUrl = jsonObject.getString("payUrl");
                                        openPayUrl(payUrl);

                                    } else if (payItem.getChannel().equals("alipay")){ // 支付宝官方支付

                                        // If the config is still not ready, loading is requested
                                        // again and the user is asked to pick another method,
                                        // leaving the created order unpaid.
                                        if (!AliPay.isInitialized()) {
                                            Api.loadAlipayConfig();
                                            ToastUtils.show("该支付初始化失败，请选择其他支付方式");
                                            return;
                                        }

                                        // Official channels send data as an encoded string that
                                        // must decode to JSON holding tradePrice, tradeOrder,
                                        // tradeTitle and tradeBody. A decoding failure is only
                                        // logged, and the undecoded string is then parsed instead.
                                        JSONObject jsonData = (JSONObject) JSON.parse(body);
                                        String payInfo = jsonData.getString("data");
                                        try {
                                            payInfo = DecodeUtils.decode(payInfo);
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }

                                        JSONObject json = (JSONObject) JSON.parse(payInfo);
                                        String price = json.getString("tradePrice");
                                        String order = json.getString("tradeOrder");
                                        String aliTitle = json.getString("tradeTitle");
                                        String aliBody = json.getString("tradeBody");

                                        AliPay.pay(BuyVipActivity.this, price, aliTitle, aliBody, order, new AliPay.PayCallback() {
                                            @Override
                                            public void onResult(boolean result) {
                                                // Posting to the UI thread lets the result callback
                                                // arrive on any thread; only a successful result
                                                // schedules the main-screen refresh.
                                                BuyVipActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.show(result ? "支付宝支付成功" : "支付宝支付失败");

                                                        if (result) {
                                                            delayMainRefresh();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                        // 支付宝官方支付
                                    } else {
                                        ToastUtils.show("获取支付方式失败，请重试");
                                    }
                                } else if (payItem.getType().equals("wechat")) {

                                    // wx pay
                                    if (payItem.getChannel().equals("xunhuweb")) {


                                        JSONObject jsonData = (JSONObject) JSON.parse(body);
                                        JSONObject jsonObject = jsonData.getJSONObject("data");

                                        String payUrl = jsonObject.getString("payUrl");
                                        openPayUrl(payUrl);

                                    } else if (payItem.getChannel().equals("xunhupay")) {

                                        JSONObject jsonData = (JSONObject) JSON.parse(body);
                                        JSONObject jsonObject = jsonData.getJSONObject("data");

                                        openPayUrl(jsonObject.getString("payUrl"));

                                    } else if (payItem.getChannel().equals("wechat")) { // 微信官方支付
                                        // Same config check as the Alipay branch: the load is
                                        // requested again and the created order is left unpaid.
                                        if (!WeChatPayConfig.isInitialized()) {
                                            Api.loadWechatConfig();
                                            ToastUtils.show("该支付初始化失败，请选择其他支付方式");
                                            return;
                                        }

                                        JSONObject jsonData = (JSONObject) JSON.parse(body);
                                        String payInfo = jsonData.getString("data");
                                        try {
                                            payInfo = DecodeUtils.decode(payInfo);
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }

                                        JSONObject json = (JSONObject) JSON.parse(payInfo);
                                        String price = json.getString("tradePrice");
                                        String order = json.getString("tradeOrder");
                                        String weiTitle = json.getString("tradeTitle");



                                        String dataLog = "wechat data " + payInfo;
                                        // tradePrice is parsed as a float, so a non-numeric value
                                        // throws and ends in the retry toast. Payment starts
                                        // later, when the type-4 event follows createPrepayOrder.
                                        payTask = new WeChatPay(BuyVipActivity.this, weiTitle, Float.parseFloat(price), order);
                                        payTask.createPrepayOrder();
                                    } else {
                                        ToastUtils.show("获取支付方式失败，请重试");
                                    }
                                } else {
                                    ToastUtils.show("获取支付方式失败，请重试");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.show("获取支付方式失败，请重试");
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("支付失败，请重试");
        }
    }

    /**
     * If any step throws, including when no app can open the link, the current url value is copied
     * to the clipboard so the user can pay from a browser.
     */
    public final void openPayUrl(String url) {
        try {
            url = d.c.a.a.h_2.a(url, "utf-8");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("打开浏览器失败，已复制支付链接，请自行打开浏览器进行支付");
            ClipboardUtils.copy(this, url);
        }
    }

    /**
     * Uses the same MainActivity.delayLoadAd as goBack, but with a 3000 ms delay instead of 1000
     * ms.
     */
    public final void delayMainRefresh() {
        MainActivity.getInstance().delayLoadAd(3000L);
    }

    /**
     * A logged-out state prompts for login; otherwise the view shows the display name and the VIP
     * expiry time of the global user.
     */
    public final void refreshVipStatus() {
        if (E4Aapplication.getUser() == null) {
            titleView.setText("立即登录");
            expireView.setText("请登录后购买VIP会员");
        } else {
            titleView.setText(E4Aapplication.getDisplayName(true));
            expireView.setText("到期时间：" + E4Aapplication.getUser().getVipInfo().getExpireTime());
        }
    }

    /**
     * Marks the item, redraws the list and writes its price into the pay button, for example a
     * price of 30 gives "立即支付30元". The <s> tag renders the original price struck through.
     */
    public final void selectGoods(int position) {
        if (goodsAdapter.getItemCount() >= position) {
            goodsAdapter.setSelectedPosition(position);
            goodsAdapter.notifyDataSetChanged();

            payButton.setText("立即支付" + goodsAdapter.getData().get(position).getPrice() + "元");
            priceView.setText(Html.fromHtml("<s>原价"+goodsAdapter.getData().get(position).getOriginalPrice()+"</s>"));
            priceView.setVisibility(View.VISIBLE);
        }
    }
}
