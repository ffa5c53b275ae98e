/*
 * Static helpers that turn a pasted link into download-engine work and database rows for the task
 * beans. addPlayerTask is the entry point for online playback. Magnet links go through a cached or
 * freshly fetched torrent to a file-picker popup. Thunder, ed2k, ftp and http(s) links become a
 * temporary task registered with TaskManager and shown in a loading popup. addDownloadTask talks
 * to XLDownloadManager directly, and TaskManager.addTaskInternal calls it for selectable tasks.
 * The insert and post helpers write one row, build the matching bean and announce it on the
 * default EventBus, while the load helpers read all rows back after making sure the database is
 * initialised.
 */
package com.jalronia.download.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.norvetra.download.FlashDownloader;
import com.lxj.xpopup.XPopup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.jalronia.download.api.DownloadDatabase;
import com.jalronia.download.api.TorrentDownloader;
import com.jalronia.download.bean.DownloadTask;
import com.jalronia.download.bean.DownloadTask2;
import com.jalronia.download.bean.DownloadTask2Adapter;
import com.jalronia.download.bean.DownloadTaskAdapter2;
import com.jalronia.download.bean.TorrentDownloadTask;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.event.ItemListHolder;
import com.jalronia.download.event.JobListHolder;
import com.jalronia.download.ui.v1.popup.SelectFlieIndexPopup;
import com.jalronia.download.ui.v2.addtask.AddTaskHelper;
import com.jalronia.download.ui.v2.ui.popup.ThunderPlayerLoadingPopup;
import com.jalronia.download.util.ActivityUtil;
import com.jalronia.download.util.HashUtils;
import com.jalronia.download.util.ToastUtils;
import com.jalronia.download.dialog.LoadingDialog;
import com.xunlei.downloadlib.XLDownloadManager;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.EmuleTaskParam;
import com.xunlei.downloadlib.parameter.GetFileName;
import com.xunlei.downloadlib.parameter.GetTaskId;
import com.xunlei.downloadlib.parameter.P2spTaskParam;
import com.xunlei.downloadlib.parameter.TorrentInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TaskLauncher {

    /**
     * Every outcome is a popup or a toast. When upload is true, the link is also passed to
     * AddTaskHelper.uploadCloud with a name and a size before any popup is shown.
     */
    public static void addPlayerTask(final Context context, String url, final boolean upload) {
        String logBefore = "addPlayerTask url1 " + url;
        // Thunder links are converted first, so the scheme checks below see the converted URL and
        // pick the magnet or the direct branch from it.
        if (url.startsWith("thunder://")) {
            url = FlashDownloader.convertThunderLink(url);
        }
        String logAfter = "addPlayerTask url2 " + url;
        if (url.startsWith("magnet:?")) {
            final LoadingDialog loadingDialog = new LoadingDialog(ActivityUtil.getActivity(context));
            // The dialog stays up until the torrent is found on disk or the TorrentDownloader
            // callback fires; the cached, success and failure paths each dismiss it.
            loadingDialog.show("正在解析磁力链接...");
            // The torrent file is named after the decoded hash of the magnet link, so the same
            // magnet always maps to the same file under AppConfig.torrentDir and a later request
            // can reuse it.
            final String torrentPath = AppConfig.torrentDir + HashUtils.extractHashDecoded(url) + ".torrent";
            File file = new File(AppConfig.torrentDir + HashUtils.extractHashDecoded(url) + ".torrent");
            // A cached torrent skips the fetch and opens the file-index picker at once, then
            // returns so no download task is created here.
            if (file.exists()) {
                if (upload) {
                    // Name and size come from the torrent file through TorrentUtils; a multi-file
                    // torrent reports its base folder and the summed size of all its files.
                    String displayName = TorrentUtils.getDisplayName(torrentPath);
                    long totalSize = TorrentUtils.getTotalSize(torrentPath);
                    new AddTaskHelper().uploadCloud(context, url, displayName, totalSize);
                }
                loadingDialog.dismiss();
                XPopup.Builder builder = new XPopup.Builder(context);
                builder.enableDrag(true);
                builder.moveUpToKeyboard(Boolean.FALSE);
                SelectFlieIndexPopup selectFlieIndexPopup = new SelectFlieIndexPopup(context, url, torrentPath);
                builder.asCustom(selectFlieIndexPopup);
                selectFlieIndexPopup.show();
                return;
            }
            // Copied into a final local because url is reassigned above and the anonymous callback
            // can only capture effectively final variables.
            final String magnetUrl = url;
            // The torrent is fetched into the same directory and file name that the cache check
            // looks for, so after a success the next call for this magnet takes the cached branch.
            TorrentDownloader.createTask(url, AppConfig.torrentDir, HashUtils.extractHashDecoded(url) + ".torrent", new TorrentDownloader.TaskCallback() {

                @Override
                public void onTaskSuccess(long id, final String savedPath) {
                    if (upload) {
                        String displayName = TorrentUtils.getDisplayName(savedPath);
                        long totalSize = TorrentUtils.getTotalSize(savedPath);
                        new AddTaskHelper().uploadCloud(context, magnetUrl, displayName, totalSize);
                    }
                    loadingDialog.dismiss();
                    XPopup.Builder builder = new XPopup.Builder(context);
                    builder.enableDrag(true);
                    builder.moveUpToKeyboard(Boolean.FALSE);
                    SelectFlieIndexPopup selectFlieIndexPopup = new SelectFlieIndexPopup(context, magnetUrl, savedPath);
                    builder.asCustom(selectFlieIndexPopup);
                    selectFlieIndexPopup.show();
                }

                @Override
                public void onTaskFailure(long id, int errorCode) {
                    loadingDialog.dismiss();
                    ToastUtils.showMessage("解析失败");
                }
            });
        } else if (url.startsWith("thunder://") || url.startsWith("ed2k://") || url.startsWith("ftp://") || url.startsWith("http://") || url.startsWith("https://")) {
            // Direct links skip the picker: the file name derived from the URL serves as the task
            // name and as the local file under AppConfig.playerDir.
            String fileNameFromUrl = FlashDownloader.getFileName(url);
            if (upload) {
                new AddTaskHelper().uploadCloud(context, url, fileNameFromUrl, (long) url.length());
            }
            String playerDir = AppConfig.playerDir;
            // The playback URL points at where the engine will write the file, so it can be built
            // before the task is added; it is "" when the lookup throws.
            String playerUrl = getPlayerUrl(playerDir + fileNameFromUrl);
            String logPlayerUrl = "playerUrl " + playerUrl;
            // The torrent path is empty and the file index is -1, so the task key in TaskManager
            // becomes the URL followed by "|-1".
            DownloadTask2 task = createTaskBean(url, fileNameFromUrl, "", playerDir, -1);
            // A link already in the pending map is not added again; only a new popup is shown, for
            // this new bean.
            if (TaskManager.getInstance().isTempTask(task)) {
                task.setPlayerUrl(playerUrl);
                showLoadingPopup(context, task);
            } else if (TaskManager.getInstance().addTempTask(task) == -1) {
                ToastUtils.showMessage("在线解析任务添加失败，请重试");
            } else {
                task.setPlayerUrl(playerUrl);
                showLoadingPopup(context, task);
            }
        } else {
            ToastUtils.showMessage("解析链接错误");
        }
    }

    /**
     * Returns the id held in taskIdHolder after the last create call. With no file name given, one
     * is derived from the URL through XLDownloadManager. Each create call takes a new value from
     * the incrementAndGet counter on XLTaskHelper.instance().seq.
     */
    public static long addDownloadTask(String url, String cookie, String path, String fileName) {
        if (url.startsWith("thunder://")) {
            // Converted through XLDownloadManager rather than FlashDownloader as in addPlayerTask,
            // so the scheme checks below see the decoded link.
            url = XLDownloadManager.getInstance().parserThunderUrl(url);
        }
        GetTaskId taskIdHolder = new GetTaskId();
        if (TextUtils.isEmpty(fileName)) {
            GetFileName fileNameHolder = new GetFileName();
            XLDownloadManager.getInstance().getFileNameFromUrl(url, fileNameHolder);
            // The derived name is written back into fileName, so the task parameters below get it
            // instead of the empty value.
            fileName = fileNameHolder.getFileName();
        }
        // Only URLs other than ftp and http(s) pass through this block. Of those, only ed2k links
        // create an EmuleTaskParam task instead of the P2SP task below.
        if (!url.startsWith("ftp://") && !url.startsWith("http://") && !url.startsWith("https://")) {
            if (url.startsWith("ed2k://")) {
                EmuleTaskParam emuleParam = new EmuleTaskParam();
                emuleParam.setFilePath(path);
                emuleParam.setFileName(fileName);
                emuleParam.setUrl(url);
                emuleParam.setSeqId(XLTaskHelper.instance().seq.incrementAndGet());
                emuleParam.setCreateMode(1);
                XLDownloadManager.getInstance().createEmuleTask(emuleParam, taskIdHolder);
            }
            // Origin and user agent are set before startTask, and setTaskLxState runs after it;
            // the P2SP path below makes the same four calls in the same order.
            XLDownloadManager.getInstance().setDownloadTaskOrigin(taskIdHolder.getTaskId(), "out_app/out_app_paste");
            XLDownloadManager.getInstance().setOriginUserAgent(taskIdHolder.getTaskId(), "AndroidDownloadManager/4.4.4 (Linux; U; Android 4.4.4; Build/KTU84Q)");
            XLDownloadManager.getInstance().startTask(taskIdHolder.getTaskId());
            XLDownloadManager.getInstance().setTaskLxState(taskIdHolder.getTaskId(), 0, 1);
            // ed2k links stop here with the Emule task id, while the other URLs in this block go
            // on to create a P2SP task as well.
            if (url.startsWith("ed2k://")) {
                return taskIdHolder.getTaskId();
            }
        }
        // Create mode 1 and a fresh sequence id, as on the Emule path; user and password stay
        // empty.
        P2spTaskParam p2spParam = new P2spTaskParam();
        p2spParam.setCreateMode(1);
        p2spParam.setFileName(fileName);
        p2spParam.setFilePath(path);
        p2spParam.setUrl(url);
        p2spParam.setSeqId(XLTaskHelper.instance().seq.incrementAndGet());
        // The cookie is passed on as is, and the reference URL stays empty.
        p2spParam.setCookie(cookie);
        p2spParam.setRefUrl("");
        p2spParam.setUser("");
        p2spParam.setPass("");
        // createP2spTask fills taskIdHolder, and every following call uses the id it received.
        XLDownloadManager.getInstance().createP2spTask(p2spParam, taskIdHolder);
        XLDownloadManager.getInstance().setDownloadTaskOrigin(taskIdHolder.getTaskId(), "out_app/out_app_paste");
        XLDownloadManager.getInstance().setOriginUserAgent(taskIdHolder.getTaskId(), "AndroidDownloadManager/4.4.4 (Linux; U; Android 4.4.4; Build/KTU84Q)");
        XLDownloadManager.getInstance().startTask(taskIdHolder.getTaskId());
        XLDownloadManager.getInstance().setTaskLxState(taskIdHolder.getTaskId(), 0, 1);
        // TaskManager.addTaskInternal stores this id on the bean and treats -1 as failure.
        return taskIdHolder.getTaskId();
    }

    /**
     * Builds an unsaved bean with record id 0, task id 0 and status 0. When AppConfig.encodeBase64
     * is set, the name is Base64-encoded with flag 0 (Base64.DEFAULT), so "abc" is stored as
     * "YWJj\n".
     */
    public static DownloadTask2 createTaskBean(String url, String name, String torrentPath, String savePath, int fileIndex) {
        // plainName keeps the caller's text as the encoding input, since name is overwritten with
        // the encoded form.
        String plainName = name;
        if (AppConfig.encodeBase64) {
            name = Base64.encodeToString(plainName.getBytes(), 0);
        }
        DownloadTask2 downloadTask2 = new DownloadTask2();
        // Record id stays 0 because nothing is inserted here, unlike insertTaskRecord, which
        // stores the id returned by the insert.
        downloadTask2.setRecordId(0);
        downloadTask2.setTaskId(0);
        downloadTask2.setUrl(url);
        downloadTask2.setName(name);
        downloadTask2.setTorrentPath(torrentPath);
        downloadTask2.setSavePath(savePath);
        downloadTask2.setStatus(0);
        downloadTask2.setFileIndex(fileIndex);
        downloadTask2.setProgress(0);
        downloadTask2.setSaveBlocked(true);
        downloadTask2.setDownloadEngine(0);
        return downloadTask2;
    }

    /**
     * An empty or null path gives "" without calling the engine, and any exception from getLoclUrl
     * also gives "", so callers never see an exception.
     */
    public static String getPlayerUrl(String filePath) {
        String logMessage = "getPlayerUrl filePath " + filePath;
        try {
            if (TextUtils.isEmpty(filePath)) {
                return "";
            }
            return XLTaskHelper.instance().getLoclUrl(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Thin pass-through to XLTaskHelper; nothing is caught here, unlike the TorrentUtils getters.
     */
    public static TorrentInfo getTorrentInfo(String path) {
        return XLTaskHelper.instance().getTorrentInfo(path);
    }

    /**
     * A null bean counts as absent; otherwise only its URL and file index are compared, so the
     * same link with another file index is a different task.
     */
    public static boolean isTaskExists(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return false;
        }
        return isTaskExistsInDb(downloadTask.getUrl(), downloadTask.getFileIndex());
    }

    public static boolean isTaskExistsInDb(String url, int fileIndex) {
        // Selects every column of every row matching both URL and file index, and checks only
        // whether the resulting list is empty.
        return SQLite.select(new IProperty[0]).from(DownloadTask2.class).where(DownloadTaskAdapter2.url.is(url), DownloadTaskAdapter2.fileIndex.is(Integer.valueOf(fileIndex))).queryList().size() != 0;
    }

    /**
     * Initialises the database once if it is not ready; if it is still not ready afterwards, the
     * empty list is returned.
     */
    public static List<DownloadTask2> loadTaskList(Context context) {
        List<DownloadTask2> arrayList = new ArrayList<DownloadTask2>();
        if (!DownloadDatabase.isDatabaseReady()) {
            DownloadDatabase.initDatabase(context);
        }
        if (DownloadDatabase.isDatabaseReady()) {
            arrayList.clear();
            arrayList.addAll(SQLite.select(new IProperty[0]).from(DownloadTask2.class).where().queryList());
            // Rows with display status 1 or 3 come back with task id 0 and status 0, so those
            // beans hold no engine task id until they are added to TaskManager again; the stored
            // rows are not updated.
            for (int i = 0; i < arrayList.size(); i++) {
                if (((DownloadTask2) arrayList.get(i)).getDisplayStatus() == 1 || ((DownloadTask2) arrayList.get(i)).getDisplayStatus() == 3) {
                    ((DownloadTask2) arrayList.get(i)).setTaskId(0);
                    ((DownloadTask2) arrayList.get(i)).setStatus(0);
                }
            }
        }
        return arrayList;
    }

    /**
     * Same load and reset as loadTaskList, but for the TorrentDownloadTask table.
     */
    public static List<TorrentDownloadTask> loadLegacyTaskList(Context context) {
        List<TorrentDownloadTask> arrayList = new ArrayList<TorrentDownloadTask>();
        if (!DownloadDatabase.isDatabaseReady()) {
            DownloadDatabase.initDatabase(context);
        }
        if (DownloadDatabase.isDatabaseReady()) {
            arrayList.clear();
            arrayList.addAll(SQLite.select(new IProperty[0]).from(TorrentDownloadTask.class).where().queryList());
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).getDisplayStatus() == 1 || arrayList.get(i).getDisplayStatus() == 3) {
                    arrayList.get(i).setTaskId(0);
                    arrayList.get(i).setStatus(0);
                }
            }
        }
        return arrayList;
    }

    /**
     * Copies only URL, name, torrent path, save path and file index into a new row; status,
     * progress and the other bean fields are not carried over.
     */
    public static DownloadTask2 createTaskFromBean(DownloadTask downloadTask) {
        return insertTaskRecord(downloadTask.getUrl(), downloadTask.getName(), downloadTask.getTorrentPath(), downloadTask.getSavePath(), downloadTask.getFileIndex());
    }

    public static DownloadTask2 insertTaskRecord(String url, String name, String torrentPath, String savePath, int fileIndex) {
        String logMessage = "insertDatabase name " + name;
        // Writes task id 0, status 0, progress 0 and engine 0 alongside the given fields, and
        // keeps the value executeInsert returns as the record id of the returned bean.
        long executeInsert = SQLite.insert(DownloadTask2.class).columns(new IProperty[]{DownloadTaskAdapter2.taskId, DownloadTaskAdapter2.url, DownloadTaskAdapter2.name, DownloadTaskAdapter2.torrentPath, DownloadTaskAdapter2.savePath, DownloadTaskAdapter2.status, DownloadTaskAdapter2.fileIndex, DownloadTaskAdapter2.progress, DownloadTaskAdapter2.downloadEngine}).values(Long.valueOf(0), url, name, torrentPath, savePath, 0, Integer.valueOf(fileIndex), 0, 0).executeInsert();
        DownloadTask2 downloadTask2 = new DownloadTask2();
        // The bean mirrors the inserted row; unlike createTaskBean, the name is kept as given with
        // no Base64 step and saveBlocked is not set.
        downloadTask2.setRecordId(executeInsert);
        downloadTask2.setTaskId(0);
        downloadTask2.setUrl(url);
        downloadTask2.setName(name);
        downloadTask2.setTorrentPath(torrentPath);
        downloadTask2.setSavePath(savePath);
        downloadTask2.setStatus(0);
        downloadTask2.setFileIndex(fileIndex);
        downloadTask2.setProgress(0);
        downloadTask2.setDownloadEngine(0);
        return downloadTask2;
    }

    /**
     * Same as insertTaskRecord, but writes to the TorrentDownloadTask table, naming the columns
     * through DownloadTask2Adapter.
     */
    public static TorrentDownloadTask insertLegacyTaskRecord(String url, String name, String torrentPath, String savePath, int fileIndex) {
        String logMessage = "insertDatabase name " + name;
        long executeInsert = SQLite.insert(TorrentDownloadTask.class).columns(new IProperty[]{DownloadTask2Adapter.taskId, DownloadTask2Adapter.url, DownloadTask2Adapter.name, DownloadTask2Adapter.torrentPath, DownloadTask2Adapter.savePath, DownloadTask2Adapter.status, DownloadTask2Adapter.fileIndex, DownloadTask2Adapter.progress, DownloadTask2Adapter.downloadEngine}).values(Long.valueOf(0), url, name, torrentPath, savePath, 0, Integer.valueOf(fileIndex), 0, 0).executeInsert();
        TorrentDownloadTask torrentDownloadTask = new TorrentDownloadTask();
        torrentDownloadTask.setRecordId(executeInsert);
        torrentDownloadTask.setTaskId(0);
        torrentDownloadTask.setUrl(url);
        torrentDownloadTask.setName(name);
        torrentDownloadTask.setTorrentPath(torrentPath);
        torrentDownloadTask.setSavePath(savePath);
        torrentDownloadTask.setStatus(0);
        torrentDownloadTask.setFileIndex(fileIndex);
        torrentDownloadTask.setProgress(0);
        torrentDownloadTask.setDownloadEngine(0);
        return torrentDownloadTask;
    }

    /**
     * The popup receives the bean itself, so callers set the player URL on it before calling this.
     */
    public static void showLoadingPopup(Context context, DownloadTask2 downloadTask2) {
        XPopup.Builder builder = new XPopup.Builder(context);
        builder.enableDrag(true);
        builder.moveUpToKeyboard(Boolean.FALSE);
        ThunderPlayerLoadingPopup thunderPlayerLoadingPopup = new ThunderPlayerLoadingPopup(context, downloadTask2);
        builder.asCustom(thunderPlayerLoadingPopup);
        thunderPlayerLoadingPopup.show();
    }

    /**
     * Posts the newly inserted bean with its record id, not the argument, as a one-item
     * JobListHolder on the default EventBus.
     */
    public static void postTaskAddedEvent(DownloadTask downloadTask) {
        DownloadTask2 createdTask = createTaskFromBean(downloadTask);
        ArrayList arrayList = new ArrayList();
        arrayList.add(createdTask);
        EventBus.getDefault().post(new JobListHolder(arrayList));
    }

    public static void postTaskInsertEvent(DownloadTask2 downloadTask2) {
        // The bean's own save path is ignored. If HashUtils.extractHashDecoded returns "abc" for
        // the torrent path and the file index is 2, the path is AppConfig.magnetSaveDir +
        // "abc/2/", so each file of one torrent gets its own folder.
        String savePath = AppConfig.magnetSaveDir + HashUtils.extractHashDecoded(downloadTask2.getTorrentPath()) + "/" + downloadTask2.getFileIndex() + "/";
        DownloadTask2 insertedTask = insertTaskRecord(downloadTask2.getUrl(), downloadTask2.getName(), downloadTask2.getTorrentPath(), savePath, downloadTask2.getFileIndex());
        ArrayList arrayList = new ArrayList();
        arrayList.add(insertedTask);
        EventBus.getDefault().post(new JobListHolder(arrayList));
    }

    public static void postLegacyTaskEvent(DownloadTask2 downloadTask2) {
        // Same layout as postTaskInsertEvent, but under AppConfig.offlineSaveDir, inserting into
        // the TorrentDownloadTask table and posting an ItemListHolder instead.
        String savePath = AppConfig.offlineSaveDir + HashUtils.extractHashDecoded(downloadTask2.getTorrentPath()) + "/" + downloadTask2.getFileIndex() + "/";
        TorrentDownloadTask insertLegacyTaskRecord = insertLegacyTaskRecord(downloadTask2.getUrl(), downloadTask2.getName(), downloadTask2.getTorrentPath(), savePath, downloadTask2.getFileIndex());
        ArrayList arrayList = new ArrayList();
        arrayList.add(insertLegacyTaskRecord);
        EventBus.getDefault().post(new ItemListHolder(arrayList));
    }
}
