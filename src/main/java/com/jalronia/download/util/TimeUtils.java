/*
 * Supplies date strings. getCurrentDate reads the device calendar. getDate returns a cached date,
 * which syncNetworkDate can replace with a server response. formatMinutesSeconds formats a count
 * of seconds as mm:ss.
 */
package com.jalronia.download.util;

import android.text.TextUtils;

import com.jalronia.download.config.AppConfig;

import java.util.GregorianCalendar;

public class TimeUtils {
    private static String networkDate = "";
    private static String TAG = "g0";
    public static String getCurrentDate() {
        GregorianCalendar gc = new GregorianCalendar();
		// Months count from 0, hence the +1, and nothing is zero-padded: the fifth day of the
		// third month gives year-3-5.
		return gc.get(GregorianCalendar.YEAR) + "-" + (gc.get(GregorianCalendar.MONTH)+1) + "-" +  gc.get(GregorianCalendar.DATE);
	}
    public static String getDate() {
        // The first call caches the device date; a later sync response or error overwrites it.
        if (TextUtils.isEmpty(networkDate)) networkDate = getCurrentDate();
        return networkDate;
    }
    public static void syncNetworkDate() {
        String url = "http://api." + AppConfig.domain + "/date.php";
        com.zhy.http.okhttp.builder.OkHttpRequestBuilder builder = com.zhy.http.okhttp.OkHttpUtils.get();
        builder.url(url);
        ((com.zhy.http.okhttp.builder.GetBuilder) builder).build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                String message = "getNetWorkTime onError " + e.toString();
                networkDate = getCurrentDate();
            }

            @Override
            public void onResponse(String response, int id) {
                String message = "getNetWorkTime onResponse " + response;
                // Any response containing "-" becomes the date; any other response leaves the
                // previous value.
                if (response.contains("-")) networkDate = response;
            }
        });
    }
    /**
     * Minutes are not capped: 125 gives "02:05" and 6000 gives "100:00".
     */
    public static String formatMinutesSeconds(int seconds) {

        String text = "";

        long mins = seconds / 60;
        long secs =  Math.round(seconds % 60);

        if (mins < 10)
            text += "0";
        text += mins + ":";
        if (secs < 10)
            text += "0";
        text += secs;

        return text;
    }
}
