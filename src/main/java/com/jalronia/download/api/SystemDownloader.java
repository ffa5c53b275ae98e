/*
 * Queues a file with Android's DownloadManager into the public Downloads folder, caching the
 * system service in a static field on first use. enqueueDownload returns the queue id. It returns
 * -1 when the service is unavailable or any step throws.
 */
package com.jalronia.download.api;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * 系统下载器
 */
public class SystemDownloader {

    private static DownloadManager downloadManager;

    // 下载文件
    public static int enqueueDownload(Context context, String url, String path, String fileName, String cookie) {
        try {
            initDownloadManager(context);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // An empty cookie adds no header. A null cookie throws here, so the method returns -1.
            if (cookie.length() > 0) {
                request.addRequestHeader("Cookie", cookie);
            }
            request.setTitle(fileName);//设置下载界面标题
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);//设置文件存储路径
            // This check comes after the request is built, so an unavailable service still returns
            // -1 before anything is queued.
            if (downloadManager == null) {
                return -1;
            }
            request.setDescription("正在下载");//下载通知栏显示的文字
            //运行中和下载完成时都显示通知
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            //仅允许在wifi下下载
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            // The long id returned by enqueue is narrowed to int before it is returned.
            int id = (int) downloadManager.enqueue(request);//加入下载队列
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    // 初始化downloadManager
    public static void initDownloadManager(Context context) {
        try {
            // The lookup runs only once; later calls reuse the cached manager.
            if (downloadManager == null) {
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
