/*
 * Routes a download link to the matching handler after the lexicon filter and thunder conversion.
 * A magnet link is resolved to a .torrent file named after its decoded hash. A file already in the
 * download directory is reused; otherwise engine 0 fetches it through TorrentDownloader and engine
 * 1 through the app's DownloadService. On success the torrent info screen opens, and on failure
 * any file at that path is deleted. Thunder, ed2k, ftp and http(s) links go straight to a flash
 * task, and parseTorrentLink repeats the magnet resolution without UI, reporting through the
 * caller's callback.
 */
package com.jalronia.download.util;

import android.app.Activity;

import com.e4a.runtime.android.E4Aapplication;
import com.norvetra.download.FlashDownloader;
import com.jalronia.download.api.LexiconFilter;
import com.jalronia.download.api.TaskCreator;
import com.jalronia.download.api.TorrentDownloader;
import com.jalronia.download.api.TorrentFileHelper;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.service.DownloadService;
import com.jalronia.download.dialog.LoadingDialog;

import java.io.File;

/**
 * 方法功能：用来解析各种下载连接
 */
public class LinkParser {

    /**
     * 解析下载连接
     *
     * @param activity     Activity
     * @param engine       引擎
     * @param link         链接
     * @param autoDownload 是否自动下载
     */
    public static void parseLink(final Activity activity, final int engine, String link, final boolean autoDownload) {
        final String downloadDir = AppConfig.downloadDir;
        String log = "parse engine " + engine;
        // The filter sees the raw link, before any thunder conversion.
        if (LexiconFilter.hasMagnetWord(link)) {
            ToastUtils.showMessage("违规磁力链接，禁止解析");
            return;
        }
        // After conversion the link is classified by the scheme of the converted result.
        if (link.startsWith("thunder://")) {
            link = FlashDownloader.convertThunderLink(link);
        }
        if (link.startsWith("magnet:?")) {
            final String magnetLink = link;
            final LoadingDialog loadingDialog = new LoadingDialog(activity);
            loadingDialog.show("正在解析磁力...");
            // The hash and extension are appended with no separator added, so downloadDir is
            // expected to end with one.
            final String torrentPath = AppConfig.downloadDir + HashUtils.extractHashDecoded(link) + ".torrent";
            // A cached torrent skips the network step and opens the info screen at once.
            if (new File(torrentPath).exists()) {
                loadingDialog.dismiss();
                TorrentFileHelper.openTorrentInfo(activity, magnetLink, torrentPath, autoDownload);
            } else {
                if (engine == 0) {
                    // The file name passed here is the same one checked above, so after a
                    // successful parse the next call takes the cached branch.
                    TorrentDownloader.createTask(link, downloadDir, HashUtils.extractHashDecoded(link) + ".torrent", new TorrentDownloader.TaskCallback() {
                        @Override
                        public void onTaskSuccess(long taskId, String ortFile) {
                            loadingDialog.dismiss();
                            ToastUtils.showMessage("解析成功");
                            TorrentFileHelper.openTorrentInfo(activity, magnetLink, ortFile, autoDownload);
                        }

                        @Override
                        public void onTaskFailure(long taskId, int errorCode) {
                            // Deleting the leftover file keeps a failed, possibly partial torrent
                            // from being picked up as cached on the next parse.
                            try {
                                File file = new File(torrentPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            loadingDialog.dismiss();
                            ToastUtils.showMessage("解析失败");
                        }
                    });
                } else if (engine == 1) {
                    final int taskId = E4Aapplication.getInstance().getDownloadService().addTask(
                            link, downloadDir, HashUtils.extractHashDecoded(link) + ".torrent", new DownloadService.DownloadCallback() {
                                @Override
                                public void onSuccess(int taskId, String ortFile) {
                                    loadingDialog.dismiss();
                                    ToastUtils.showMessage("解析成功");
                                    TorrentFileHelper.openTorrentInfo(activity, magnetLink, ortFile, autoDownload);
                                }

                                @Override
                                public void onFailure(int taskId, int errorCode) {
                                    try {
                                        File file = new File(torrentPath);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    loadingDialog.dismiss();
                                    ToastUtils.showMessage("解析失败");
                                }
                            });
                    String taskLog = "flash taskId " + taskId;
                }
            }
        } else if (link.startsWith("thunder://")
                || link.startsWith("ed2k://")
                || link.startsWith("ftp://")
                || link.startsWith("http://")
                || link.startsWith("https://")) {
            // Non-magnet links get no loading dialog and are handed to a flash task.
            TaskCreator.addFlashTask(activity, link);
        } else {
            ToastUtils.showMessage("错误的解析链接");
        }
    }

    /**
     * Always uses engine 0, the TorrentDownloader path.
     */
    public static void parseLinkDefault(Activity activity, String link, final boolean autoDownload) {
        parseLink(activity, 0, link, autoDownload);
    }

    /**
     * A non-magnet link that is still not a magnet after conversion produces no callback at all.
     */
    public static void parseTorrentLink(String url, TorrentDownloader.TaskCallback callback) {
        if (url.startsWith("thunder://")) {
            url = FlashDownloader.convertThunderLink(url);
        }
        if (url.startsWith("magnet:?")) {
            //创建torrent文件的路径
            String torrentPath = AppConfig.downloadDir + HashUtils.extractHashDecoded(url) + ".torrent";
            //判断是否存在torrent文件,若存在就直接返回torrent文件路径,若不存在就调用解析
            if (new File(torrentPath).exists()) {
                // Task id 0 is passed because no download task was created.
                callback.onTaskSuccess(0L, torrentPath);
            } else {
                TorrentDownloader.createTask(url, AppConfig.downloadDir, HashUtils.extractHashDecoded(url) + ".torrent", callback);
            }
        }
    }
}
