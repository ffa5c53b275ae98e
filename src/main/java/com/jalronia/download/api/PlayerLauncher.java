/*
 * Builds a ResourceInfo from a download task of either engine and opens PlayerActivity with it.
 * startPlayer chooses the converter by the task's runtime class. Both converters put the formatted
 * size in token, the local file path in cookie and the source URL in password, and they tag the
 * engine. A converter that throws returns null, which startPlayer turns into a failure toast
 * instead of a launch.
 */
package com.jalronia.download.api;

import android.content.Context;

import com.norvetra.download.util.FileSizeFormatter;
import com.jalronia.download.bean.BaseDownloadTask;
import com.jalronia.download.bean.DownloadTask;
import com.jalronia.download.bean.DownloadTask2;
import com.jalronia.download.bean.ResourceInfo;
import com.jalronia.download.util.HashUtils;
import com.jalronia.download.util.ToastUtils;
import com.jalronia.download.ui.v2.ui.activity.PlayerActivity;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

public class PlayerLauncher {
    /**
     * A task of neither class, or a null task, leaves data null and so reaches the failure toast.
     */
    public static void startPlayer(Context context, BaseDownloadTask task) {
        ResourceInfo data = null;
        if (task instanceof DownloadTask) {
            data = toFlashData((DownloadTask) task);

        } else if (task instanceof DownloadTask2) {
            data = toThunderData((DownloadTask2) task);
        }

        if (data == null) {
            ToastUtils.showMessage("播放失败");
            return;
        }
        PlayerActivity.start(context, data);
    }


    private static ResourceInfo toFlashData(DownloadTask downloadTask) {
        try {
            ResourceInfo data = new ResourceInfo();
            // The file path is savePath followed directly by name, with no separator inserted
            // between them.
            data.setUuid(downloadTask.getUuid());// 唯一id
            data.setTitle(downloadTask.getName());
            // For magnet links, only the hash that HashUtils extracts is kept; other URLs are
            // stored whole.
            data.setReferer(downloadTask.isMagnet() ? HashUtils.extractHashDecoded(downloadTask.getUrl()) : downloadTask.getUrl());
            data.setToken(FileSizeFormatter.format(downloadTask.getFileSize()));//文件大小
            data.setCookie(downloadTask.getSavePath() + downloadTask.getName());//文件路径
            data.setPassword(downloadTask.getUrl());// 播放链接
            data.setEngine(ResourceInfo.EngineType.FLASH);// 下载引擎
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Unlike the flash converter, uuid holds the player URL, the title uses the decoded name, and
     * the size is read from the Thunder engine's task info by task id.
     */
    private static ResourceInfo toThunderData(DownloadTask2 downloadTask) {
        try {
            ResourceInfo data = new ResourceInfo();
            String playerUrl = downloadTask.getPlayerUrl();
            String playerUrlMessage = "playerUrl " + playerUrl;
            data.setUuid(playerUrl);// 播放链接
            data.setTitle(downloadTask.getDecodedName());
            data.setReferer(downloadTask.isMagnet() ? HashUtils.extractHashDecoded(downloadTask.getUrl()) : downloadTask.getUrl());
            XLTaskInfo task = null;
            String taskIdMessage = "ThunderDownloadTask toPlayerData getTaskId " + downloadTask.getTaskId();
            // An exception from this lookup or from reading mFileSize is caught below, so
            // startPlayer receives null and shows the failure toast.
            task = XLTaskHelper.instance().getTaskInfo(downloadTask.getTaskId());
            data.setToken(FileSizeFormatter.format(task.mFileSize));
            String fileSizeMessage = "ThunderDownloadTask toPlayerData mFileSize " + task.mFileSize;
            data.setCookie(downloadTask.getSavePath() + downloadTask.getDecodedName());//文件路径
            data.setPassword(downloadTask.getUrl());// 播放链接
            data.setEngine(ResourceInfo.EngineType.THUNDER);// 下载引擎
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
