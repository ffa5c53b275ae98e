/*
 * Part of the backend stand-in (see BackendServer): the config and update answer of
 * company.<host> (sections update, config, offline, gzh, onlineParse as UpdateChecker parses them),
 * the lexicon word lists, recommended sites, hot search words, micro-app tools, the update link
 * resolver, and the WeChat OAuth token and user info (a sign-in stand-in: any code signs in one
 * local identity per code).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

class Content {

    private final BackendServer server;
    private final JSONObject config = new JSONObject();
    private final JSONObject lexicon = new JSONObject();
    private final JSONArray sites = new JSONArray();
    private final JSONObject tools = new JSONObject();
    private final Map<String, String> wechatTokens = new ConcurrentHashMap<>();

    Content(BackendServer server) {
        this.server = server;
        config.put("update", new JSONObject().fluentPut("versionCode", "1").fluentPut("versionName", "1.0")
                .fluentPut("minUpdateVersionCode", 1).fluentPut("mode", 1).fluentPut("updateMsg", "")
                .fluentPut("downUrl", "").fluentPut("downUrl2", "").fluentPut("downUrl3", ""));
        // parseFileListType 1: a magnet's file list comes from this server's magnet parser (magnet2List).
        JSONObject settings = new JSONObject().fluentPut("isShowMsg", false).fluentPut("msg", "")
                .fluentPut("isShare", false).fluentPut("downloadType", 0).fluentPut("parseFileListType", 1)
                .fluentPut("testMagnet", "magnet:?xt=urn:btih:" + server.catalogue.sample)
                .fluentPut("qqgroup", "hkxzqqgroup").fluentPut("openInterAd", false).fluentPut("openRewardVideoAd", false)
                .fluentPut("normalUserAddTaskCount", 5).fluentPut("adTips", "欢迎使用！使用中遇到问题请加QQ交流群反馈")
                .fluentPut("shareTips", "分享给好友").fluentPut("shareContent", "推荐一款好用的下载工具，支持磁力、种子、HTTP下载，下载地址："
                        + server.catalogue.sampleLink())
                .fluentPut("shareImage", "http://recommend.example/website/share.png");
        for (String key : new String[]{"userVipTips", "paySucceedCopyText", "paySucceedTipsText"}) {
            settings.put(key, "");
        }
        for (String key : new String[]{"offlineNormalTips", "offlineVipTips", "offlineSvipTips", "noteNormalTips",
                "noteVipTips", "addTaskBuyVipTips", "addTaskPlayerBuyVipTips", "addFileBuyVipTips", "uploadCloudBuyVipTips"}) {
            settings.put(key, "开通会员后可使用更多次数，是否开通？");
        }
        config.put("config", settings);
        config.put("offline", new JSONObject().fluentPut("start", true).fluentPut("normalCount", 3)
                .fluentPut("vipCount", 20).fluentPut("svipCount", 100));
        config.put("gzh", new JSONObject().fluentPut("gzh_name", "").fluentPut("gzh_erweima", "")
                .fluentPut("gzh_address", "").fluentPut("gzh_isOpenUrl", false).fluentPut("gzh_msg", ""));
        config.put("onlineParse", new JSONObject().fluentPut("reserveParseTime", 15)
                .fluentPut("normalUnusableTips", "今日离线下载次数已用完，开通会员享有更多次数，是否开通？")
                .fluentPut("vipUnusableTips", "今日离线下载次数已用完，开通超级会员享有更多次数，是否开通？")
                .fluentPut("svipUnusableTips", "今日离线下载次数已用完，请明天再试"));
        for (String list : new String[]{"country", "magnet", "no18", "sex"}) {
            lexicon.put(list, new JSONObject().fluentPut("list", new JSONArray()));
        }
        sites.add(new JSONObject().fluentPut("name", "百度").fluentPut("url", "https://www.baidu.com/").fluentPut("icon", ""));
        sites.add(new JSONObject().fluentPut("name", "推荐网站").fluentPut("url", "http://recommend.example/website/index.php")
                .fluentPut("icon", ""));
        tools.put("hot", new JSONObject().fluentPut("list", new JSONArray().fluentAdd(new JSONObject()
                .fluentPut("name", "推荐网站").fluentPut("icon", "").fluentPut("url", "http://recommend.example/website/index.php"))));
        String[][] more = {{"seachImage", "百度识图", "https://graph.baidu.com/"}, {"ImageMake", "图片压缩", "https://tinypng.com/"},
                {"game", "2048", "https://play2048.co/"}, {"media", "网易云音乐", "https://music.163.com/"},
                {"text", "百度翻译", "https://fanyi.baidu.com/"}};
        for (String[] tool : more) {
            tools.put(tool[0], new JSONObject().fluentPut("list", new JSONArray().fluentAdd(new JSONObject()
                    .fluentPut("name", tool[1]).fluentPut("icon", "").fluentPut("url", tool[2]))));
        }
    }

    /** The update is the sample file this server serves: its page, its direct link and its share link (which resolveShareLink knows). */
    synchronized void setLatestVersion(int versionCode, String versionName) {
        String file = server.catalogue.sampleLink();
        config.getJSONObject("update").fluentPut("versionCode", String.valueOf(versionCode)).fluentPut("versionName", versionName)
                .fluentPut("downUrl", file).fluentPut("downUrl2", file).fluentPut("downUrl3", file);
    }

    /** Offline links a user of this VIP type (0, 1, 2) may get per day, as the config says. */
    synchronized int offlineLimit(int vipType) {
        JSONObject offline = config.getJSONObject("offline");
        return offline.getIntValue(vipType == 0 ? "normalCount" : vipType == 1 ? "vipCount" : "svipCount");
    }

    synchronized void setDownloadType(int type) {
        config.getJSONObject("config").put("downloadType", type);
    }

    synchronized Reply config() {
        return Reply.json(config);
    }

    synchronized Reply lexicon() {
        return Reply.json(new JSONObject().fluentPut("code", 200).fluentPut("data", lexicon));
    }

    /** api.example/index.php?r=proxy/parseLanzous&url=...: a link this server serves resolves to itself. */
    Reply resolveShareLink(Request q) {
        String url = q.param("url");
        if (url == null || !url.startsWith("http://" + Catalogue.FILE_HOST + "/files/")) {
            return Reply.code(404, "无法解析");
        }
        return Reply.json(new JSONObject().fluentPut("code", 200).fluentPut("url", url));
    }

    /** Sites, words and tools; the lists are not changed after the start, so no lock is taken. */
    Reply handle(Request q) {
        switch (q.path) {
            case "/RecommendWebSite.php":
                return Reply.json(new JSONObject().fluentPut("site", sites));
            case "/website/index.php": {
                StringBuilder html = new StringBuilder("<html><body><h3>推荐网站</h3><ul>");
                for (int i = 0; i < sites.size(); i++) {
                    JSONObject site = sites.getJSONObject(i);
                    html.append("<li><a href=\"").append(site.getString("url")).append("\">")
                            .append(site.getString("name")).append("</a></li>");
                }
                return Reply.html(html.append("</ul></body></html>").toString());
            }
            case "/resources/biz/searchwords": {
                JSONArray words = new JSONArray();
                server.catalogue.names().forEach(name -> words.add(new JSONObject().fluentPut("content", name)));
                return Reply.json(new JSONObject().fluentPut("code", 0).fluentPut("data", new JSONObject().fluentPut("words", words)));
            }
            case "/MicroApp/":
                return Reply.json(new JSONObject().fluentPut("code", 200).fluentPut("data", tools));
            // The WeChat endpoint checks the code against the appid and secret sent with it and
            // takes each code only once. This stub ignores appid and secret and accepts any code
            // except an empty one or "null". Repeating a code always yields the same openid: "o"
            // followed by the first 27 characters of Catalogue.sha1 of the code.
            case "/sns/oauth2/access_token": {
                String code = q.param("code");
                if (code == null || code.isEmpty() || code.equals("null")) {
                    return Reply.json(new JSONObject().fluentPut("errcode", 40029).fluentPut("errmsg", "invalid code"));
                }
                String openId = "o" + Catalogue.sha1(code.getBytes(StandardCharsets.UTF_8)).substring(0, 27);
                String token = UUID.randomUUID().toString().replace("-", "");
                wechatTokens.put(token, openId);
                // expires_in says 7200 seconds, yet the token stays in wechatTokens for as long as
                // this server runs, unlike WeChat's, which lapse. The refresh_token is random and
                // is not stored.
                return Reply.json(new JSONObject().fluentPut("access_token", token).fluentPut("expires_in", 7200)
                        .fluentPut("refresh_token", UUID.randomUUID().toString().replace("-", ""))
                        .fluentPut("openid", openId).fluentPut("scope", "snsapi_userinfo"));
            }
            default: {
                // Here /sns/userinfo needs only a token from this server whose openid matches. Its
                // answer is a fixed profile whose nickname is built from the openid.
                String openId = wechatTokens.get(String.valueOf(q.param("access_token")));
                if (openId == null || !openId.equals(q.param("openid"))) {
                    return Reply.json(new JSONObject().fluentPut("errcode", 40001).fluentPut("errmsg", "invalid credential"));
                }
                return Reply.json(new JSONObject().fluentPut("openid", openId).fluentPut("nickname", "微信用户" + openId.substring(1, 5))
                        .fluentPut("sex", 0).fluentPut("headimgurl", "").fluentPut("province", "").fluentPut("city", "")
                        .fluentPut("country", ""));
            }
        }
    }
}
