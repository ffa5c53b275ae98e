// Stand-in for the Justson downloader (com.download.library, not served): one download, run on the
// pool. It fetches the URL with OkHttp into the app's download folder (the external files'
// Download folder, else files/download), resumes with a Range request on retry, reports start,
// progress and result, shows a progress notification when the indicator is on and opens the file
// when asked.
package com.download.library;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask extends Extra implements Runnable {

    private static final String CHANNEL_ID = "com.download.library";

    private final DownloadImpl mDownloadImpl;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    DownloadListener mDownloadListener;
    private File mFile;
    private long mLength = -1;
    private long mStartTime;
    private long mLastReport;
    private NotificationCompat.Builder mNotification;

    DownloadTask(DownloadImpl downloadImpl) {
        mDownloadImpl = downloadImpl;
    }

    @Override
    public void run() {
        mStartTime = SystemClock.elapsedRealtime();
        Throwable error = null;
        for (int attempt = 0; ; attempt++) {
            try {
                download();
                error = null;
                break;
            } catch (ProtocolException | RuntimeException e) {
                // A server's refusal or a malformed request is not tried again.
                error = e;
                break;
            } catch (IOException e) {
                error = e;
                if (attempt >= mRetry) {
                    break;
                }
            }
        }
        finish(error);
    }

    private void download() throws IOException {
        Request.Builder request = new Request.Builder().url(mUrl);
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            if (!TextUtils.isEmpty(header.getKey())) {
                request.header(header.getKey(), header.getValue());
            }
        }
        long offset = mFile != null && mFile.exists() ? mFile.length() : 0;
        if (offset > 0) {
            request.header("Range", "bytes=" + offset + "-");
        }
        OkHttpClient client = mDownloadImpl.mClient;
        if (mBlockMaxTime > 0) {
            client = client.newBuilder().readTimeout(mBlockMaxTime, TimeUnit.MILLISECONDS).build();
        }
        Request built = request.build();
        try (Response response = client.newCall(built).execute()) {
            if (!response.isSuccessful()) {
                throw new ProtocolException("HTTP " + response.code() + " " + mUrl);
            }
            ResponseBody body = response.body();
            boolean resumed = offset > 0 && response.code() == 206;
            if (!resumed) {
                offset = 0;
            }
            if (mFile == null) {
                String contentDisposition = response.header("Content-Disposition");
                String mimetype = body.contentType() == null ? null : body.contentType().type() + "/" + body.contentType().subtype();
                mLength = body.contentLength();
                mFile = uniqueFile(URLUtil.guessFileName(mUrl, contentDisposition, mimetype));
                String userAgent = built.header("User-Agent");
                long contentLength = mLength;
                mMainHandler.post(() -> mDownloadListener.onStart(mUrl, userAgent, contentDisposition, mimetype, contentLength, this));
            } else if (!resumed) {
                mLength = body.contentLength();
            }
            long downloaded = offset;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(mFile, resumed)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    if (SystemClock.elapsedRealtime() - mLastReport >= (mQuickProgress ? 200 : 1000)) {
                        progress(downloaded);
                    }
                }
            }
            progress(downloaded);
        }
    }

    private File uniqueFile(String name) {
        Context context = mDownloadImpl.mContext;
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        dir.mkdirs();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        File file = new File(dir, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "(" + i + ")" + extension);
        }
        return file;
    }

    private void progress(long downloaded) {
        mLastReport = SystemClock.elapsedRealtime();
        long length = mLength;
        long usedTime = mLastReport - mStartTime;
        if (mDownloadListener instanceof DownloadingListener) {
            DownloadingListener listener = (DownloadingListener) mDownloadListener;
            if (onMainThread(listener)) {
                mMainHandler.post(() -> listener.onProgress(mUrl, downloaded, length, usedTime));
            } else {
                listener.onProgress(mUrl, downloaded, length, usedTime);
            }
        }
        if (mEnableIndicator) {
            showIndicator(downloaded, length);
        }
    }

    private static boolean onMainThread(DownloadingListener listener) {
        try {
            return listener.getClass().getMethod("onProgress", String.class, long.class, long.class, long.class)
                    .isAnnotationPresent(DownloadingListener.MainThread.class);
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private void showIndicator(long downloaded, long length) {
        Context context = mDownloadImpl.mContext;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotification == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
            }
            mNotification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(mFile.getName())
                    .setOnlyAlertOnce(true)
                    .setOngoing(true);
        }
        int percent = length > 0 ? (int) (downloaded * 100 / length) : 0;
        mNotification.setProgress(100, percent, length <= 0);
        manager.notify(hashCode(), mNotification.build());
    }

    private void finish(Throwable error) {
        if (mNotification != null) {
            ((NotificationManager) mDownloadImpl.mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(hashCode());
        }
        Uri path = error == null ? Uri.fromFile(mFile) : null;
        mMainHandler.post(() -> {
            boolean handled = mDownloadListener != null && mDownloadListener.onResult(error, path, mUrl, this);
            if (error == null && mAutoOpen && !handled) {
                open();
            }
        });
    }

    /** Opens the file through the app's FileProvider (authority "<package>.DownloadFileProvider") when it declares one. */
    private void open() {
        Context context = mDownloadImpl.mContext;
        String authority = context.getPackageName() + ".DownloadFileProvider";
        Uri uri = context.getPackageManager().resolveContentProvider(authority, 0) != null
                ? FileProvider.getUriForFile(context, authority, mFile) : Uri.fromFile(mFile);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(mFile).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // No app views this type, or the system refuses a file:// URI.
        }
    }
}
