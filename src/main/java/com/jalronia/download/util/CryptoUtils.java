/*
 * Converts strings between their stored or transmitted form and plain form. encrypt passes the
 * string's default-charset bytes to E4AHelper.encodeByRSAPubKey and Base64-encodes the result with
 * no line wrapping. decrypt Base64-decodes and passes the bytes to E4AHelper.decodeByRSA.
 * decodeLayered unpacks a layered Base64 format, relying on StringUtils' clamped substrings. Each
 * method catches exceptions and returns an empty string on failure.
 */
package com.jalronia.download.util;

import android.util.Base64;

import com.e4a.runtime.android.E4AHelper;
import com.e4a.runtime.android.E4Aapplication;

public class CryptoUtils {
    public static String decrypt(String ori) {
        try {
            // The result bytes are turned into a String with the platform default charset.
            return new String(E4AHelper.decodeByRSA(Base64.decode(ori, Base64.NO_WRAP)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * 字符串解密
     * @param ori
     * @return
     */
    public static String decodeLayered(String ori) {
        try {
            // Input containing "{" is returned unchanged. Any other input must have the form
            // body=!==n, splitting into exactly two parts, or the result is "".
            if (!ori.contains("{")) {
                String[] arrStrings = ori.split("=!==");
                if (arrStrings.length != 2) return "";
                String tempString = arrStrings[0];
                // Example with made-up text: body "2abcXYrest" and n=4. The first character gives
                // num=2 and t="2abc". The tail keeps the last 10-(4+2)=4 characters, "rest". t
                // drops its lead to become "abc", which gives "abcrest" before decoding.
                int number = Integer.valueOf(arrStrings[1]);
                int num = Integer.valueOf(StringUtils.leftSubstring(tempString, 1));
                String t = StringUtils.leftSubstring(tempString, number);
                tempString = StringUtils.rightSubstring(tempString, tempString.length() - (t.length() + num));
                t = StringUtils.rightSubstring(t, t.length() - 1);
                ori = t + tempString;
                // Decodes Base64 num times, once per layer; num 0 returns the rejoined text
                // without decoding.
                for (int i = 0; i < num; i++) {
                    tempString = new String(Base64.decode(ori, Base64.DEFAULT));
                    ori = tempString;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure, a decode failure or a null input all end here and give an empty
            // string.
            ori = "";
        }
        return ori;
    }

    public static String encrypt(String ori) {
        try {
            // NO_WRAP keeps the output on one line.
            return Base64.encodeToString(E4AHelper.encodeByRSAPubKey(E4Aapplication.getAppContext(), ori.getBytes()), Base64.NO_WRAP).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
