/*
 * Handles the result of parsing an offline magnet link. On success it syncs the torrent to the
 * cloud folder when asked, closes the loading dialog and passes the URL and torrent path to
 * TaskCreator; on failure it closes the dialog and shows a toast. The URL, context, helper and
 * auto-sync flag are all read from the OfflinePermissionCallback that created it.
 */
package com.jalronia.download.ui.v2.addtask;

import com.jalronia.download.api.TaskCreator;
import com.jalronia.download.api.TorrentDownloader;
import com.jalronia.download.task.TorrentUtils;
import com.jalronia.download.util.ToastUtils;
import com.jalronia.download.dialog.LoadingDialog;

class OfflineTorrentCallback implements TorrentDownloader.TaskCallback {
    final OfflinePermissionCallback permissionCallback;
    final LoadingDialog loadingDialog;
    OfflineTorrentCallback(OfflinePermissionCallback permissionCallback, LoadingDialog loadingDialog) {
        this.permissionCallback = permissionCallback;
        this.loadingDialog = loadingDialog;
    }
    @Override
    public void onTaskSuccess(long taskId, String filePath) {
        // The name and size for the cloud entry come from the parsed torrent file, not from the
        // link.
        if (permissionCallback.uploadToCloud) {
            String fileName = TorrentUtils.getDisplayName(filePath);
            long fileSize = TorrentUtils.getTotalSize(filePath);
            permissionCallback.helper.uploadCloud(permissionCallback.context, permissionCallback.url, fileName, fileSize);
        }
        loadingDialog.dismiss();
        TaskCreator.addOfflineParseResult(permissionCallback.url, filePath);
    }
    @Override
    public void onTaskFailure(long taskId, int errorCode) {
        loadingDialog.dismiss();
        ToastUtils.showMessage("");
    }
}
