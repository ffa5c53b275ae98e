/*
 * Holds one plurals resource id, mtrl_badge_content_description, under type byte 0x0f.
 */
package com.jalronia.download;

public final class R$plurals {
    public static final int mtrl_badge_content_description = 0x7f0f0000;

    private R$plurals() {
    }
}
