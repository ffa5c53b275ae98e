/*
 * Turns Base32 text into bytes five bits at a time. Each known letter is pushed into a bit buffer,
 * and a byte is written whenever eight bits collect, so 32 characters give 160 bits, or 20 bytes.
 */
package com.jalronia.download.util;

import java.io.ByteArrayOutputStream;

/**
 * Base32 (RFC 4648) decoding of the 32-character info hashes in magnet links.
 */
public class Base32Utils {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    public static byte[] decode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (char c : text.toUpperCase().toCharArray()) {
            // Padding ends the input, and other characters outside the alphabet are skipped.
            if (c == '=') {
                break;
            }
            int value = ALPHABET.indexOf(c);
            if (value < 0) {
                continue;
            }
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                // Bits left below a byte at the end are dropped: "MZXW6" gives 25 bits, which is 3
                // bytes and one spare bit.
                bits -= 8;
                out.write((buffer >> bits) & 0xff);
            }
        }
        return out.toByteArray();
    }
}
