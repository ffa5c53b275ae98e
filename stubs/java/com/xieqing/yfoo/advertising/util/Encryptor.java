/*
 * Stand-in for the advertising SDK's Encryptor (com.xieqing.yfoo.advertising.util, not served).
 * The app uses it as the transport encoding of the encrypted form values it posts to its cloud
 * parse server (check=, checkSign=, baseSign=): the values are sent as a raw
 * application/x-www-form-urlencoded body, and the AES text in them holds '+', '/' and '='. The
 * encoding is therefore form percent-encoding of the UTF-8 text; decode reverses it, for the
 * server's side.
 */
package com.xieqing.yfoo.advertising.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;

public class Encryptor {
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public static String decode(String encoded) {
        try {
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
