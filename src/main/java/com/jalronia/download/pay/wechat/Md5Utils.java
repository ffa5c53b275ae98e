/*
 * Computes an MD5 digest and returns it as lowercase hex text.
 */
package com.jalronia.download.pay.wechat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /** The MD5 digest of the bytes as 32 lowercase hex digits. */
    public static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits, so the 16 digest bytes always give 32
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5.
            throw new AssertionError(e);
        }
    }
}
