// Stand-in for the Xunlei download library (com.xunlei.downloadlib, not served): one task of the
// engine, run on its own background thread; its state is what XLTaskInfo reports.
package com.xunlei.downloadlib;

import com.xunlei.downloadlib.parameter.XLTaskInfo;

abstract class EngineTask implements Runnable {
    static final int ERROR_IO = 1;
    static final int ERROR_UNSUPPORTED = 2;

    volatile int status;
    volatile int errorCode;
    volatile long fileSize;
    volatile long downloaded;
    volatile long speed;
    volatile boolean stopped;
    private Thread thread;
    private long sampleBytes;
    private long sampleTime;

    synchronized void start() {
        if (thread == null && !stopped) {
            thread = new Thread(this, "XLTask");
            thread.setDaemon(true);
            thread.start();
        }
    }

    void stop() {
        stopped = true;
    }

    void fail(int code) {
        errorCode = code;
        status = 3;
    }

    /** Sets the downloaded size and, once a second, the speed from the bytes since the last sample. */
    void progress(long bytes) {
        downloaded = bytes;
        long now = System.currentTimeMillis();
        if (sampleTime == 0) {
            sampleTime = now;
            sampleBytes = bytes;
        } else if (now - sampleTime >= 1000) {
            speed = (bytes - sampleBytes) * 1000 / (now - sampleTime);
            sampleTime = now;
            sampleBytes = bytes;
        }
    }

    XLTaskInfo info(long id) {
        XLTaskInfo info = new XLTaskInfo();
        info.mTaskId = id;
        info.mTaskStatus = status;
        info.mErrorCode = errorCode;
        info.mFileSize = fileSize;
        info.mDownloadSize = downloaded;
        info.mDownloadSpeed = status == 1 ? speed : 0;
        return info;
    }
}
