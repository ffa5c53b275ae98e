/*
 * Holds server-tunable settings as static fields with built-in defaults, which loadConfig
 * overwrites from a JSON object.
 */
package com.jalronia.download.magnet;

import org.json.JSONObject;

public class RemoteConfig {

    // 提前解析的时间
    public static int reserveParseTime = 15;
    public static String normalUnusableTips = "您当前还不是会员，无法享有更多次数的高速下载权益，是否开通会员？";
    public static String vipUnusableTips = "尊敬的会员用户，当前高速下载次数已经用完，开通超级会员享有更多次数的高速下载权益，是否开通？";
    public static String svipUnusableTips = "当前解析频繁，请稍后重试！";

    /**
     * Keys are read in order and a missing or mistyped key throws. Keys read before it are
     * applied, while it and all later ones keep their previous values.
     */
    public static void loadConfig(JSONObject data) {
        try {
            reserveParseTime = data.getInt("reserveParseTime");
            normalUnusableTips = data.getString("normalUnusableTips");
            vipUnusableTips = data.getString("vipUnusableTips");
            svipUnusableTips = data.getString("svipUnusableTips");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
