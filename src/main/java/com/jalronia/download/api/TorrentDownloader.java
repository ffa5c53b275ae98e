/*
 * Starts magnet downloads through one shared downloader instance and reports their outcome
 * asynchronously. createTask stops any task already registered for the same URL, records the new
 * task ID in taskMap, and posts a TaskPoller that checks the task's status once a second. The
 * poller calls back success or failure and then stops the task, giving up with failure once
 * taskTimeoutMs is reached while the status is still 0 or 1. createTask must run on a thread with
 * a Looper, because it creates Handlers with no arguments.
 */
package com.jalronia.download.api;

import android.os.Handler;

import com.jalronia.download.util.FileUtils;
import com.xunlei.downloadlib.parameter.TorrentInfo;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.util.HashMap;

public class TorrentDownloader {

    /**
     * Maps each download URL to its latest task ID so a repeated URL stops the earlier task first;
     * entries stay after the task ends.
     */
    private static HashMap<String, Long> taskMap;

    /**
     * Equals 10 000 ms. elapsedMs rises by 1000 before each check, so the tenth poll sees 10 000
     * >= 10 000 and reports failure, about ten seconds after createTask.
     */
    private static int taskTimeoutMs = 1000 * 10;

    private static com.xunlei.downloadlib.XLTaskHelper xlDownloader;

    static {
        taskMap = new HashMap<>();
        xlDownloader = com.xunlei.downloadlib.XLTaskHelper.instance();
    }

    public static void printTorrentInfo(String torrentPath) {
        TorrentInfo info = xlDownloader.getTorrentInfo(torrentPath);
        String msg = "TorrentInfo mFileCount " + info.mFileCount;
        msg = "TorrentInfo mInfoHash " + info.mInfoHash;
        msg = "TorrentInfo mIsMultiFiles " + info.mIsMultiFiles;
        msg = "TorrentInfo mMultiFileBaseFolder " + info.mMultiFileBaseFolder;
        for (int i = 0, cnt = info.mFileCount; i < cnt; i++) {
            msg = "TorrentInfo mSubFileInfo hash " + info.mSubFileInfo[i].hash;
            msg = "TorrentInfo mSubFileInfo mFileIndex " + info.mSubFileInfo[i].mFileIndex;
            msg = "TorrentInfo mSubFileInfo mFileName " + info.mSubFileInfo[i].mFileName;
            msg = "TorrentInfo mSubFileInfo mFileSize " + info.mSubFileInfo[i].mFileSize;
            msg = "TorrentInfo mSubFileInfo mRealIndex " + info.mSubFileInfo[i].mRealIndex;
            msg = "TorrentInfo mSubFileInfo mSubPath " + info.mSubFileInfo[i].mSubPath;
            msg = "TorrentInfo mSubFileInfo playUrl " + info.mSubFileInfo[i].playUrl;
        }
    }


    public interface TaskCallback {
        void onTaskSuccess(long taskId, String path);

        void onTaskFailure(long taskId, int navErrorCode);
    }

    public static class TaskPoller implements Runnable {

        private Handler handler;
        private long taskId;
        private String taskPath; // 带文件名的路径
        private TaskCallback callback;
        /**
         * Grows by 1000 on each run to match the 1000 ms repost delay, so it counts polls rather
         * than measuring real time.
         */
        private int elapsedMs = 0;

        public TaskPoller(Handler handler, long taskId, String taskKey, String taskPath, TaskCallback callback) {
            this.handler = handler;
            this.taskId = taskId;
            this.taskPath = taskPath;
            this.callback = callback;
        }

        @Override
        public void run() {
            elapsedMs += 1000;
            XLTaskInfo taskInfo = xlDownloader.getTaskInfo(taskId);
            // Status 0 or 1 keeps polling until the timeout, 2 reports success and 3 reports
            // failure with the task's error code; any other status is judged by whether the file
            // at taskPath is valid.
            switch (taskInfo.mTaskStatus) {
                case 0:
                case 1:
                    if (elapsedMs >= taskTimeoutMs) {
                        callback.onTaskFailure(taskId, taskInfo.mErrorCode);
                        xlDownloader.stopTask(taskId);
                        return;
                    }
                    // Reposting the same poller keeps its elapsedMs, which is what lets the
                    // timeout build up across polls.
                    handler.postDelayed(this, 1000);
                    break;
                case 3:
                    callback.onTaskFailure(taskId, taskInfo.mErrorCode);
                    xlDownloader.stopTask(taskId);
                    break;
                case 2:
                    callback.onTaskSuccess(taskId, taskPath);
                    xlDownloader.stopTask(taskId);
                    break;
                default:
                    if (!FileUtils.isFileValid(taskPath)) {
                        callback.onTaskFailure(taskId, taskInfo.mErrorCode);
                        xlDownloader.stopTask(taskId);
                    } else {
                        callback.onTaskSuccess(taskId, taskPath);
                        xlDownloader.stopTask(taskId);
                    }
                    break;
            }
        }

    }

    /**
     * Returns the task ID at once; the result arrives later through callback. If addMagentTask
     * throws, the exception is printed and a task ID of 0 is still stored, polled and returned.
     */
    public static long createTask(String downloadUrl, String path, String fileName, final TaskCallback callback) {

        // Stopping and removing the earlier task for this URL leaves one task per URL in taskMap.
        if (taskMap.containsKey(downloadUrl)) {
            // 当前已经有该任务了。删掉先
            xlDownloader.stopTask(taskMap.get(downloadUrl));
            taskMap.remove(downloadUrl);
        }

        long taskId = 0;
        try {
            taskId = xlDownloader.addMagentTask(downloadUrl, path, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        taskMap.put(downloadUrl, taskId);
        // 需要轮询才知道成功与否
        // 仅返回taskId，成功与否，调用者不轮询，由callback来提供

        Handler handler = new Handler();
        // path and fileName are joined with no separator, so path must end with one for the poller
        // to check the right file, e.g. "/sdcard/dl/" + "a.mkv". The first poll runs 1000 ms
        // later.
        handler.postDelayed(new TaskPoller(new Handler(), taskId, downloadUrl, path + fileName, callback), 1000);
        return taskId;
    }

}
