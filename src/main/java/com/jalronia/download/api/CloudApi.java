/*
 * Talks to a remote download service over HTTP for the three sources in SourceType: it turns a
 * hash or magnet into a file list, then turns one chosen file into a DownloadLink. Each request
 * combines a JSON of its own parameters with the shared JSON from buildBaseParams, encrypts both
 * with AesUtils, encodes them with Encryptor and posts them form-encoded through OkHttpUtils. File
 * lists come back asynchronously as TaskInfo events on the default EventBus. Download links, the
 * download count and their errors go to a caller-supplied callback. init should run first so that
 * syncServerTime can set timeOffset, which getServerTime adds to every timestamp sent; the cached
 * guid and pendingKey are further static state shared by all requests.
 */
package com.jalronia.download.api;

import android.Manifest;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.e4a.runtime.android.E4Aapplication;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.event.TaskInfo;
import com.jalronia.download.manager.UpdateChecker;
import com.jalronia.download.magnet.util.VipUtils;
import com.jalronia.download.util.AesUtils;
import com.jalronia.download.util.StringUtils;
import com.xieqing.yfoo.advertising.util.Encryptor;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * All members are static, so the time offset, device id and pending tag are shared by every caller
 * in the process.
 */
public class CloudApi {

    static {
        new ArrayList<String>();
    }

    private static String logTag="s0";

    /**
     * Cancels only requests tagged with the key stored by the most recent getDownUrl call of any
     * helper, so a request started earlier under a different key keeps running. getHashList and
     * getDownCount requests carry no tag and are never cancelled here.
     */
    public static void cancelPending() {
        OkHttpUtils.getInstance().cancelTag(pendingKey);
    }

    /**
     * Base of the three per-source results. Each subclass adds lists that line up with titles by
     * position, so index i in every list describes the same file.
     */
    public static class SearchResultBase {
        private List<String> titles;
        public List<String> getTitles() {
            return titles;
        }

        public SearchResultBase(boolean success, int count) {
        }

        public void setTitles(List<String> titles) {
            this.titles = titles;
        }
    }

    /**
     * Result of ShuangXiHelper.getHashList; the sha and size at position i are what
     * ShuangXiHelper.getDownUrl needs for that file.
     */
    public static class ShuangXiResult extends SearchResultBase {

        private List<String> sizes;
        private List<String> shas;

        public ShuangXiResult(boolean success, int count) {
            super(success, count);
        }

        public List<String> getSizes() {
            return sizes;
        }

        public List<String> getShas() {
            return shas;
        }

        public void setSizes(List<String> sizes) {
            this.sizes = sizes;
        }

        public void setShas(List<String> shas) {
            this.shas = shas;
        }
    }

    /**
     * Result of QianPengHelper.getHashList; the title, size and index at position i, plus the
     * original magnet, are the arguments of QianPengHelper.getDownUrl.
     */
    public static class QianPengResult extends SearchResultBase {

        private List<String> sizes;
        private List<String> indexes;

        public QianPengResult(boolean success, int count) {
            super(success, count);
        }

        public List<String> getSizes() {
            return sizes;
        }

        public List<String> getIndexes() {
            return indexes;
        }

        public void setSizes(List<String> sizes) {
            this.sizes = sizes;
        }

        public void setIndexes(List<String> indexes) {
            this.indexes = indexes;
        }
    }

    /**
     * Result of YouYouHelper.getHashList; the sha and index at position i, plus the searched hash,
     * are the arguments of YouYouHelper.getDownUrl.
     */
    public static class YouYouResult extends SearchResultBase {
        private List<String> shas;
        private List<String> indexes;
        public YouYouResult(boolean success, int count) {
            super(success, count);
        }

        public List<String> getIndexes() {
            return indexes;
        }

        public List<String> getShas() {
            return shas;
        }

        public void setIndexes(List<String> indexes) {
            this.indexes = indexes;
        }

        public void setShas(List<String> shas) {
            this.shas = shas;
        }
    }


    /**
     * Cached device id, empty until getGuid reads or creates it; once set, getGuid returns it
     * without touching storage.
     */
    private static String guid = "";
    /**
     * Tag of the newest getDownUrl request. Every helper's getDownUrl overwrites it before
     * sending, and cancelPending reads it.
     */
    private static String pendingKey="";

