// Stand-in for AppUpdate (com.azhon.appupdate, not served): download() fetches the APK with OkHttp
// into the app's cache, reports progress to the listener and in a notification, then opens the
// installer on the file (through AndPermission's FileProvider, whose manifest entry the app declares).
package com.azhon.appupdate.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.listener.OnDownloadListenerAdapter;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {

    private static final String CHANNEL_ID = "appUpdate";
    private static final int NOTIFY_ID = 1011;
    private static DownloadManager manager;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String apkName;
    private String apkUrl;
    private int smallIcon = -1;
    private UpdateConfiguration configuration = new UpdateConfiguration();

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DownloadManager getInstance(Context context) {
        if (manager == null) {
            manager = new DownloadManager(context);
        }
        return manager;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    /**
     * Runs on a plain thread and checks neither the URL, the name nor the icon before starting,
     * whereas the library checks its parameters first and downloads in its own service.
     */
    public void download() {
        final OnDownloadListener listener = configuration.getOnDownloadListener() != null
                ? configuration.getOnDownloadListener() : new OnDownloadListenerAdapter() { };
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        final File apk = new File(dir, apkName);
        handler.post(listener::start);
        new Thread(() -> {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(apkUrl).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new java.io.IOException("HTTP " + response.code());
                }
                int max = (int) response.body().contentLength();
                int done = 0;
                int lastPercent = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        int percent = max > 0 ? (int) (done * 100L / max) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            final int progress = done;
                            handler.post(() -> listener.downloading(max, progress));
                            notifyProgress(percent);
                        }
                    }
                }
                handler.post(() -> {
                    cancelNotification();
                    listener.done(apk);
                    install(apk);
                });
            } catch (Exception e) {
                handler.post(() -> {
                    cancelNotification();
                    listener.error(e);
                });
            }
        }).start();
    }

    private void notifyProgress(int percent) {
        // With no small icon set, this stub still downloads and only skips the notification.
        if (smallIcon == -1) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, apkName, NotificationManager.IMPORTANCE_LOW));
        }
        nm.notify(NOTIFY_ID, new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(smallIcon)
                .setContentTitle(apkName).setProgress(100, percent, false).setOngoing(true).build());
    }

    private void cancelNotification() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(AndPermission.getFileUri(context, apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
