/*
 * Pulls a magnet link's info-hash out by regex, trying a 40-character alphanumeric run first and a
 * 32-character run second. The decoded variant turns a 32-character Base32 match into hex, so both
 * forms share one lowercase format, and falls back to the link's own hash code when nothing
 * matches.
 */
package com.jalronia.download.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HashUtils {
    /**
     * 解析磁力的Hash值,支持16进制和Base32编码
     */
    @Deprecated
    public static String extractHash(String magneUrl) {
        String hash = "";
        Matcher matcher = Pattern.compile("[a-zA-Z0-9]{40}").matcher(magneUrl);
        if (matcher.find()) {
            hash = matcher.group(0);
        }
        // The 32-character search runs only after the 40-character one fails, because any
        // 40-character run also contains a 32-character one.
        if (hash.equals("")) {
            matcher = Pattern.compile("[a-zA-Z0-9]{32}").matcher(magneUrl);
            if (matcher.find()) {
                hash = matcher.group(0);
            }
        }
        if (hash.equals("") && hash != null) {
            hash = Integer.toString(hash.hashCode()).toLowerCase();
        }
        return hash.toLowerCase();
    }

    /**
     * 解析磁力的Hash值,支持16进制和Base32编码
     * 并且对Base32进行解码，和16进制统一格式
     */
    public static String extractHashDecoded(String magneUrl) {
        String hash = "";
        Matcher matcher = Pattern.compile("[a-zA-Z0-9]{40}").matcher(magneUrl);
        if (matcher.find()) {
            hash = matcher.group(0);
        }
        if (hash.equals("")) {
            matcher = Pattern.compile("[a-zA-Z0-9]{32}").matcher(magneUrl);
            if (matcher.find()) {
                // 32 Base32 characters carry 160 bits, so they decode to 20 bytes and then to 40
                // hex characters, the same length as the hex form.
                byte[] decode = Base32Utils.decode(matcher.group(0));
                hash = com.blankj.utilcode.util.ConvertUtils.bytes2HexString(decode, false);
            }
        }
        if (hash.equals("") && hash != null) {
            // With no match, the whole link's hash code is used, so a given link still maps to one
            // stable name, which may start with a minus sign.
            hash = Integer.toString(magneUrl.hashCode()).toLowerCase();
        }
        return hash.toLowerCase();
    }

    /**
     * 方法功能：检测磁力连接是否是32位的
     * @param magneUrl 磁力链接
     * @return 是否是32位的Hash值
     */
    public static boolean hasHash32(String magneUrl){
        String hash = "";
        Matcher matcher = Pattern.compile("[a-zA-Z0-9]{40}").matcher(magneUrl);
        if (matcher.find()) {
            hash = matcher.group(0);
        }
        // 已有40位的Hash值，则不是32位的
        if (!hash.equals("")) {
            return false;
        }
        matcher = Pattern.compile("[a-zA-Z0-9]{32}").matcher(magneUrl);
        if (matcher.find()) {
            hash = matcher.group(0);
        }
        // True only when a 32-character run exists and no 40-character run does.
        return !hash.equals("");
    }


}
