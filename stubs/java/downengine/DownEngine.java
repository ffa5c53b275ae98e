// Java half of the stand-in for the native download engine libdownengine.so (not available): the
// C stand-in stubs/native/downengine.c answers E4AHelper's download natives by calling these
// methods, which hand the work to the Xunlei library stand-in (com.xunlei.downloadlib).
// getTaskInfo answers {taskId, speed, downloadedSize, fileSize, status} (status as XLTaskInfo:
// 0 connecting, 1 downloading, 2 success, 3 failed); getInfoFromTorrentFile answers
// {groupId: info hash, title: base folder or file name, files: [{index, path, name, size}]}.
package downengine;

import android.text.TextUtils;

import com.xunlei.downloadlib.XLDownloadManager;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.GetFileName;
import com.xunlei.downloadlib.parameter.GetTaskId;
import com.xunlei.downloadlib.parameter.P2spTaskParam;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DownEngine {
    private DownEngine() {
    }

    static int addHttpTask(String url, String refUrl, String savePath, String saveName, boolean useNative, int threadCount, String cookies) {
        XLDownloadManager manager = XLDownloadManager.getInstance();
        if (TextUtils.isEmpty(saveName)) {
            GetFileName name = new GetFileName();
            manager.getFileNameFromUrl(url, name);
            saveName = name.getFileName();
        }
        P2spTaskParam param = new P2spTaskParam();
        param.setUrl(url);
        param.setRefUrl(refUrl);
        param.setCookie(cookies);
        param.setFilePath(savePath);
        param.setFileName(saveName);
        param.setSeqId(XLTaskHelper.instance().seq.incrementAndGet());
        GetTaskId taskId = new GetTaskId();
        manager.createP2spTask(param, taskId);
        manager.startTask(taskId.getTaskId());
        return (int) taskId.getTaskId();
    }

    /** Fetches the .torrent of the magnet into savePath as infoHash.torrent. */
    static int addMagnetTask(String magnetUrl, String resolvedUrl, String infoHash, String savePath) {
        return (int) XLTaskHelper.instance().addMagentTask(magnetUrl, savePath, infoHash + ".torrent");
    }

    static int addTorrentTask(String torrentPath, String resolvedUrl, int[] selectedIndices, String savePath) {
        return (int) XLTaskHelper.instance().addTorrentTask(torrentPath, savePath, selectedIndices);
    }

    static int addEd2kTask(String ed2kUrl, String resolvedUrl, String savePath, String saveName) {
        return (int) XLTaskHelper.instance().addThunderTask(ed2kUrl, savePath, saveName);
    }

    static String getTaskInfo(int taskId) throws JSONException {
        XLTaskInfo info = XLTaskHelper.instance().getTaskInfo(taskId);
        return new JSONObject().put("taskId", taskId).put("speed", info.mDownloadSpeed)
                .put("downloadedSize", info.mDownloadSize).put("fileSize", info.mFileSize)
                .put("status", info.mTaskStatus).toString();
    }

    static void stopTask(int taskId) {
        XLTaskHelper.instance().stopTask(taskId);
    }

    /** "" when the file is missing or not a torrent. */
    static String getInfoFromTorrentFile(String torrentPath) throws JSONException {
        TorrentInfo info = XLTaskHelper.instance().getTorrentInfo(torrentPath);
        if (info == null) {
            return "";
        }
        JSONArray files = new JSONArray();
        for (TorrentFileInfo file : info.mSubFileInfo) {
            files.put(new JSONObject().put("index", file.mFileIndex).put("path", file.mSubPath)
                    .put("name", file.mFileName).put("size", file.mFileSize));
        }
        String title = info.mIsMultiFiles ? info.mMultiFileBaseFolder : info.mSubFileInfo[0].mFileName;
        return new JSONObject().put("groupId", info.mInfoHash).put("title", title).put("files", files).toString();
    }
}
