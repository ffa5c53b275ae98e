// Stand-in for the Justson downloader (com.download.library, not served): a working replacement on
// OkHttp. The entry point: getInstance keeps the application context, with(Context) starts a
// ResourceRequest, and enqueued tasks download on a background pool.
package com.download.library;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

public final class DownloadImpl {

    private static volatile DownloadImpl sInstance;

    final Context mContext;
    final OkHttpClient mClient = new OkHttpClient();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private DownloadImpl(Context context) {
        mContext = context.getApplicationContext();
    }

    public static DownloadImpl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadImpl.class) {
                if (sInstance == null) {
                    sInstance = new DownloadImpl(context);
                }
            }
        }
        return sInstance;
    }

    public static ResourceRequest with(Context context) {
        return new ResourceRequest(getInstance(context));
    }

    void enqueue(DownloadTask downloadTask) {
        mExecutor.execute(downloadTask);
    }
}
