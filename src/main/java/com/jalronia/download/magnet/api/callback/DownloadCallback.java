package com.jalronia.download.magnet.api.callback;

/**
 * Result of asking the parse server for a file's download address (DownloadApi.requestFileUrl and
 * requestXlFileUrl).
 */
public abstract class DownloadCallback {

    /** The address, checked or replaced by a working host. */
    public abstract void onUrlReady(String url);

    /** The server refused or gave no usable address. */
    public abstract void onFail(String msg);

    /** The server's code 888: the user's quota is used up. */
    public abstract void onLimitReached();

    /** The request itself failed; this counts as a failure. */
    public void onError(String msg) {
        onFail(msg);
    }
}
