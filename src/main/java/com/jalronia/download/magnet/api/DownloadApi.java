/*
 * Issues the HTTP calls for magnet parsing, file-URL lookup and host-list loading through
 * OkHttpUtils, signing the first two with buildHeaders. File-URL replies pass through
 * handleParseResponse and then disposeUrl. disposeUrl probes links containing xunlei on a
 * background thread and, when a probe fails, lets tryHosts swap the host for one from hostList.
 * hostList is shared state filled by loadHosts. Until loadHosts succeeds the list is empty and the
 * original URL is returned. File-URL requests are tagged with the hash so cancelRequest can drop
 * them.
 */
package com.jalronia.download.magnet.api;

import android.text.TextUtils;

import com.e4a.runtime.android.E4Aapplication;
import com.jalronia.download.api.CloudApi;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.magnet.api.callback.DownloadCallback;
import com.jalronia.download.magnet.api.callback.MagnetCallback;
import com.jalronia.download.magnet.util.VipUtils;
import com.jalronia.download.manager.UpdateChecker;
import com.jalronia.download.pay.wechat.Md5Utils;
import com.jalronia.download.api.CloudApi.ResultCallback;
import com.jalronia.download.result.ResultUtils;
import com.jalronia.download.util.StringUtils;
import com.jalronia.download.util.ThreadUtils;

