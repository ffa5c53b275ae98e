/*
 * Wraps every network call the app makes for accounts, VIP purchase, payment configuration, WeChat
 * sign-in and content lists as static methods that run asynchronously through okhttp-utils. Each
 * method builds a form, JSON or GET request, usually with 10-second timeouts and a per-request
 * retry counter, then reports through one of the nested callback interfaces. The response body is
 * parsed with fastjson, and sometimes with Gson. Account and order requests read the uid and login
 * mode from UserSession, and the two config loaders write payment settings into GlobalState, which
 * getAccessToken later reads. getPayList and createPayOrder take a CachedEntity of the kind
 * getGoodsList returns, and createPayOrder also takes a PayMode of the kind getPayList returns.
 */
package com.jalronia.download.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.entity.CachedEntity;
import com.jalronia.download.entity.PayMode;
import com.jalronia.download.entity.UserInfo2;
import com.jalronia.download.entity.VipInfo;
import com.jalronia.download.entity.WebSite;
import com.jalronia.download.manager.AppConfigManager;
import com.jalronia.download.pay.GlobalState;
import com.jalronia.download.payment.alipay.AlipaySdk;
import com.jalronia.download.util.CryptoUtils;

import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static, so there is no per-instance state; what varies between calls comes from
 * UserSession, GlobalState, AppConfig and AppConfigManager.
 */
public class HttpHelper {
    private static String TAG = "HttpHelper";

