/*
 * Starts the primary parse for one file. It asks MagnetApi for the link of the file at fileData's
 * index within the folder hash, and passes itself to PrimaryParseCallback so results can reach the
 * activity and the timer.
 */
package com.jalronia.download.offline.ui.activity;

import android.os.CountDownTimer;

import com.jalronia.download.magnet.MagnetApi;
import com.jalronia.download.magnet.model.FileData;

/**
 * 主用解析线程
 */
class PrimaryParseRunnable implements Runnable {

    final FileListActivity activity;
    final FileData fileData;
    final CountDownTimer timer;

    PrimaryParseRunnable(FileListActivity activity, FileData fileData, CountDownTimer timer) {
        this.activity = activity;
        this.fileData = fileData;
        this.timer = timer;
    }

    @Override
    public void run() {
        activity.appendLog("开始启用主用解析");
        MagnetApi.getInstance().getDownUrl(FileListActivity.pendingData.getHash(), fileData.getIndex(), new PrimaryParseCallback(this));
    }
}
