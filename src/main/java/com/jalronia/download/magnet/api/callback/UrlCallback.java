package com.jalronia.download.magnet.api.callback;

import com.jalronia.download.magnet.model.FolderData;

/**
 * A magnet's file list, as MagnetApi.parseMagnet hands it on.
 */
public interface UrlCallback {
    void onSuccess(FolderData folderData);

    void onFailure(String error);
}