    /**
     * Placed in the request URL of the YouYou, ShuangXi and download-count calls, and sent as
     * "app" inside the QianPeng parameter JSON.
     */
    private static String appId="hulk";

    /**
     * Set to true only when syncServerTime gets a valid reply, and never reset afterwards.
     */
    private static boolean ready = false;
    private static long serverTime = 0;
    /**
     * Server seconds minus local seconds from the last successful sync. A value of 0 means either
     * no sync has happened yet or the clocks agree; in both cases getServerTime returns plain
     * local time.
     */
    private static long timeOffset = 0;

    /**
     * Builds the user, version and device JSON that every request sends as baseSign. It is rebuilt
     * on each call rather than cached, so it holds whatever the session and version report at that
     * moment.
     */
    private static String buildBaseParams() {
        JSONObject baseParams = new JSONObject();
        baseParams.put("u_id", UserSession.getUserInfo().getUid());
        baseParams.put("u_ame", UserSession.getDisplayName(false));
        baseParams.put("u_vipType", VipUtils.getVipType());
        baseParams.put("u_vipName", UserSession.getUserInfo().getVipInfo().getVipName());
        baseParams.put("app_code", UpdateChecker.getVersionCode(E4Aapplication.getAppContext()));
        baseParams.put("app_name", UpdateChecker.getVersionName(E4Aapplication.getAppContext()));
        baseParams.put("app_main", "mainActivity");
        // The same guid fills both app_guid and app_imei; without storage permission both carry
        // the text "null".
        baseParams.put("app_guid", getGuid());
        baseParams.put("app_imei", getGuid());
        // Seconds, adjusted by timeOffset, so the server can compare this value with its own
        // clock.
        baseParams.put("time", getServerTime());
        return baseParams.toJSONString();
    }

