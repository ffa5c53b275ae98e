package com.jalronia.download.pay.wechat;

import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex, used to sign requests.
 */
public class Md5Utils {

    public static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
