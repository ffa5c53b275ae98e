/*
 * Receives MagnetApi results for one primary parse and applies them to the FileListActivity state
 * reached through its PrimaryParseRunnable. Every callback first checks parseCancelled, so results
 * arriving after the waiting popup has closed are only logged. Success races the backup path
 * through parseSucceeded, and failures share failCount with it.
 */
package com.jalronia.download.offline.ui.activity;

import com.jalronia.download.magnet.RemoteConfig;
import com.jalronia.download.magnet.api.callback.DownloadCallback;
import com.jalronia.download.magnet.util.VipUtils;
import com.jalronia.download.util.ToastUtils;

/**
 * 主解析回调
 */
class PrimaryParseCallback extends DownloadCallback {

    final PrimaryParseRunnable runnable;

    PrimaryParseCallback(PrimaryParseRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onFail(String errMsg) {
        runnable.activity.appendLog("主用解析解析失败：" + errMsg);
        if (runnable.activity.parseCancelled) {
            runnable.activity.appendLog("主用解析解析失败，取消解析，停止执行");
            return;
        }
        // The messages "success" and "unusable" are not counted. Any other message counts one
        // failure and calls timer.onFinish() to start the backup search at once instead of waiting
        // for the countdown.
        if (!errMsg.equals("success") && !errMsg.equals("unusable")) {
            runnable.activity.failCount++;
            runnable.activity.showParseFailure();
            runnable.timer.onFinish();
        }
    }

    @Override
    public void onUrlReady(String fileUrl) {
        runnable.activity.appendLog("主用解析解析成功：" + fileUrl);
        if (runnable.activity.parseCancelled) {
            runnable.activity.appendLog("主用解析解析成功，取消解析，停止执行");
            return;
        }
        if (runnable.activity.parseSucceeded) {
            runnable.activity.appendLog("主用解析解析成功，备用解析已经解析成功，停止执行");
            return;
        }
        runnable.activity.parseSucceeded = true;
        runnable.activity.resultUrl = fileUrl;
        // The URL is recorded before this check, but it is shown only while the loading popup is
        // still open.
        if (null != runnable.activity.loadingPopup && runnable.activity.loadingPopup.isShow()) {
            runnable.activity.loadingPopup.dismiss();
            runnable.timer.cancel();
            runnable.activity.handleParseUrl(runnable.activity.resultUrl);
        }
    }

    @Override
    public void onLimitReached() {
        runnable.activity.appendLog("主用解析解析失败：unusable");
        if (runnable.activity.parseCancelled) {
            runnable.activity.appendLog("主用解析解析失败：unusable，取消解析，停止执行");
            return;
        }
        // Cancelling the timer keeps the backup search from starting. The prompt follows
        // VipUtils.getVipType(): 0 and 1 open the purchase dialog with the normal or VIP text, 2
        // shows only a toast, and any other value shows nothing.
        runnable.timer.cancel();
        runnable.activity.parseFailed = true;
        runnable.activity.failCount++;
        if (null != runnable.activity.loadingPopup && runnable.activity.loadingPopup.isShow()) {
            runnable.activity.loadingPopup.dismiss();
        }
        int result = VipUtils.getVipType();
        if (result == 0) {
            runnable.activity.showVipDialog(RemoteConfig.normalUnusableTips);
        } else if (result == 1) {
            runnable.activity.showVipDialog(RemoteConfig.vipUnusableTips);
        } else if (result == 2) {
            ToastUtils.showMessage(RemoteConfig.svipUnusableTips);
        }
    }
}
