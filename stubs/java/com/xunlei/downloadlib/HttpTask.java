// Stand-in for the Xunlei download library (com.xunlei.downloadlib, not served): an HTTP(S) or FTP
// task. HTTP goes through OkHttp (resuming a partial file with a Range request), FTP through the
// JDK's ftp: URL handler; the file is written to its save path as it arrives.
package com.xunlei.downloadlib;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a P2SP task from its one URL over plain HTTP(S) or FTP, with no other peers or servers.
 * This is unlike Xunlei's library, whose P2SP tasks can also draw on other sources.
 */
final class HttpTask extends EngineTask {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final File file;
    private final String cookie;
    private final String referer;
    volatile String userAgent;

    HttpTask(String url, File file, String cookie, String referer) {
        this.url = url;
        this.file = file;
        this.cookie = cookie;
        this.referer = referer;
    }

    @Override
    public void run() {
        try {
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            if (url.startsWith("ftp://")) {
                URLConnection connection = new URL(url).openConnection();
                fileSize = connection.getContentLengthLong();
                save(connection.getInputStream(), 0);
                return;
            }
            long offset = file.length();
            Request.Builder request = new Request.Builder().url(url);
            if (!TextUtils.isEmpty(cookie)) {
                request.header("Cookie", cookie);
            }
            if (!TextUtils.isEmpty(referer)) {
                request.header("Referer", referer);
            }
            if (!TextUtils.isEmpty(userAgent)) {
                request.header("User-Agent", userAgent);
            }
            if (offset > 0) {
                request.header("Range", "bytes=" + offset + "-");
            }
            try (Response response = CLIENT.newCall(request.build()).execute()) {
                if (response.code() == 416 && offset > 0) {
                    fileSize = offset;
                    progress(offset);
                    status = 2;
                } else if (!response.isSuccessful()) {
                    fail(response.code());
                } else {
                    long start = response.code() == 206 ? offset : 0;
                    long length = response.body().contentLength();
                    fileSize = length < 0 ? 0 : start + length;
                    save(response.body().byteStream(), start);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            if (!stopped) {
                fail(ERROR_IO);
            }
        }
    }

    private void save(InputStream in, long start) throws IOException {
        status = 1;
        long total = start;
        progress(total);
        try (InputStream input = in; OutputStream out = new FileOutputStream(file, start > 0)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while (!stopped && (n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
                progress(total);
            }
        }
        if (!stopped) {
            fileSize = total;
            status = 2;
        }
    }
}
