// Stand-in for the Xunlei download library (com.xunlei.downloadlib, not served): a task's state.
package com.xunlei.downloadlib.parameter;

public class XLTaskInfo {
    public long mTaskId;
    /** 0 connecting, 1 downloading, 2 success, 3 failed. */
    public int mTaskStatus;
    public int mErrorCode;
    public long mFileSize;
    public long mDownloadSize;
    /** Bytes per second. */
    public long mDownloadSpeed;
}
