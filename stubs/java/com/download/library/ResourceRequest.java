// Stand-in for the Justson downloader (com.download.library, not served): the builder of one
// download; enqueue starts it and reports to the listener.
package com.download.library;

public class ResourceRequest {

    private final DownloadImpl mDownloadImpl;
    private final DownloadTask mDownloadTask;

    ResourceRequest(DownloadImpl downloadImpl) {
        mDownloadImpl = downloadImpl;
        mDownloadTask = new DownloadTask(downloadImpl);
    }

    public ResourceRequest url(String url) {
        mDownloadTask.mUrl = url;
        return this;
    }

    /** Progress is reported several times a second instead of about once a second. */
    public ResourceRequest quickProgress() {
        mDownloadTask.mQuickProgress = true;
        return this;
    }

    /** A header sent with the request; one with an empty name is left out. */
    public ResourceRequest addHeader(String name, String value) {
        mDownloadTask.mHeaders.put(name, value);
        return this;
    }

    /** Shows the download's progress in a notification. */
    public ResourceRequest setEnableIndicator(boolean enableIndicator) {
        mDownloadTask.mEnableIndicator = enableIndicator;
        return this;
    }

    /** Opens the finished file with the app that views its type, without an MD5 check. */
    public ResourceRequest autoOpenIgnoreMD5() {
        mDownloadTask.mAutoOpen = true;
        return this;
    }

    /** How many times a failed connection is tried again, resuming where it stopped. */
    public ResourceRequest setRetry(int retry) {
        mDownloadTask.mRetry = retry;
        return this;
    }

    /** The longest time in milliseconds a connection may wait for data before it fails. */
    public ResourceRequest setBlockMaxTime(long blockMaxTime) {
        mDownloadTask.mBlockMaxTime = blockMaxTime;
        return this;
    }

    public void enqueue(DownloadListener downloadListener) {
        mDownloadTask.mDownloadListener = downloadListener;
        mDownloadImpl.enqueue(mDownloadTask);
    }
}
