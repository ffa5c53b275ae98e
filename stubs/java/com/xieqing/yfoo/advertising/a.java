/*
 * Stand-in for the advertising SDK com.xieqing.yfoo.advertising (not served; ads are not
 * rebuilt). The class and member names are the ones the app calls (the SDK's own names are not
 * known): f() gives the SDK, i(url) sets its advert server, g(pusherId, context) registers the
 * app, k() starts it. The stand-in only keeps these values and shows no adverts.
 */
package com.xieqing.yfoo.advertising;

import android.content.Context;

public class a {
    private static final a instance = new a();

    private String serverUrl;
    private long pusherId;
    private boolean started;

    public static a f() {
        return instance;
    }

    public void i(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void g(long pusherId, Context context) {
        this.pusherId = pusherId;
    }

    public void k() {
        started = true;
    }
}
