/*
 * Holds the single menu resource id, toolbar_menu, under type byte 0x0d.
 */
package com.jalronia.download;

public final class R$menu {
    public static final int toolbar_menu = 0x7f0d0000;

    private R$menu() {
    }
}
