/*
 * Holds two raw resource ids, beep and ding, sharing the 0x7f10 prefix.
 */
package com.jalronia.download;

public final class R$raw {
    public static final int beep = 0x7f100000;
    public static final int ding = 0x7f100001;

    private R$raw() {
    }
}