import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadApi {

    private static String TAG = "i";

    // 应用信息
    public static String APP_NAME = "hulk";

    /**
     * volatile so that a list replaced by loadHosts is seen by the disposeUrl worker threads. The
     * list is only ever swapped whole, never edited in place.
     */
    private static volatile List<String> hostList = new ArrayList<>();

    /**
     * Cancels every OkHttpUtils call whose tag equals the argument. The file-URL requests use the
     * hash as their tag, so callers pass the hash here.
     */
    public static void cancelRequest(String url) {
        OkHttpUtils.getInstance().cancelTag(url);
    }

    /**
     * String.valueOf turns null into the text "null", so a null value is sent as that word rather
     * than failing. If UTF-8 encoding were unavailable, the raw text would be returned unencoded.
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Maps the server reply to one DownloadCallback outcome: code 200 hands data.url to
     * disposeUrl, 888 calls onLimitReached, and anything else reports msg. getIntValue yields 0
     * for a missing code, which falls into the onFail branch. A 200 reply without data throws and
     * is reported through onFail. Unlike disposeUrl, these callbacks are invoked directly rather
     * than posted through ThreadUtils.runOnUi.
     */
    public static void handleParseResponse(String response, DownloadCallback callback) {
        try {
            JSONObject object = (JSONObject) com.alibaba.fastjson.JSON.parse(response);
            int code = object.getIntValue("code");
            if (code == 200) {
                JSONObject data = object.getJSONObject("data");
                String url = data.getString("url");
                disposeUrl(url, callback);
            } else if (code == 888) {
                callback.onLimitReached();
            } else {
                callback.onFail(object.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(e.toString());
        }
    }

    /**
     * 作用：统一对解析get到的url进行处理
     */
    public static void disposeUrl(String url, DownloadCallback callback) {
        // 在独立线程中检测链接可用性
        new Thread(() -> {
            // The work runs off the calling thread because isConnectable and tryHosts make
            // blocking HTTP requests. Each result is posted back with ThreadUtils.runOnUi, and a
            // null callback simply drops it.
            try {
                String logUrl = "disposeUrl url:" + url;
                if (TextUtils.isEmpty(url)) {
                    if (callback != null) {
                        ThreadUtils.runOnUi(
                                () -> callback.onFail("url is null"));
                    }
                    return;
                }
                // Only links containing xunlei get the reachability check and host fallback. Any
                // other non-empty URL is handed back at once.
                if (url.contains("xunlei")) {
                    String before = StringUtils.substringBetween(url,
                            "http://", "/download");
                    String after = StringUtils.substringBetween(url + "|",
                            "/download", "|");
                    String logB = "disposeUrl before:" + before;
                    String logA = "disposeUrl after:" + after;
                    if (isConnectable(url)) {
                        if (callback != null) {
                            ThreadUtils.runOnUi(
                                    () -> callback.onUrlReady(url));
                        }
                    } else {
                        // [before] is a literal placeholder that tryHosts replaces with each
                        // backup host in turn, on this same worker thread.
                        String template = "http://[before]/download" + after;
                        tryHosts(url, template, callback);
                    }
                } else {
                    if (callback != null) {
                        ThreadUtils.runOnUi(
                                () -> callback.onUrlReady(url));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    ThreadUtils.runOnUi(
                            () -> callback.onFail(e.toString()));
                }
            }
        }).start();
    }

    /**
     * 作用：请求文件资源url
     */
    public static void requestFileUrl(String hash, String index, DownloadCallback callback) {
        String logMsg = "getDownUrl:" + hash + "," + index;
        // 这里将hash和index作为参数传递
        String url = "http://parse.example/index.php?r=magnet/file2Url&hash=" + encodeParam(hash) + "&index=" + encodeParam(index);
        // Tagged with the hash so cancelRequest(hash) can abort it, and signed over hash then
        // index. Each timeout is 60,000 ms.
        OkHttpUtils.get()
                .tag(hash)
                .url(url)
                .headers(buildHeaders(hash, index))
                .build()
                .connTimeOut(60 * 1000)
                .readTimeOut(60 * 1000)
                .writeTimeOut(60 * 1000)
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        String logMsg = TAG + "getDownUrl onError" + e;
                        if (callback != null) {
                            // Transport failures go to onError, while server-side refusals arrive
                            // as onFail or onLimitReached through handleParseResponse.
                            callback.onError(e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        String logMsg = TAG + "getDownUrl onResponse" + response;
                        handleParseResponse(response, callback);
                    }
                });
    }

    /**
     * 作用：通过xl接口请求文件资源url
     */
    public static void requestXlFileUrl(String hash, String index, DownloadCallback callback) {
        String logMsg = "getDownUrl2:" + hash + "," + index;
        // 这里将hash和index作为参数传递
        String url = "http://parse.example/index.php?r=xl/file2Url&hash=" + encodeParam(hash) + "&index=" + encodeParam(index);
        // Same flow as requestFileUrl except for the xl route in the query.
        OkHttpUtils.get()
                .tag(hash)
                .url(url)
                .headers(buildHeaders(hash, index))
                .build()
                .connTimeOut(60 * 1000)
                .readTimeOut(60 * 1000)
                .writeTimeOut(60 * 1000)
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        String logMsg = TAG + "getDownUrl2 onError" + e;
                        if (callback != null) {
                            callback.onError(e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        String logMsg = TAG + "getDownUrl2 onResponse" + response;
                        handleParseResponse(response, callback);
                    }
                });
    }

    /**
     * 获取请求所需的请求头参数
     */
    public static HashMap<String, String> buildHeaders(String... args) {
        // Six header values pass through e.g.a.a.c().a().b, while time is sent as plain text. The
        // sign text is uid, time, APP_NAME, appCode, appVersion, guid and vipType joined in that
        // order, followed by each extra argument. That text is MD5-hashed and passed through the
        // same call. Example: uid 42, time T, appCode 12, appVersion 1.2, guid g, vipType 1 and
        // args h and 0 give 42Thulk121.2g1h0 before hashing.
        HashMap<String, String> headers = new HashMap<>();
        int vipType = VipUtils.getVipType();
        String logMsg = "getHeaders vipType " + vipType;
        String uid = "";
        // A logged-out user contributes an empty uid to both the header and the sign text.
        if (UserSession.isLoggedIn()) {
            uid = UserSession.getUserInfo().getUid();
        }
        String guid = CloudApi.getGuid();
        int appCode = UpdateChecker.getVersionCode(E4Aapplication.getAppContext());
        String appVersion = UpdateChecker.getVersionName(E4Aapplication.getAppContext());
        // Seconds since the epoch, taken as the first ten digits of the millisecond clock, which
        // holds while that clock has thirteen digits.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        String logTime = "getHeaders time " + time;
        headers.put("vt", e.g.a.a.c().a().b("" + vipType));
        headers.put("guid", e.g.a.a.c().a().b(guid));
        headers.put("uid", e.g.a.a.c().a().b(uid));
        headers.put("appCode", e.g.a.a.c().a().b("" + appCode));
        headers.put("appVersion", e.g.a.a.c().a().b(appVersion));
        headers.put("app", e.g.a.a.c().a().b(APP_NAME));
        headers.put("time", time);
        // 签名原文：固定参数 + 附加参数
        String sign = uid + time + APP_NAME + appCode + appVersion + guid + vipType;
        // Callers pass the request's own parameters here, the hash or the hash and index, so the
        // sign changes with them.
        for (int i = 0; i < args.length; i++) {
            sign += args[i];
        }
        String logSign = "getHeaders sign " + sign;
        // The digest is taken over the bytes of the text in the platform default charset.
        sign = Md5Utils.md5(sign.getBytes());
        String logSign2 = "getHeaders sign md5 " + sign;
        sign = e.g.a.a.c().a().b(sign);
        String logSign3 = "getHeaders sign encrypt " + sign;
        headers.put("sign", sign);
        return headers;
    }

    /**
     * 作用：获取bt缓存源域名列表
     */
    public static void loadHosts(ResultCallback<Void> callback) {
        // Neither signed nor tagged, so cancelRequest cannot stop it.
        OkHttpUtils.get()
                .url("http://hosts.example/xlhost.php")
                .build()
                .connTimeOut(60 * 1000)
                .readTimeOut(60 * 1000)
                .writeTimeOut(60 * 1000)
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        ResultUtils.notifyError(callback, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = com.alibaba.fastjson.JSON.parseObject(response);
                            com.alibaba.fastjson.JSONArray data = object.getJSONArray("data");
                            List<String> newHosts = new ArrayList<>();
                            for (int i = 0; i < data.size(); i++) {
                                newHosts.add(data.getString(i));
                            }
                            // Filling a new list and assigning it once means a tryHosts loop
                            // already running keeps iterating the old list undisturbed. A reply
                            // without a data array throws before this line, leaving the previous
                            // hosts in place.
                            hostList = newHosts;
                            ResultUtils.notifySuccess(callback, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ResultUtils.notifyError(callback, e);
                        }
                    }
                });
    }

    /**
     * Makes a blocking GET, so Android requires it to run off the main thread. Only 403 and 404
     * count as unreachable. Any other status, including 5xx, counts as connectable, while an
     * IOException returns false. try-with-resources closes the response without reading the body.
     */
    public static boolean isConnectable(String url) {
        String logMsg = "isConnect url:" + url;
        try (okhttp3.Response response = OkHttpUtils.get()
                .url(url)
                .build()
                .execute()) {
            int code = response.code();
            if (code == 403 || code == 404) {
                return false;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 作用：解析磁链资源
     */
    public static void parseMagnet(String hash, MagnetCallback callback) {
        String logMsg = "parseMagnet:" + hash;
        // Signed over the hash alone and not tagged, so cancelRequest does not affect it. The raw
        // body goes to onSuccess unparsed, leaving interpretation to the caller.
        String url = "http://parse.example/index.php?r=magnet/magnet2List&hash=" + encodeParam(hash);
        OkHttpUtils.get()
                .url(url)
                .headers(buildHeaders(hash))
                .build()
                .connTimeOut(60 * 1000)
                .readTimeOut(60 * 1000)
                .writeTimeOut(60 * 1000)
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        String logMsg = TAG + "parseMagnet onError" + e;
                        if (callback != null) {
                            callback.onError(e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        String logMsg = TAG + "parseMagnet onResponse" + response;
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                });
    }

    /**
     * 依次用备用域名替换模板中的[before]，回调第一个可连接的地址，都不可用时回调原地址
     */
    public static void tryHosts(String url, String template, DownloadCallback callback) {
        // Probes hosts in list order, one blocking request each, so the worst case is one request
        // per host. Example: with hosts a and b, where a is unreachable, the template filled with
        // b is returned. An empty list skips the loop and returns the original url.
        if (hostList == null) {
            if (callback != null) {
                ThreadUtils.runOnUi(
                        () -> callback.onUrlReady(url));
            }
            return;
        }
        for (String host : hostList) {
            String testUrl = template.replace("[before]", host);
            if (isConnectable(testUrl)) {
                if (callback != null) {
                    ThreadUtils.runOnUi(
                            () -> callback.onUrlReady(testUrl));
                }
                return;
            }
        }
        if (callback != null) {
            ThreadUtils.runOnUi(
                    () -> callback.onUrlReady(url));
        }
    }

}
