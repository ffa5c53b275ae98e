/*
 * Holds twelve mipmap resource ids as compile-time constants whose upper half is 0x7f0e and whose
 * low half counts from 0x0000 to 0x000b in name order.
 */
package com.jalronia.download;

public final class R$mipmap {
    public static final int back = 0x7f0e0000;
    public static final int cha = 0x7f0e0001;
    public static final int dkplayer_btn_back_off_15s = 0x7f0e0002;
    public static final int dkplayer_btn_fast_forward_15s = 0x7f0e0003;
    public static final int dkplayer_btn_movie_play = 0x7f0e0004;
    public static final int dkplayer_btn_movie_suspend = 0x7f0e0005;
    /**
     * ic_launcher and ic_launcher_round are separate ids, 0x06 and 0x07.
     */
    public static final int ic_launcher = 0x7f0e0006;
    public static final int ic_launcher_round = 0x7f0e0007;
    public static final int more = 0x7f0e0008;
    public static final int update_close = 0x7f0e0009;
    public static final int update_close_img = 0x7f0e000a;
    public static final int update_dialog_bg = 0x7f0e000b;

    private R$mipmap() {
    }
}
