/*
 * Fetches a URL's body as text over one shared OkHttp client, with ten-second connect and read
 * timeouts.
 */
package com.jalronia.download.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /** Blocking GET: the body of a successful reply, else null. */
    public static String get(String url) {
        // execute() blocks the calling thread, and try-with-resources closes the response on every
        // path.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            // Timeouts, bad URLs and I/O errors all end in null, the same as a non-2xx reply.
            return null;
        }
    }
}
