// Stand-in for the Xunlei download library (com.xunlei.downloadlib, not served): the download
// manager that holds the tasks. HTTP(S)/FTP tasks run in HttpTask, BitTorrent tasks in BtTask;
// ed2k has no network here: an ed2k task fails at once.
package com.xunlei.downloadlib;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.xunlei.downloadlib.parameter.EmuleTaskParam;
import com.xunlei.downloadlib.parameter.GetFileName;
import com.xunlei.downloadlib.parameter.GetTaskId;
import com.xunlei.downloadlib.parameter.P2spTaskParam;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class XLDownloadManager {
    private static final XLDownloadManager INSTANCE = new XLDownloadManager();

    /** Task ids start above 1000: callers read a smaller id as a failed create. */
    private final AtomicLong nextId = new AtomicLong(1000);
    private final Map<Long, EngineTask> tasks = new ConcurrentHashMap<>();

    public static XLDownloadManager getInstance() {
        return INSTANCE;
    }

    /** thunder://Base64("AA" + url + "ZZ") to url; anything else is returned as it is. */
    public String parserThunderUrl(String url) {
        if (url == null || !url.startsWith("thunder://")) {
            return url;
        }
        String body = url.substring("thunder://".length());
        body = body.endsWith("/") ? body.substring(0, body.length() - 1) : body;
        String decoded = new String(Base64.decode(body, Base64.DEFAULT), StandardCharsets.UTF_8);
        if (decoded.startsWith("AA") && decoded.endsWith("ZZ")) {
            decoded = decoded.substring(2, decoded.length() - 2);
        }
        return decoded;
    }

    /** The name of ed2k://|file|name|size|hash|/, else the last path segment of the URL. */
    public int getFileNameFromUrl(String url, GetFileName fileName) {
        String name = null;
        if (url.startsWith("ed2k://")) {
            String[] parts = url.split("\\|");
            name = parts.length > 2 ? Uri.decode(parts[2]) : null;
        } else {
            name = Uri.parse(url).getLastPathSegment();
        }
        fileName.setFileName(TextUtils.isEmpty(name) ? "index.html" : name);
        return 0;
    }

    public int createP2spTask(P2spTaskParam param, GetTaskId taskId) {
        HttpTask task = new HttpTask(param.mUrl, new File(param.mFilePath, param.mFileName), param.mCookie, param.mRefUrl);
        taskId.setTaskId(add(task));
        return 0;
    }

    public int createEmuleTask(EmuleTaskParam param, GetTaskId taskId) {
        EngineTask task = new EngineTask() {
            @Override
            public void run() {
                fail(ERROR_UNSUPPORTED);
            }
        };
        taskId.setTaskId(add(task));
        return 0;
    }

    /** The origin only labels a task for the library's statistics: nothing to keep. */
    public int setDownloadTaskOrigin(long taskId, String origin) {
        return 0;
    }

    public int setOriginUserAgent(long taskId, String userAgent) {
        EngineTask task = tasks.get(taskId);
        if (task instanceof HttpTask) {
            ((HttpTask) task).userAgent = userAgent;
        }
        return 0;
    }

    public int startTask(long taskId) {
        EngineTask task = tasks.get(taskId);
        if (task != null) {
            task.start();
        }
        return 0;
    }

    /** The accelerated ("LX") state of Xunlei's own servers: none here. */
    public int setTaskLxState(long taskId, int index, int state) {
        return 0;
    }

    long add(EngineTask task) {
        long id = nextId.incrementAndGet();
        tasks.put(id, task);
        return id;
    }

    EngineTask task(long taskId) {
        return tasks.get(taskId);
    }

    void release(long taskId) {
        EngineTask task = tasks.remove(taskId);
        if (task != null) {
            task.stop();
        }
    }
}
