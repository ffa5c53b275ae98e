package com.jalronia.download.magnet.api.callback;

/**
 * Raw reply of the parse server's magnet file list (DownloadApi.parseMagnet).
 */
public interface MagnetCallback {
    void onSuccess(String json);

    void onError(String msg);
}