    /**
     * Returns true only for a non-empty string made wholly of digits: "" gives false, "12a" gives
     * false and "0123" gives true.
     */
    private static boolean isDigits(String str) {
        if (str.equals("")) {
            return false;
        } else {
            for (int i = 0; i < str.length(); i++) {
                if (!Character.isDigit(str.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取云端服务器时间戳
     */
    private static void syncServerTime() {
        // The reply body is accepted only when it is exactly ten digits, a seconds timestamp. Any
        // other body, or a network error, leaves ready false and timeOffset unchanged.
        String url = "http://api." + AppConfig.domain + "/time.php";
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            // Errors are ignored, so getServerTime keeps using the local clock plus any earlier
            // offset.
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                if (isDigits(response) && response.length() == 10) {
                    serverTime = Long.valueOf(response);
                    // Keeping the first ten digits of the 13-digit millisecond clock gives whole
                    // seconds. If the server's reply is 30 above the local second count,
                    // timeOffset becomes 30 and every later getServerTime adds 30; a server 5
                    // seconds behind gives -5.
                    long localTime = Long.valueOf(String.valueOf(System.currentTimeMillis()).substring(0, 10));
                    timeOffset = serverTime - localTime;
                    ready = true;
                }
            }
        });
    }

    /**
     * Local seconds from the first ten digits of currentTimeMillis, with no server offset applied.
     */
    public static long getLocalTime() {
        long localTime = Long.valueOf(String.valueOf(System.currentTimeMillis()).substring(0, 10));
        return localTime;
    }

    /**
     * Each branch yields localTime + timeOffset; the zero case simply adds nothing. With
     * timeOffset -5 and a local second count N, the result is N - 5.
     */
    public static long getServerTime() {
        long localTime = Long.valueOf(String.valueOf(System.currentTimeMillis()).substring(0, 10));
        if (timeOffset == 0) {
            return localTime;
        } else if (timeOffset > 0) {
            return localTime + timeOffset;
        } else {
            if (timeOffset < 0) {
                return localTime + timeOffset;
            }
        }
        return localTime;
    }

    /**
     * 获取应用guid
     *
     * @return guid
     */
    public static String getGuid() {
        String guidTXTPath = AppConfig.dataDir + "tencent/GUID.txt";
        // Once guid is non-empty it is returned directly, and the permission check and file access
        // are skipped.
        if (TextUtils.isEmpty(guid)) {
            // Without both storage permissions this returns the literal "null" and leaves guid
            // empty, so a later call made after permission is granted still reads or creates the
            // file.
            if (!AndPermission.hasPermissions(E4Aapplication.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return "null";
            } else {
                if (FileUtils.isFileExists(new File(guidTXTPath))) {
                    // The file's contents are used as they are, so the same id is sent across app
                    // restarts for as long as the file stays.
                    guid = FileIOUtils.readFile2String(guidTXTPath);
                } else {
                    // guid is assigned before the write. If the write fails, this call returns
                    // "null", but the next call returns the cached UUID without retrying the
                    // write.
                    guid = UUID.randomUUID().toString();
                    boolean success = FileIOUtils.writeFileFromString(AppConfig.dataDir + "tencent/GUID.txt", guid);
                    if (!success) {
                        return "null";
                    }
                }
                return guid;
            }
        } else {
            return guid;
        }
    }

    /**
     * Only starts the asynchronous time sync and returns before the reply. Requests made right
     * after init may still carry unsynced local time; isReady reports when the sync has succeeded.
     */
    public static void init() {
        syncServerTime();
    }

    public static boolean isReady() {
        return ready;
    }

    public static class YouYouHelper {
        /**
         * Sends the hash both as a plain form field and inside the encrypted check JSON together
         * with the server time. The result is delivered as a TaskInfo event tagged
         * SourceType.YouYou, not returned, so callers must subscribe on EventBus to receive it.
         */
        public static void getHashList(String hash) {
            try {
                JSONObject params = new JSONObject();
                params.put("hash", hash);
                params.put("time", getServerTime());

                String check = "check=" + Encryptor.encode(AesUtils.encrypt(params.toJSONString()));
                String baseSign = "baseSign=" + Encryptor.encode(AesUtils.encrypt(buildBaseParams()));
                String url = "http://bt." + AppConfig.domain + "/api/youyou_v2/api_" + appId + ".php?_ajax=getHash";
                String reqParams = "hash=" + hash + "&" + check + "&" + baseSign;

                // The three 20000 ms timeouts cap connecting, reading and writing separately; a
                // timeout reaches onError and becomes a failure event.
                OkHttpUtils.postString().url(url).content(reqParams).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).build().connTimeOut(20000).readTimeOut(20000).writeTimeOut(20000).execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EventBus.getDefault().post(new TaskInfo(SourceType.YouYou, e.toString()));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // An empty body, the text "null" or a body lacking "code" is reported
                            // as a failure before parsing is attempted.
                            if (response.length() == 0 || response.equals("null") || !response.contains("code")) {
                                EventBus.getDefault().post(new TaskInfo(SourceType.YouYou, "null sound code"));
                            } else {
                                JSONObject result = (JSONObject) JSON.parse(response);
                                int code = result.getIntValue("code");

                                // Only code 200 counts as success for this source. Any other code
                                // becomes an error event carrying the code and the server's msg.
                                if (code == 200) {
                                    JSONObject data = result.getJSONObject("data");

                                    JSONArray fileList = data.getJSONArray("file_list");
                                    List<String> titles = new ArrayList<>();
                                    List<String> shas = new ArrayList<>();
                                    List<String> indexes = new ArrayList<>();
                                    YouYouResult scanResult = new YouYouResult(true, fileList.size());

                                    // Each entry appends to all three lists in the same order,
                                    // keeping them aligned. A missing field appends null rather
                                    // than skipping the entry.
                                    for (int i = 0; i < fileList.size(); i++) {
                                        JSONObject file = (JSONObject) fileList.get(i);
                                        String title = file.getString("title");
                                        String sha = file.getString("sha");
                                        String index = file.getString("index");
                                        titles.add(title);
                                        shas.add(sha);
                                        indexes.add(index);
                                    }
                                    scanResult.setTitles(titles);
                                    scanResult.setShas(shas);
                                    scanResult.setIndexes(indexes);
                                    // The success event carries the searched hash, so a subscriber
                                    // can match it to its request.
                                    EventBus.getDefault().post( new TaskInfo(hash, SourceType.YouYou, scanResult, true));
                                } else {
                                    EventBus.getDefault().post(new TaskInfo(SourceType.YouYou, "error code :" + code + "," + result.getString("msg")));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            EventBus.getDefault().post( new TaskInfo(SourceType.YouYou, e.toString()));
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Unlike getHashList, the reply is AES-encrypted and is decrypted before parsing, and the
         * outcome goes to callback. The request tag is the plain concatenation: hash "ab", sha
         * "cd" and index "3" give pendingKey "abcd3".
         */
        public static void getDownUrl(String hash, String sha, String index, final DownloadCallback callback) {
            try {
                JSONObject params = new JSONObject();
                params.put("hash", hash);
                params.put("sha", sha);
                params.put("index", index);
                params.put("time", getServerTime());

                String check = "check=" + Encryptor.encode(AesUtils.encrypt(params.toJSONString()));
                String baseSign = "baseSign=" + Encryptor.encode(AesUtils.encrypt(buildBaseParams()));

                String url = "http://bt." + AppConfig.domain + "/api/youyou_v2/api_" + appId + ".php?_ajax=getDownUrl";
                String reqParams = check + "&" + baseSign + "&hash=" + hash + "&sha=" + sha + "&index=" + index;
                pendingKey=hash + sha + index;
                OkHttpUtils.postString().tag(pendingKey).url(url).content(reqParams).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).build().connTimeOut(20000).readTimeOut(20000).writeTimeOut(20000).execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFailure(e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            if (TextUtils.isEmpty(response)) {
                                callback.onFailure("null sound code");
                            } else {
                                String decrypt = AesUtils.decrypt(response);
                                // A body that decrypts to nothing is reported with the same
                                // message as an empty body.
                                if(TextUtils.isEmpty(decrypt)){
                                    callback.onFailure("null sound code");
                                }else {
                                    JSONObject result = (JSONObject) JSON.parse(decrypt);
                                    int code = result.getIntValue("code");

                                    // Three outcomes: 200 builds the link, codes 999, 888, 889 and
                                    // 890 reach onCodeError with msg and code, and any other code
                                    // reaches onFailure with msg.
                                    if (code == 200) {
                                        JSONObject data = result.getJSONObject("data");
                                        DownloadLink downloadLink = new DownloadLink();
                                        downloadLink.setUrl(data.getString("url"));
                                        downloadLink.setHost(data.getString("host"));
                                        downloadLink.setCode(data.getString("code"));
                                        downloadLink.setCookie(data.getString("cookie"));
                                        callback.onSuccess(downloadLink);
                                    } else if (code == 999 || code == 888 || code == 889 || code == 890) {
                                        callback.onCodeError(result.getString("msg"), code);
                                    }
                                    else {
                                        callback.onFailure(result.getString("msg"));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parse errors and exceptions thrown by the callback's own methods
                            // both end up in onFailure.
                            callback.onFailure(e.toString());
                        }
                    }
                });
            }catch (Exception e){
                // A failure before sending still reaches the callback, unlike
                // YouYouHelper.getHashList.
                e.printStackTrace();
                callback.onFailure(e.toString());
            }
        }
    }

    public static class QianPengHelper {
        /**
         * The magnet and appId travel only inside checkSign, with no timestamp and no plain form
         * fields. The reply is judged by "statu" rather than "code".
         */
        public static void getHashList(String magnet) {
            try {
                JSONObject params = new JSONObject();
                params.put("magnet", magnet);
                params.put("app", appId);

                String check = "checkSign=" + Encryptor.encode(AesUtils.encrypt(params.toJSONString()));
                String baseSign = "baseSign=" + Encryptor.encode(AesUtils.encrypt(buildBaseParams()));
                String url = "http://bt." + AppConfig.domain + "/api/qianpeng_ProxyIp/?_ajax=get_magnetList";
                String reqParams = check + "&" + baseSign;

                OkHttpUtils.postString().url(url).content(reqParams).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).build().connTimeOut(20000).readTimeOut(20000).writeTimeOut(20000).execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EventBus.getDefault().post( new TaskInfo(SourceType.QianPeng, e.toString()));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // An empty body, or one without "statu", is reported as a failure; the
                            // text "null" falls into this case because it lacks "statu".
                            if (response.length() == 0 || !response.contains("statu")) {
                                EventBus.getDefault().post(new TaskInfo(SourceType.QianPeng, "null sound code"));
                            } else {
                                JSONObject result = (JSONObject) JSON.parse(response);
                                int status = result.getIntValue("statu");
                                // Success is statu 1. The file list sits at the top level under
                                // "datas", and its entries use the keys name, file_size and index.
                                if (status == 1) {
                                    JSONArray fileList = result.getJSONArray("datas");
                                    List<String> titles = new ArrayList<>();
                                    List<String> sizes = new ArrayList<>();
                                    List<String> indexes = new ArrayList<>();
                                    QianPengResult scanResult = new QianPengResult(true, fileList.size());

                                    for (int i = 0; i < fileList.size(); i++) {
                                        JSONObject file = (JSONObject) fileList.get(i);
                                        String title = file.getString("name");
                                        String size = file.getString("file_size");
                                        String index = file.getString("index");
                                        titles.add(title);
                                        sizes.add(size);
                                        indexes.add(index);
                                    }
                                    scanResult.setTitles(titles);
                                    scanResult.setSizes(sizes);
                                    scanResult.setIndexes(indexes);
                                    EventBus.getDefault().post( new TaskInfo(magnet, SourceType.QianPeng, scanResult, true));
                                } else {
                                    EventBus.getDefault().post(new TaskInfo(SourceType.QianPeng, "error statu ：" + status + "," + result.getString("msg")));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            EventBus.getDefault().post( new TaskInfo(SourceType.QianPeng, e.toString()));
                        }
                    }
                });
            }catch (Exception e){
                // Failures before sending are only printed, so no QianPeng event is posted for
                // that search.
                e.printStackTrace();
            }
        }

        /**
         * The reply is parsed as plain JSON without decrypting. The request tag joins magnet,
         * title, size and index in that order.
         */
        public static void getDownUrl(String magnet, String title, String size, String index, final DownloadCallback callback) {
            try {
                JSONObject params = new JSONObject();
                params.put("magnet", magnet);
                params.put("title", title);
                params.put("index", index);
                params.put("size", size);
                params.put("app", appId);

                String checkSign = "checkSign=" + Encryptor.encode(AesUtils.encrypt(params.toJSONString()));
                String baseSign = "baseSign=" + Encryptor.encode(AesUtils.encrypt(buildBaseParams()));

                String url = "http://bt." + AppConfig.domain + "/api/qianpeng_ProxyIp/?_ajax=get_downloadUrl";
                String reqParams = checkSign + "&" + baseSign;
                pendingKey=magnet + title + size + index;
                OkHttpUtils.postString().tag(pendingKey).url(url).content(reqParams).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).build().connTimeOut(20000).readTimeOut(20000).writeTimeOut(20000).execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFailure(e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            if (TextUtils.isEmpty(response)) {
                                callback.onFailure("null sound code");
                            } else {
                                // A body containing both "code" and "msg" is treated as an error
                                // payload whatever its code. The four listed codes go to
                                // onCodeError, and every other code, including 200, goes to
                                // onFailure.
                                if (response.contains("code") && response.contains("msg")) {
                                    JSONObject result = (JSONObject) JSON.parse(response);
                                    int code = result.getIntValue("code");
                                    if (code == 999 || code == 888 || code == 889 || code == 890) {
                                        callback.onCodeError(result.getString("msg"), code);
                                    }else{
                                        callback.onFailure(result.getString("msg"));
                                    }
                                } else {
                                    JSONObject result = (JSONObject) JSON.parse(response);
                                    // Other bodies succeed only with statu 1; the server's msg is
                                    // forwarded otherwise.
                                    if (result.getIntValue("statu") == 1) {
                                        JSONObject data = result.getJSONObject("data");
                                        DownloadLink downloadLink = new DownloadLink();
                                        if (data.containsKey("url")) {
                                            downloadLink.setUrl(data.getString("url"));
                                        } else {
                                            downloadLink.setUrl("http://" + data.getString("field") + "/ftn_handler/" + data.getString("code"));
                                        }
                                        downloadLink.setHost(data.getString("field"));
                                        downloadLink.setCode(data.getString("code"));
                                        // For this source the cookie comes from com_cookie, not
                                        // cookie.
                                        downloadLink.setCookie(data.getString("com_cookie"));
                                        callback.onSuccess(downloadLink);
                                    } else {
                                        callback.onFailure(result.getString("msg"));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailure(e.toString());
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
                callback.onFailure(e.toString());
            }
        }

    }

    public static class ShuangXiHelper {
        /**
         * Success here is code 0, and data is the file array itself, with entries keyed title,
         * size and sha. Unlike the other two sources, a failure before sending is also posted as
         * an event.
         */
        public static void getHashList(String hash) {
            try {
                JSONObject params = new JSONObject();
                params.put("hash", hash);
                params.put("time", getServerTime());

                String check = "check=" + Encryptor.encode(AesUtils.encrypt(params.toJSONString()));
                String baseSign = "baseSign=" + Encryptor.encode(AesUtils.encrypt(buildBaseParams()));

                String url = "http://bt." + AppConfig.domain + "/?_pach=shuangxi_V2&appSign=" + appId + "&_ajax=getHash";
                String reqParams = "hash=" + hash + "&" + check + "&" + baseSign;

                OkHttpUtils.postString().url(url).content(reqParams).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).build().connTimeOut(20000).readTimeOut(20000).writeTimeOut(20000).execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EventBus.getDefault().post( new TaskInfo(SourceType.ShuangXi,e.toString()));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                        // An empty body, the text "null" or a body lacking "code" is reported with
                        // the message "error sound code".
                        if (response.length() == 0 || response.equals("null") || !response.contains("code")) {
                            EventBus.getDefault().post(new TaskInfo(SourceType.ShuangXi,"error sound code"));
                        } else {
                            JSONObject result = (JSONObject) JSON.parse(response);
                            int code = result.getIntValue("code");
                            if (code == 0) {
                                JSONArray data = result.getJSONArray("data");
                                List<String> titles = new ArrayList<>();
                                List<String> sizes = new ArrayList<>();
                                List<String> shas = new ArrayList<>();
                                ShuangXiResult scanResult = new ShuangXiResult(true, data.size());
                                for (int i = 0; i < data.size(); i++) {
                                    JSONObject item = (JSONObject) data.get(i);
                                    String title = item.getString("title");
                                    String size = item.getString("size");
                                    String sha = item.getString("sha");
                                    titles.add(title);
                                    sizes.add(size);
                                    shas.add(sha);
                                }
                                scanResult.setTitles(titles);
                                scanResult.setSizes(sizes);
                                scanResult.setShas(shas);
                                EventBus.getDefault().post( new TaskInfo(hash, SourceType.ShuangXi, scanResult, true));
                            } else {
                                EventBus.getDefault().post(new TaskInfo(SourceType.ShuangXi, "error code :" + code + "," + result.getString("msg")));
                            }
                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                            EventBus.getDefault().post(new TaskInfo(SourceType.ShuangXi, e.toString()));
                        }
                    }
                });
            } catch (Exception e) {
                // Posting here means a ShuangXi subscriber hears about encryption or
                // request-building failures too.
                e.printStackTrace();
                EventBus.getDefault().post( new TaskInfo(SourceType.ShuangXi,e.toString()));
            }
        }

        /**
         * Only the sha and size of the chosen entry are needed; the searched hash is not sent. The
         * reply is AES-encrypted, and download_url and cookie sit at its top level rather than
         * under data.
         */
        public static void getDownUrl(String sha, String size, final DownloadCallback callback) {
            try {
                JSONObject params = new JSONObject();
                params.put("sha", sha);
                params.put("size", size);
                params.put("time", getServerTime());

                String check = "check=" + Encryptor.encode(AesUtils.encrypt(params.toJSONString()));
                String baseSign = "baseSign=" + Encryptor.encode(AesUtils.encrypt(buildBaseParams()));

                String url = "http://bt." + AppConfig.domain + "/?_pach=shuangxi_V2&appSign=" + appId + "&_ajax=getSha";
                String reqParams = "sha=" + sha + "&size=" + size + "&" + check + "&" + baseSign;
                // With this tag, two files that share sha and size also share a tag, so
                // cancelPending would cancel both.
                pendingKey=sha + size;
                OkHttpUtils.postString().tag(pendingKey).url(url).content(reqParams).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).build().connTimeOut(20000).readTimeOut(20000).writeTimeOut(20000).execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFailure(e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                        if (response.length() == 0) {
                            callback.onFailure("null sound code");
                        } else {
                            String d = AesUtils.decrypt(response);
                            // An empty decrypt result is reported as "decode error". A null result
                            // throws on length() and reaches the catch, which also calls
                            // onFailure.
                            if(d.length()==0){
                                callback.onFailure("decode error");
                            }else {
                                JSONObject result = (JSONObject) JSON.parse(d);
                                int code = result.getIntValue("code");

                                // Code 0 means success for this source, matching its getHashList.
                                if (code == 0) {
                                    DownloadLink downloadLink = new DownloadLink();
                                    downloadLink.setUrl(result.getString("download_url"));
                                    downloadLink.setHost(StringUtils.substringBetween(url, "://", "/"));
                                    downloadLink.setCode(StringUtils.substringBetween(url + "/", "ftn_handler/", "/"));
                                    downloadLink.setCookie(result.getString("cookie"));
                                    callback.onSuccess(downloadLink);
                                } else if (code == 999 || code == 888 || code == 889 || code == 890) {
                                    callback.onCodeError(result.getString("msg"), code);
                                } else {
                                    callback.onFailure(result.getString("msg"));
                                }
                            }
                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailure(e.toString());
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFailure(e.toString());
            }
        }
    }

    /**
     * Starts all three searches at once without waiting between them. Up to three TaskInfo events
     * then arrive in any order, each tagged with its SourceType, and QianPeng receives the hash as
     * its magnet argument.
     */
    public static void searchByHash(String hash) {

        YouYouHelper.getHashList(hash);
        QianPengHelper.getHashList(hash);
        ShuangXiHelper.getHashList(hash);

    }

    /**
     * Generic result callback; getDownCount uses it as a raw type and passes an Integer count to
     * onSuccess.
     */
    public interface ResultCallback<T> {
        void onSuccess(T downloadLink);

        void onError(String msg);
    }

    /**
     * Outcome of a getDownUrl call. onCodeError covers the four special server codes with their
     * message; network, parse and other server failures use onFailure.
     */
    public interface DownloadCallback {
        void onSuccess(DownloadLink downloadLink);

        void onCodeError(String msg,int code);

        void onFailure(String msg);
    }

    /**
     * Sends only the server time and reads the plain, undecrypted reply. getIntValue yields 0 when
     * "count" is missing, so a JSON object without it reports a count of 0, while a body that is
     * not a JSON object throws and reaches onError.
     */
    public static void getDownCount(final ResultCallback callback) {
        try {
            JSONObject params = new JSONObject();
            params.put("time", getServerTime());

            String check = "check=" + Encryptor.encode(AesUtils.encrypt(params.toJSONString()));
            String baseSign = "baseSign=" + Encryptor.encode(AesUtils.encrypt(buildBaseParams()));

            String url = "http://bt." + AppConfig.domain + "/api/youyou_v2/api_" + appId + ".php?_ajax=getDownCount";
            String reqParams = check + "&" + baseSign;

            OkHttpUtils.postString().url(url).content(reqParams).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).build().connTimeOut(20000).readTimeOut(20000).writeTimeOut(20000).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    callback.onError(e.toString());
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject result = (JSONObject) JSON.parse(response);
                        int count = result.getIntValue("count");
                        callback.onSuccess(count);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(e.toString());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.toString());
        }

    }

    /**
     * Tags every TaskInfo event, so subscribers can tell the three concurrent searches apart.
     */
    public static enum SourceType {
        YouYou,
        QianPeng,
        ShuangXi
    }

    /**
     * Link returned by every getDownUrl method, holding the file URL and the cookie needed to
     * fetch it.
     */
    public static class DownloadLink {
        private String url;
        private String cookie;

        public String getCookie() {
            return cookie;
        }

        public String getUrl() {
            return url;
        }

        public void setCookie(String cookie) {
            this.cookie = cookie;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        // Code and host are accepted but not stored.
        public void setCode(String code) {
        }

        public void setHost(String host) {
        }
    }
}
