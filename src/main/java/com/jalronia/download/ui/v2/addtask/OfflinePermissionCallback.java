/*
 * Continues an offline magnet download once the storage permission request is answered. When
 * permission is granted, it rejects filtered links, shows a loading dialog and starts link
 * parsing, handing itself and the dialog to OfflineTorrentCallback for the result. When permission
 * is denied, it only shows a toast. Its fields keep the helper, URL, context and auto-sync flag so
 * the later callback can reach them.
 */
package com.jalronia.download.ui.v2.addtask;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.jalronia.download.api.LexiconFilter;
import com.jalronia.download.api.PermissionHelper;
import com.jalronia.download.util.ActivityUtil;
import com.jalronia.download.util.LinkParser;
import com.jalronia.download.util.ToastUtils;
import com.jalronia.download.dialog.LoadingDialog;

class OfflinePermissionCallback implements PermissionHelper.PermissionCallback {
    final AddTaskHelper helper;
    final String url;
    final Context context;
    final boolean uploadToCloud;
    OfflinePermissionCallback(AddTaskHelper helper, String url, Context context, boolean uploadToCloud) {
        this.helper = helper;
        this.url = url;
        this.context = context;
        this.uploadToCloud = uploadToCloud;
    }
    @Override
    public void onGranted() {
        // 检查敏感词
        if (LexiconFilter.hasMagnetWord(url)) {
            // Filtered links stop here before any dialog appears, including when
            // startOfflineDownload is called directly rather than through addTask.
            ToastUtils.showMessage("");
            return;
        }
        // 解析磁链期间显示加载弹窗
        Activity activity = ActivityUtil.getActivity(context);
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show("");
        String parseUrl = url;
        // The dialog is passed on so OfflineTorrentCallback can dismiss it on either outcome.
        LinkParser.parseTorrentLink(parseUrl, new OfflineTorrentCallback(this, loadingDialog));
    }
    @Override
    public void onDenied() {
        Toast.makeText(context,
                "", Toast.LENGTH_SHORT).show();
    }
}