    /**
     * Sends an activation code for the signed-in user to the account server; the server's JSON
     * "code" field decides between onSuccess and onError with the server's "msg".
     */
    public static void activateCode(String code, ActivationCallback activationCallback) {
        try {
            // The session check comes first because the uid parameter is read from UserSession;
            // with no user, no request is sent and the callback gets a fixed not-logged-in
            // message.
            if (UserSession.getUserInfo() == null) {
                activationCallback.onError("未登录");
                return;
            }
            // Account endpoints are built from AppConfig.domain at call time, so a change to the
            // domain affects the next request, not one already in flight.
            String url = "http://sausage." + AppConfig.domain + "/hulk/";
            HashMap<String, String> params = new HashMap<>();
            params.put("_ajax", "openVip");
            params.put("uid", UserSession.getUserInfo().getUid());
            params.put("code", code);
            PostFormBuilder builder = com.zhy.http.okhttp.OkHttpUtils.post();
            builder.url(url);
            builder.params(params);
            RequestCall call = builder.build();
            // All three timeouts are in milliseconds, so each phase of the request may take up to
            // 10 seconds per attempt.
            call.connTimeOut(10000L);
            call.readTimeOut(10000L);
            call.writeTimeOut(10000L);
            // execute runs asynchronously; activateCode returns at once and the outcome arrives
            // only through the anonymous callback below.
            call.execute(new com.zhy.http.okhttp.callback.StringCallback() {
                // The counter lives in this one callback object, and retries pass the same object
                // back to call.execute, so it keeps counting across attempts; with maxRetries 3
                // the first two failures retry, the third reaches the else branch, giving three
                // attempts in all.
                private int retryCount = 0;

                @Override
                public void onError(okhttp3.Call httpCall, Exception e, int id) {
                    // Re-enqueue the same request until the retry limit is reached
                    if (++this.retryCount < AppConfig.maxRetries) {
                        call.execute(this);
                    } else {
                        String tag = HttpHelper.TAG;
                        String logMessage = "activationCode onResponse " + e.toString();
                        if (activationCallback != null) {
                            activationCallback.onError(e.toString());
                        }
                    }

                }

                @Override
                public void onResponse(String response, int id) {
                    String tag = HttpHelper.TAG;
                    String logMessage = "activationCode onResponse " + response;

                    try {
                        JSONObject jsonObject = (JSONObject) com.alibaba.fastjson.JSON.parse(response);
                        // fastjson's getIntValue gives 0 when "code" is missing, so only an
                        // explicit 200 counts as success; a non-200 reply lands here rather than
                        // in onError and is never retried.
                        if (jsonObject.getIntValue("code") == 200) {
                            activationCallback.onSuccess();
                        } else if (activationCallback != null) {
                            activationCallback.onError(jsonObject.getString("msg"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (activationCallback != null) {
                            activationCallback.onError(ex.toString());
                        }
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            if (activationCallback != null) {
                activationCallback.onError(ex.toString());
            }
        }

    }

    /**
     * Fetches a fixed URL with no custom timeouts and no retries, passing the raw body to the
     * caller untouched.
     */
    public static void fetchMicroAppInfo(final StringCallback callback) {
        try {
            com.zhy.http.okhttp.builder.GetBuilder builder = com.zhy.http.okhttp.OkHttpUtils.get();
            builder.url("http://microapp.example/MicroApp/");
            builder.build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
                @Override
                public void onError(okhttp3.Call httpCall, Exception e, int id) {
                    callback.onError(e.toString());
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        // An exception thrown by the caller's own onSuccess is caught here, so the
                        // same callback can receive onSuccess and then onError for one request.
                        callback.onSuccess(response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onError(ex.toString());
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onError(ex.toString());
        }

    }

    /**
     * Loads the VIP goods list; it sends no uid, so unlike the purchase calls it works without a
     * signed-in user.
     */
    public static void getGoodsList(GoodsListCallback callback) {
        try {
            String url = "http://pay." + AppConfig.domain + "/v2/api.php";
            HashMap<String, String> params = new HashMap<>();
            params.put("_ajax", "getAppConfig_goodsList");
            params.put("getType", "goodsList");
            params.put("tradeType", "vip");
            // This app value is sent by getPayList and createPayOrder as well, while the two
            // config loaders send a different one.
            params.put("app", "hkxz2");
            PostFormBuilder builder = com.zhy.http.okhttp.OkHttpUtils.post();
            builder.url(url);
            builder.params(params);
            RequestCall call = builder.build();
            call.connTimeOut(10000L);
            call.readTimeOut(10000L);
            call.writeTimeOut(10000L);
            // Retries follow the same rule as activateCode: onError reaches the caller only after
            // AppConfig.maxRetries failed attempts.
            call.execute(new com.zhy.http.okhttp.callback.StringCallback() {
                private int retryCount = 0;

                @Override
                public void onError(okhttp3.Call httpCall, Exception e, int id) {
                    if (++this.retryCount < AppConfig.maxRetries) {
                        call.execute(this);
                    } else if (callback != null) {
                        callback.onError(e.toString());
                    }

                }

                @Override
                public void onResponse(String response, int id) {
                    String tag = HttpHelper.TAG;
                    String logMessage = "getGoodsList:" + response;

                    try {
                        JSONObject jsonObject = (JSONObject) com.alibaba.fastjson.JSON.parse(response);
                        if (jsonObject.getIntValue("code") == 200) {
                            // A reply with code 200 but no "data" array makes getJSONArray return
                            // null, and the size() call below throws into the catch, which turns
                            // it into onError.
                            com.alibaba.fastjson.JSONArray array = jsonObject.getJSONArray("data");
                            Gson gson = new Gson();
                            List<CachedEntity> mCachedEntities = new ArrayList<>();

                            // An empty "data" array still succeeds and hands the caller an empty
                            // list.
                            for (int i = 0; i < array.size(); ++i) {
                                JSONObject obj = array.getJSONObject(i);
                                // Each fastjson element is written back to a JSON string so Gson
                                // can map it onto CachedEntity; fields the entity does not declare
                                // are dropped.
                                CachedEntity mCachedEntity = gson.fromJson(obj.toJSONString(), CachedEntity.class);
                                mCachedEntities.add(mCachedEntity);
                            }

                            if (callback != null) {
                                callback.onSuccess(mCachedEntities);
                            }
                        } else if (callback != null) {
                            callback.onError(jsonObject.getString("msg"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (callback != null) {
                            callback.onError(ex.toString());
                        }
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            if (callback != null) {
                callback.onError(ex.toString());
            }
        }

    }

    /**
     * Asks the pay server which payment methods are available for one goods entry for the
     * signed-in user.
     */
    public static void getPayList(CachedEntity entity, PayListCallback callback) {
        try {
            if (UserSession.getUserInfo() == null) {
                callback.onError("未登录");
                return;
            }
            String url = "http://pay." + AppConfig.domain + "/v2/api.php";
            HashMap<String, String> params = new HashMap<>();
            params.put("_ajax", "getAppConfig_payList");
            params.put("getType", "payList");
            params.put("tradeType", "vip");
            // The goods entry is identified to the server only by its name; a null entity throws
            // here and is reported through the outer catch as onError.
            params.put("tradeTitle", entity.getName());
            params.put("app", "hkxz2");
            params.put("uid", UserSession.getUserInfo().getUid());
            PostFormBuilder builder = com.zhy.http.okhttp.OkHttpUtils.post();
            builder.url(url);
            builder.params(params);
            RequestCall call = builder.build();
            call.connTimeOut(10000L);
            call.readTimeOut(10000L);
            call.writeTimeOut(10000L);
            call.execute(new com.zhy.http.okhttp.callback.StringCallback() {
                private int retryCount = 0;

                @Override
                public void onError(okhttp3.Call httpCall, Exception e, int id) {
                    if (++this.retryCount < AppConfig.maxRetries) {
                        call.execute(this);
                    } else if (callback != null) {
                        callback.onError(e.toString());
                    }

                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject jsonObject = (JSONObject) com.alibaba.fastjson.JSON.parse(response);
                        if (jsonObject.getIntValue("code") == 200) {
                            // In this reply, "data" is an object holding a "pay" array of payment
                            // methods and a single "goods" object shared by all of them.
                            JSONObject array = jsonObject.getJSONObject("data");
                            com.alibaba.fastjson.JSONArray array2 = array.getJSONArray("pay");
                            com.alibaba.fastjson.JSON obj2 = array.getJSONObject("goods");
                            Gson gson = new Gson();
                            List<PayMode> mPayModes = new ArrayList<>();

                            for (int i = 0; i < array2.size(); ++i) {
                                JSONObject obj = array2.getJSONObject(i);
                                PayMode mPayMode = gson.fromJson(obj.toJSONString(), PayMode.class);
                                // The shared goods object is parsed again on each pass, so each
                                // PayMode gets its own GoodsInfo; with two entries in "pay", the
                                // result has two PayModes carrying equal but separate GoodsInfo
                                // objects.
                                PayMode.GoodsInfo mGoodsInfo = gson.fromJson(obj2.toJSONString(), PayMode.GoodsInfo.class);
                                mPayMode.setGoods(mGoodsInfo);
                                mPayModes.add(mPayMode);
                            }

                            if (callback != null) {
                                callback.onSuccess(mPayModes);
                            }
                        } else if (callback != null) {
                            callback.onError(jsonObject.getString("msg"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (callback != null) {
                            callback.onError(ex.toString());
                        }
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            if (callback != null) {
                callback.onError(ex.toString());
            }
        }

    }

    /**
     * Creates a payment order for one goods entry and one payment method, sent as a JSON body
     * rather than a form.
     */
    public static void createPayOrder(final CachedEntity entity, final PayMode payMode, PayOrderCallback callback) {
        try {
            if (UserSession.getUserInfo() == null) {
                callback.onError("未登录");
                return;
            }
            String url = "http://pay." + AppConfig.domain + "/v2/";
            JSONObject obj = new JSONObject();
            obj.put("app", "hkxz2");
            obj.put("app_uid", UserSession.getUserInfo().getUid());
            obj.put("channel", payMode.getChannel());
            obj.put("platform", payMode.getPlatform());
            obj.put("tradeType", "vip");
            obj.put("tradeTitle", entity.getName());
            // tradeChannel is sent only when AppConfigManager reports a non-self channel;
            // otherwise the key is left out of the body entirely.
            if (!AppConfigManager.getInstance().isSelfChannel()) {
                obj.put("tradeChannel", AppConfigManager.getInstance().getChannel());
            }

            PostStringBuilder request = com.zhy.http.okhttp.OkHttpUtils.postString();
            request.url(url);
            request.content(obj.toJSONString());
            // The JSON media type is set explicitly so the server reads the body as JSON rather
            // than form data.
            request.mediaType(okhttp3.MediaType.parse("application/json; charset=utf-8"));
            RequestCall call = request.build();
            call.connTimeOut(10000L);
            call.readTimeOut(10000L);
            call.writeTimeOut(10000L);
            call.execute(new com.zhy.http.okhttp.callback.StringCallback() {
                private int retryCount = 0;

                @Override
                public void onError(okhttp3.Call httpCall, Exception e, int id) {
                    if (++this.retryCount < AppConfig.maxRetries) {
                        call.execute(this);
                    } else if (callback != null) {
                        callback.onError(e.toString());
                    }

                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject jsonObject = (JSONObject) com.alibaba.fastjson.JSON.parse(response);
                        if (jsonObject.getIntValue("code") == 200) {
                            if (callback != null) {
                                // On success, the entity and payMode from the call are handed back
                                // with the raw response string, so the caller can read order
                                // details from the body itself.
                                callback.onSuccess(entity, payMode, response);
                            }
                        } else if (callback != null) {
                            callback.onError(jsonObject.getString("msg"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (callback != null) {
                            callback.onError(ex.toString());
                        }
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            if (callback != null) {
                callback.onError(ex.toString());
            }
        }

    }

    /**
     * Loads the recommended-site list from a fixed URL with no retry; unlike the account calls,
     * the reply has no "code" check and only the "site" array is read.
     */
    public static void getRecommendSites(final SiteListCallback callback) {
        try {
            com.zhy.http.okhttp.builder.GetBuilder builder = com.zhy.http.okhttp.OkHttpUtils.get();
            builder.url("http://recommend.example/RecommendWebSite.php");
            builder.build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
                @Override
                public void onError(okhttp3.Call httpCall, Exception e, int id) {
                    callback.onError(e.toString());
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject jsonObject = (JSONObject) com.alibaba.fastjson.JSON.parse(response);
                        com.alibaba.fastjson.JSONArray array = jsonObject.getJSONArray("site");
                        List<WebSite> sites = new ArrayList<>();

                        for (int i = 0; i < array.size(); ++i) {
                            JSONObject obj = array.getJSONObject(i);
                            // Each WebSite is built from three fields; a missing field arrives as
                            // null instead of failing the whole list.
                            sites.add(new WebSite(obj.getString("icon"), obj.getString("name"), obj.getString("url")));
                        }

                        callback.onSuccess(sites);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onError(ex.toString());
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onError(ex.toString());
        }

    }

    /**
     * Loads trending search words from an external endpoint that asks for one batch; here success
     * is code 0, not 200.
     */
    public static void getSearchWords(final SearchWordsCallback callback) {
        try {
            com.zhy.http.okhttp.builder.GetBuilder builder = com.zhy.http.okhttp.OkHttpUtils.get();
            builder.url("https://api-shoulei-ssl.xunlei.com/resources/biz/searchwords?batch_amount=1");
            builder.build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
                @Override
                public void onError(okhttp3.Call httpCall, Exception e, int id) {
                    callback.onError(e.toString());
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject jsonObject = (JSONObject) com.alibaba.fastjson.JSON.parse(response);
                        if (jsonObject.getIntValue("code") == 0) {
                            JSONObject obj = jsonObject.getJSONObject("data");
                            com.alibaba.fastjson.JSONArray array = obj.getJSONArray("words");
                            List<String> words = new ArrayList<>();

                            for (int i = 0; i < array.size(); ++i) {
                                JSONObject word = array.getJSONObject(i);
                                // Only the "content" text of each word object is kept, in the
                                // order the server sends them.
                                words.add(word.getString("content"));
                            }

                            callback.onSuccess(words);
                        } else {
                            callback.onError(jsonObject.getString("msg"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onError(ex.toString());
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onError(ex.toString());
        }

    }

    /**
     * Trades a WeChat OAuth code for an access token and openid; the resulting pair is what
     * getUserInfo expects as input.
     */
    public static void getAccessToken(String code, final AccessTokenCallback callback) {
        try {
            // The app id and secret are read from GlobalState when the URL is built, so
            // wechatAppId must already hold the value loadWechatConfig fills in; code is appended
            // without encoding and must already be URL-safe.
            String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + GlobalState.wechatAppId + "&secret=" + GlobalState.wechatAppSecret + "&code=" + code + "&grant_type=authorization_code";
            com.zhy.http.okhttp.builder.GetBuilder builder = com.zhy.http.okhttp.OkHttpUtils.get();
            builder.url(url);
            RequestCall call = builder.build();
            call.connTimeOut(10000L);
            call.readTimeOut(10000L);
            call.writeTimeOut(10000L);
            call.execute(new com.zhy.http.okhttp.callback.StringCallback() {
                private int retryCount = 0;

                @Override
                public void onError(okhttp3.Call httpCall, Exception e, int id) {
                    if (++this.retryCount < AppConfig.maxRetries) {
                        call.execute(this);
                    } else {
                        callback.onError(e.toString());
                    }

                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject jsonObject = (JSONObject) com.alibaba.fastjson.JSON.parse(response);
                        // Success is judged only by a non-empty access_token, so an error body
                        // without one goes to onError even when it parses; openid is passed on as
                        // found and may be null.
                        if (TextUtils.isEmpty(jsonObject.getString("access_token"))) {
                            callback.onError("no access_token");
                        } else {
                            callback.onSuccess(jsonObject.getString("access_token"), jsonObject.getString("openid"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onError(ex.toString());
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onError(ex.toString());
        }

    }

    /**
     * Fetches the WeChat profile for a token and openid and passes back the raw JSON.
     */
    public static void getUserInfo(String accessToken, String openId, final UserInfoCallback callback) {
        try {
            String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
            com.zhy.http.okhttp.builder.GetBuilder builder = com.zhy.http.okhttp.OkHttpUtils.get();
            builder.url(url);
            RequestCall call = builder.build();
            call.connTimeOut(10000L);
            call.readTimeOut(10000L);
            call.writeTimeOut(10000L);
            call.execute(new com.zhy.http.okhttp.callback.StringCallback() {
                private int retryCount = 0;

                @Override
                public void onError(okhttp3.Call httpCall, Exception e, int id) {
                    if (++this.retryCount < AppConfig.maxRetries) {
                        call.execute(this);
                    } else {
                        callback.onError(e.toString());
                    }

                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        // A plain substring test stands in for parsing; any body containing
                        // "nickname" counts as a profile, and any other body is reported as an
                        // error.
                        if (response.contains("nickname")) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError("no nickname");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onError(ex.toString());
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onError(ex.toString());
        }

    }

    /**
     * Parses a login-style reply into UserInfo2 synchronously; it returns null when "code" is not
     * 200 or when any step throws, so callers must handle null.
     */
    public static UserInfo2 parseUserInfo(String response) {
        try {
            JSONObject jsonObject = (JSONObject) com.alibaba.fastjson.JSON.parse(response);
            if (jsonObject.getIntValue("code") == 200) {
                JSONObject user = jsonObject.getJSONObject("user");
                UserInfo2 userInfo = new UserInfo2();
                userInfo.setUid(user.getString("uid"));
                // getBooleanValue gives false for a missing or null flag, so absent binding fields
                // read as not bound.
                userInfo.setBindingQq(user.getBooleanValue("bindingQQ"));
                userInfo.setBindingWechat(user.getBooleanValue("bindingWechat"));
                userInfo.setQqName(user.getString("qqName"));
                userInfo.setWechatName(user.getString("wechatName"));
                userInfo.setSession(user.getString("session"));
                // "vip" is read from the top level of the reply, beside "user", not nested inside
                // it; if it is missing, the next line throws and the method returns null.
                JSONObject vip = jsonObject.getJSONObject("vip");
                VipInfo vipInfo = new VipInfo();
                vipInfo.setVipType(vip.getIntValue("vipType"));
                vipInfo.setVipName(vip.getString("vipName"));
                vipInfo.setVipEndDate(vip.getString("vipEndDate"));
                // vipEndTime becomes 0 when absent, because getLongValue returns a primitive.
                vipInfo.setVipEndTime(vip.getLongValue("vipEndTime"));
                userInfo.setVipInfo(vipInfo);
                return userInfo;
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches Alipay settings in the background with no callback; once the reply is accepted it
     * fills GlobalState and initialises AlipaySdk, and every failure is only printed.
     */
    public static void loadAlipayConfig() {
        try {
            String url = "http://pay." + AppConfig.domain + "/v2/api.php";
            HashMap<String, String> params = new HashMap<>();
            params.put("_ajax", "getPayConfig-java");
            params.put("app", "hkxz");
            params.put("channel", "alipay");
            params.put("platform", "alipay");
            PostFormBuilder builder = com.zhy.http.okhttp.OkHttpUtils.post();
            builder.url(url);
            builder.params(params);
            RequestCall call = builder.build();
            call.connTimeOut(10000L);
            call.readTimeOut(10000L);
            call.writeTimeOut(10000L);
            call.execute(new com.zhy.http.okhttp.callback.StringCallback() {
                private int retryCount = 0;

                @Override
                public void onError(okhttp3.Call httpCall, Exception e, int id) {
                    // When the last retry fails there is nothing to report to, so the config
                    // simply stays as it was.
                    if (++this.retryCount < AppConfig.maxRetries) {
                        call.execute(this);
                    }

                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        // The config arrives encrypted; a plain JSON body is ignored
                        if (!response.contains("{")) {
                            // The decrypted text is parsed with the same code-200 check as the
                            // other endpoints.
                            response = CryptoUtils.decrypt(response);
                            JSONObject jsonObject = (JSONObject) com.alibaba.fastjson.JSON.parse(response);
                            if (jsonObject.getIntValue("code") == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // GlobalState is written before AlipaySdk.init, so anything
                                // reading GlobalState afterwards sees the values the SDK was
                                // given.
                                GlobalState.alipayAppId = data.getString("appid");
                                GlobalState.alipayPrivateKey = data.getString("privateKey");
                                GlobalState.alipayNotifyUrl = data.getString("notifyUrl");
                                AlipaySdk.init("", "", GlobalState.alipayAppId, GlobalState.alipayPrivateKey, GlobalState.alipayNotifyUrl);
                                String tag = HttpHelper.TAG;
                            } else {
                                String tag = HttpHelper.TAG;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Same flow as loadAlipayConfig for WeChat settings, but it only stores the values in
     * GlobalState and initialises no SDK.
     */
    public static void loadWechatConfig() {
        try {
            String url = "http://pay." + AppConfig.domain + "/v2/api.php";
            HashMap<String, String> params = new HashMap<>();
            params.put("_ajax", "getPayConfig-java");
            params.put("app", "hkxz");
            params.put("channel", "wechat");
            params.put("platform", "wechat");
            PostFormBuilder builder = com.zhy.http.okhttp.OkHttpUtils.post();
            builder.url(url);
            builder.params(params);
            RequestCall call = builder.build();
            call.connTimeOut(10000L);
            call.readTimeOut(10000L);
            call.writeTimeOut(10000L);
            call.execute(new com.zhy.http.okhttp.callback.StringCallback() {
                private int retryCount = 0;

                @Override
                public void onError(okhttp3.Call httpCall, Exception e, int id) {
                    if (++this.retryCount < AppConfig.maxRetries) {
                        call.execute(this);
                    }

                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        // The config arrives encrypted; a plain JSON body is ignored
                        if (!response.contains("{")) {
                            response = CryptoUtils.decrypt(response);
                            JSONObject jsonObject = (JSONObject) com.alibaba.fastjson.JSON.parse(response);
                            if (jsonObject.getIntValue("code") == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // The key names in this reply differ from the Alipay one ("appID"
                                // here, "appid" there), so the two parsers cannot be merged
                                // without keeping both spellings.
                                GlobalState.wechatAppId = data.getString("appID");
                                GlobalState.wechatPayKey = data.getString("key");
                                GlobalState.wechatMchId = data.getString("mch");
                                GlobalState.wechatNotifyUrl = data.getString("notifyUrl");
                                String tag = HttpHelper.TAG;
                            } else {
                                String tag = HttpHelper.TAG;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Signs in with a QQ or WeChat identity; on success it updates the session's VIP flag and
     * hands the parsed user to the caller.
     */
    public static void login(int loginMode, String openId, String nickName, LoginCallback callback) {
        try {
            String url = "http://sausage." + AppConfig.domain + "/hulk/";
            HashMap params = new HashMap<>();
            // The login mode selects both the loginType value and the names of the id and nickname
            // fields.
            if (loginMode == UserSession.loginModeQq) {
                params.put("_ajax", "login");
                params.put("loginType", "qq");
                params.put("qqid", openId);
                params.put("qqName", nickName);
            } else {
                if (loginMode != UserSession.loginModeWechat) {
                    // Any mode other than QQ or WeChat returns here without sending a request or
                    // calling the callback, so the caller hears nothing back.
                    return;
                }

                params.put("_ajax", "login");
                params.put("loginType", "wechat");
                params.put("wechatid", openId);
                params.put("wechatName", nickName);
            }

            String logMessage = "Login param " + params;
            PostFormBuilder builder = com.zhy.http.okhttp.OkHttpUtils.post();
            builder.url(url);
            // params is a raw HashMap, so the compiler does not check that the values are strings.
            builder.params(params);
            RequestCall call = builder.build();
            call.connTimeOut(10000L);
            call.readTimeOut(10000L);
            call.writeTimeOut(10000L);
            call.execute(new com.zhy.http.okhttp.callback.StringCallback() {
                private int retryCount = 0;

                @Override
                public void onError(okhttp3.Call httpCall, Exception e, int id) {
                    if (++this.retryCount < AppConfig.maxRetries) {
                        call.execute(this);
                    } else {
                        String tag = HttpHelper.TAG;
                        String errorMessage = "Login onResponse " + e.toString();
                        if (callback != null) {
                            callback.onError(e.toString());
                        }
                    }

                }

                @Override
                public void onResponse(String response, int id) {
                    String tag = HttpHelper.TAG;
                    String responseMessage = "Login onResponse " + response;

                    try {
                        JSONObject jsonObject = (JSONObject) com.alibaba.fastjson.JSON.parse(response);
                        if (jsonObject.getIntValue("code") == 200) {
                            // The body is parsed a second time inside parseUserInfo; if "user" or
                            // "vip" is missing, that returns null, the next line throws, and the
                            // catch reports onError.
                            UserInfo2 userInfo = parseUserInfo(response);
                            // The session's VIP flag is updated before the caller's onSuccess
                            // runs, so code inside the callback already sees the new status.
                            UserSession.setVip(userInfo.getVipInfo().isVip());
                            if (callback != null) {
                                callback.onSuccess(userInfo);
                            }
                        } else if (callback != null) {
                            callback.onError(jsonObject.getString("msg"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (callback != null) {
                            callback.onError(ex.toString());
                        }
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            if (callback != null) {
                callback.onError(ex.toString());
            }
        }

    }

    /**
     * Mirrors login with the unregister action: same mode branching and the same silent return for
     * an unknown mode, but the session is left untouched on success.
     */
    public static void unregister(int loginMode, String openId, String nickName, UnregisterCallback callback) {
        try {
            String url = "http://sausage." + AppConfig.domain + "/hulk/";
            HashMap params = new HashMap<>();
            if (loginMode == UserSession.loginModeQq) {
                params.put("_ajax", "unreg");
                params.put("loginType", "qq");
                params.put("qqid", openId);
                params.put("qqName", nickName);
            } else {
                if (loginMode != UserSession.loginModeWechat) {
                    return;
                }

                params.put("_ajax", "unreg");
                params.put("loginType", "wechat");
                params.put("wechatid", openId);
                params.put("wechatName", nickName);
            }

            String logMessage = "unRegister param " + params;
            PostFormBuilder builder = com.zhy.http.okhttp.OkHttpUtils.post();
            builder.url(url);
            builder.params(params);
            RequestCall call = builder.build();
            call.connTimeOut(10000L);
            call.readTimeOut(10000L);
            call.writeTimeOut(10000L);
            call.execute(new com.zhy.http.okhttp.callback.StringCallback() {
                private int retryCount = 0;

                @Override
                public void onError(okhttp3.Call httpCall, Exception e, int id) {
                    // Transport failures retry under the same AppConfig.maxRetries rule, and only
                    // the last one reaches the caller.
                    if (++this.retryCount < AppConfig.maxRetries) {
                        call.execute(this);
                    } else {
                        String tag = HttpHelper.TAG;
                        String errorMessage = "unRegister onResponse " + e.toString();
                        if (callback != null) {
                            callback.onError(e.toString());
                        }
                    }

                }

                @Override
                public void onResponse(String response, int id) {
                    String tag = HttpHelper.TAG;
                    String responseMessage = "unRegister onResponse " + response;

                    try {
                        JSONObject jsonObject = (JSONObject) com.alibaba.fastjson.JSON.parse(response);
                        // Only code 200 leads to onSuccess; any other code passes the server's
                        // "msg" to onError.
                        if (jsonObject.getIntValue("code") == 200) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else if (callback != null) {
                            callback.onError(jsonObject.getString("msg"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (callback != null) {
                            callback.onError(ex.toString());
                        }
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            if (callback != null) {
                callback.onError(ex.toString());
            }
        }

    }

    /**
     * Unregisters whoever is signed in, taking the mode, openId and nickname from UserSession
     * instead of from the caller.
     */
    public static void unregisterCurrent(UnregisterCallback callback) {
        // openId stays empty for an unknown mode, but unregister then returns before using it, so
        // no request goes out and the callback is never called.
        String openId = "";
        if (UserSession.getLoginMode() == UserSession.loginModeQq) {
            openId = UserSession.getQqOpenId();
        } else if (UserSession.getLoginMode() == UserSession.loginModeWechat) {
            openId = UserSession.getWechatOpenId();
        }

        String nickName = UserSession.getNickName();
        unregister(UserSession.getLoginMode(), openId, nickName, callback);
    }

    /**
     * Receives the goods list from getGoodsList, or the error text when the request fails.
     */
    public interface GoodsListCallback {
        void onSuccess(List<CachedEntity> goods);

        void onError(String message);
    }

    /**
     * Receives the entity and payment method that were passed to createPayOrder, together with the
     * raw order response.
     */
    public interface PayOrderCallback {
        void onSuccess(CachedEntity entity, PayMode payMode, String response);

        void onError(String message);
    }

    /**
     * Receives one PayMode per entry in the reply's "pay" array, each with its goods details
     * attached.
     */
    public interface PayListCallback {
        void onSuccess(List<PayMode> payModes);

        void onError(String message);
    }

    /**
     * Receives the recommended sites in server order, or the error text.
     */
    public interface SiteListCallback {
        void onError(String message);

        void onSuccess(List<WebSite> sites);
    }

    /**
     * Receives the search-word strings, or the error text.
     */
    public interface SearchWordsCallback {
        void onError(String message);

        void onSuccess(List<String> words);
    }

    /**
     * Reports the result of unregister and unregisterCurrent.
     */
    public interface UnregisterCallback {
        void onSuccess();

        void onError(String message);
    }

    /**
     * Receives the user parsed by parseUserInfo after a successful login.
     */
    public interface LoginCallback {
        void onSuccess(UserInfo2 userInfo);

        void onError(String message);
    }

    /**
     * Reports the result of activateCode; the error text is the server's "msg" or an exception
     * message.
     */
    public interface ActivationCallback {
        void onSuccess();

        void onError(String message);
    }

    /**
     * Receives the raw WeChat profile JSON that getUserInfo accepted.
     */
    public interface UserInfoCallback {
        void onError(String message);

        void onSuccess(String response);
    }

    /**
     * This nested StringCallback has the same simple name as the okhttp-utils class, which is why
     * that library type is always written out with its full package in this file.
     */
    public interface StringCallback {
        void onError(String message);

        void onSuccess(String response);
    }

    /**
     * Receives the access token and openid from getAccessToken, in the order getUserInfo takes
     * them.
     */
    public interface AccessTokenCallback {
        void onError(String message);

        void onSuccess(String accessToken, String openId);
    }
}
