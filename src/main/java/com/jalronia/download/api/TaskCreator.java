/*
 * Creates download task rows in DBFlow tables and announces them to the UI. Magnet and direct-link
 * tasks go into the DownloadTask table with status 666 and are handed to DownloadCenter. Torrent
 * and HTTP list tasks are rows built by TaskLauncher and are published as JobListHolder or
 * ItemListHolder events on EventBus. Every entry point except addOfflineParseResult then
 * increments DownloadCounter, refreshes ConfigManager when UserSession has no VIP info, shows a
 * toast, calls MainActivity.launch(context, 0, true) and posts NumberHolder(2) plus an
 * IntValueHolder status event. When AppConfig.encodeBase64 is set, names are stored
 * Base64-encoded, so duplicate checks must compare encoded names.
 */
package com.jalronia.download.api;

import android.content.Context;
import android.util.Base64;

import com.norvetra.download.FlashDownloader;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.jalronia.download.bean.DownloadTask;
import com.jalronia.download.bean.DownloadTask2;
import com.jalronia.download.bean.DownloadTask2Adapter;
import com.jalronia.download.bean.DownloadTaskAdapter;
import com.jalronia.download.bean.DownloadTaskAdapter2;
import com.jalronia.download.bean.FileItem;
import com.jalronia.download.bean.TorrentDownloadTask;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.config.ConfigManager;
import com.jalronia.download.constant.TaskStatus;
import com.jalronia.download.manager.DownloadCenter;
import com.jalronia.download.task.TaskLauncher;
import com.jalronia.download.task.TorrentUtils;
import com.jalronia.download.event.IntValueHolder;
import com.jalronia.download.event.ItemListHolder;
import com.jalronia.download.event.JobListHolder;
import com.jalronia.download.event.NumberHolder;
import com.jalronia.download.event.StringPairHolder;
import com.jalronia.download.ui.v1.activity.MainActivity;
import com.jalronia.download.util.DownloadCounter;
import com.jalronia.download.util.HashUtils;
import com.jalronia.download.util.ThreadUtils;
import com.jalronia.download.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 下载任务创建器
 * 负责创建和添加各种类型的下载任务到数据库和界面
 */
public class TaskCreator {

    /**
     * 添加磁力链接任务列表
     *
     * @param context  上下文
     * @param magnetUrl 磁力链接 URL
     * @param torrentPath 种子文件路径
     * @param fileList   选中的文件列表
     */
    public static void addMagnetTasks(final Context context, final String magnetUrl,
                                     final String torrentPath,
                                     final List<FileItem> fileList) {
        // The outer try only guards thread creation. An exception inside the worker, such as one
        // from the insert, is not caught by this method.
        try {
            new Thread(() -> {
                final List<DownloadTask> addedTasks = new ArrayList<>();

                // 遍历文件列表，为每个选中的文件创建任务
                for (int i = 0; i < fileList.size(); i++) {
                    FileItem fileItem = fileList.get(i);
                    if (!fileItem.isFolder() && fileItem.isChecked()) {
                        int fileIndex = fileItem.getFileIndex();
                        String fileName = fileItem.getName();

                        // Base64.DEFAULT adds line breaks to the output, so any lookup by name
                        // must encode the same way for the stored value to match.
                        if (AppConfig.encodeBase64) {
                            fileName = Base64.encodeToString(fileName.getBytes(), Base64.DEFAULT);
                        }

                        String downloadUrl = magnetUrl;
                        String taskName = fileName;
                        String folderName = TorrentUtils.getDisplayName(torrentPath);
                        // All files of one torrent share one folder named by the torrent's info
                        // hash under the download path, downloadPath + hash + "/". Files are told
                        // apart by fileIndex, not by subfolder, unlike addBtTaskList.
                        String savePath = AppConfig.getDownloadPath() + TorrentUtils.getInfoHash(torrentPath) + "/";

                        String logHash = "addFlashMagnetTaskToList hash:" + TorrentUtils.getInfoHash(torrentPath);
                        String logSavePath = "addFlashMagnetTaskToList savePath:" + savePath;
                        String logFileCount = "addFlashMagnetTaskToList getFileCount " + fileItem.getFileCount();

                        // 插入数据库记录
                        long taskId = SQLite.insert(DownloadTask.class)
                                .columns(DownloadTaskAdapter.taskId,
                                        DownloadTaskAdapter.url,
                                        DownloadTaskAdapter.name,
                                        DownloadTaskAdapter.folderName,
                                        DownloadTaskAdapter.torrentFileCount,
                                        DownloadTaskAdapter.torrentPath,
                                        DownloadTaskAdapter.savePath,
                                        DownloadTaskAdapter.status,
                                        DownloadTaskAdapter.fileIndex,
                                        DownloadTaskAdapter.fileSize,
                                        DownloadTaskAdapter.progress,
                                        DownloadTaskAdapter.downloadEngine,
                                        DownloadTaskAdapter.addTaskTime)
                                .values(0L,
                                        downloadUrl,
                                        taskName,
                                        folderName,
                                        fileItem.getFileCount(),
                                        torrentPath,
                                        savePath,
                                        666,
                                        fileIndex,
                                        fileItem.getSize(),
                                        0,
                                        1,
                                        System.currentTimeMillis())
                                .executeInsert();

                        // 创建任务对象并添加到列表
                        DownloadTask task = new DownloadTask();
                        // The taskId column is written as 0, and the id returned by executeInsert
                        // becomes the object's id. The object is filled by hand from the same
                        // values instead of being read back from the table.
                        task.setId(taskId);
                        task.setDownSize(0L);
                        task.setUrl(downloadUrl);
                        task.setName(taskName);
                        task.setFolderName(folderName);
                        task.setTorrentFileCount(fileItem.getFileCount());
                        task.setSavePath(savePath);
                        task.setTorrentPath(torrentPath);
                        task.setStatus(666);
                        task.setFileIndex(fileIndex);

                        // Each task is handed to DownloadCenter as soon as its row exists, before
                        // the UI is touched.
                        addedTasks.add(task);
                        DownloadCenter.getInstance().addTask(task);
                    }
                }

                // 更新UI并启动
                if (addedTasks.size() != 0) {
                    // Only the first added task is passed to the home fragment, so a batch of
                    // several files adds one list item.
                    ThreadUtils.runOnUi(() -> {
                        MainActivity.getHomeFragment().addTaskItem(addedTasks.get(0));
                        DownloadCounter.increment();
                        // The counter grows by one per call, not per file. ConfigManager.refresh
                        // runs only when UserSession reports no VIP info.
                        if (!UserSession.hasVipInfo()) {
                            ConfigManager.refresh();
                        }
                        ToastUtils.showMessage("已添加到下载列表");
                        MainActivity.getInstance().launch(context, 0, true);
                        EventBus.getDefault().post(new NumberHolder(2));
                        EventBus.getDefault().post(new IntValueHolder(TaskStatus.ADDED_MAGNET));
                    });
                } else {
                    // Reached when no row was added, for example when every entry was a folder or
                    // unchecked.
                    ThreadUtils.runOnUi(() -> {
                        ToastUtils.showMessage("添加到下载列表失败");
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加HTTP直链下载任务
     *
     * @param context       上下文
     * @param downloadUrl 下载链接
     */
    public static void addFlashTask(final Context context,
                                   final String downloadUrl) {
        // The name is derived from the url by FlashDownloader.getFileName. Headers are passed as
        // null, so the stored header column becomes an empty string.
        String taskName = FlashDownloader.getFileName(downloadUrl);
        addFlashTaskWithExtras(context, downloadUrl, taskName, null);
    }

    /**
     * 添加HTTP直链下载任务（支持自定义名称和请求头）
     *
     * @param context       上下文
     * @param downloadUrl 下载链接
     * @param taskName    任务名称
     * @param headers     请求头Map，可以为null
     */
    public static void addFlashTaskWithExtras(final Context context,
                                             final String downloadUrl,
                                             final String taskName,
                                             final Map<String, String> headers) {
        // Unlike addMagnetTasks, this method does its duplicate check, insert and UI calls on the
        // caller's thread, with no worker thread or runOnUi.
        String savePath = AppConfig.getDownloadPath();

        // 检查是否已存在相同任务
        List<DownloadTask> existingTasks = SQLite.select()
                .from(DownloadTask.class)
                .where(DownloadTaskAdapter.url.is(downloadUrl),
                        DownloadTaskAdapter.name.is(AppConfig.encodeBase64 ?
                                Base64.encodeToString(taskName.getBytes(), Base64.DEFAULT) : taskName))
                .queryList();

        // A row with the same url and the same stored name blocks the add, and the name is
        // compared in the same encoded form it is written with. The same url under a different
        // name is added as a new task.
        if (existingTasks.size() != 0) {
            ToastUtils.showMessage("下载任务已存在");
            return;
        }

        // 插入数据库记录
        long taskId = SQLite.insert(DownloadTask.class)
                .columns(DownloadTaskAdapter.taskId,
                        DownloadTaskAdapter.url,
                        DownloadTaskAdapter.name,
                        DownloadTaskAdapter.folderName,
                        DownloadTaskAdapter.savePath,
                        DownloadTaskAdapter.status,
                        DownloadTaskAdapter.fileIndex,
                        DownloadTaskAdapter.progress,
                        DownloadTaskAdapter.downloadEngine,
                        DownloadTaskAdapter.addTaskTime,
                        DownloadTaskAdapter.header)
                .values(0L,
                        downloadUrl,
                        AppConfig.encodeBase64 ? Base64.encodeToString(taskName.getBytes(), Base64.DEFAULT) : taskName,
                        "",
                        savePath,
                        666,
                        -1,
                        0,
                        1,
                        System.currentTimeMillis(),
                        headers != null ? com.alibaba.fastjson.JSON.toJSONString(headers) : "")
                .executeInsert();

        // 创建任务对象
        DownloadTask task = new DownloadTask();
        // The row stores an empty folderName, fileIndex -1 as in the other single-link entry
        // points, and headers as a fastjson string, or "" when headers is null.
        task.setId(taskId);
        task.setDownSize(0L);
        task.setUrl(downloadUrl);
        task.setName(AppConfig.encodeBase64 ? Base64.encodeToString(taskName.getBytes(), Base64.DEFAULT) : taskName);
        task.setSavePath(savePath);
        task.setStatus(666);
        // The object gets a header only when headers is non-null, while the row holds an empty
        // string in that case.
        if (headers != null) {
            task.setHeader(com.alibaba.fastjson.JSON.toJSONString(headers));
        }

        // 更新UI并启动
        MainActivity.getHomeFragment().addTaskItem(task);
        // Here the list item is added before DownloadCenter receives the task; addMagnetTasks
        // hands each task to DownloadCenter first.
        DownloadCenter.getInstance().addTask(task);

        DownloadCounter.increment();
        if (!UserSession.hasVipInfo()) {
            ConfigManager.refresh();
        }

        ToastUtils.showMessage("已添加到下载列表");
        MainActivity.getInstance().launch(context, 0, true);
        // EventBus delivers the events to subscribers in posting order, on this thread unless a
        // subscriber declares another thread mode.
        EventBus.getDefault().post(new NumberHolder(2));
        EventBus.getDefault().post(new IntValueHolder(TaskStatus.ADDED_MAGNET));
    }

    /**
     * 添加离线解析任务结果
     *
     * @param taskName     任务名称
     * @param downloadUrl 下载链接
     */
    public static void addOfflineParseResult(final String taskName,
                                            final String downloadUrl) {
        // Writes nothing to the database. Name and url travel only in the StringPairHolder event,
        // and DownloadCounter, ConfigManager and MainActivity are left untouched.
        ToastUtils.showMessage("添加离线解析成功");
        EventBus.getDefault().post(new StringPairHolder(taskName, downloadUrl));
        EventBus.getDefault().post(new NumberHolder(2));
        EventBus.getDefault().post(new IntValueHolder(TaskStatus.ADDED_OFFLINE));
    }

    /**
     * 添加Torrent种子文件的下载任务列表
     *
     * @param context      上下文
     * @param torrentPath  种子文件路径
     * @param torrentName  种子文件名
     * @param fileList     选中的文件列表
     */
    public static void addBtTaskList(final Context context,
                                    final String torrentPath,
                                    final String torrentName,
                                    final List<FileItem> fileList) {
        // The counter, toast, launch and events below run at once on the caller's thread, before
        // the worker has inserted any row. Subscribers to NumberHolder and IntValueHolder can
        // therefore run before JobListHolder is posted. The success toast also appears when no
        // file is checked, and an empty JobListHolder is then posted.
        try {
            // 在后台线程中处理文件列表
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<DownloadTask2> taskList = new ArrayList<>();

                    for (int i = 0; i < fileList.size(); i++) {
                        FileItem fileItem = fileList.get(i);
                        if (!fileItem.isFolder() && fileItem.isChecked()) {
                            String fileName = fileItem.getName();

                            if (AppConfig.encodeBase64) {
                                fileName = Base64.encodeToString(fileName.getBytes(), Base64.DEFAULT);
                            }

                            int fileIndex = fileItem.getFileIndex();
                            // The hash is taken from torrentName, not from torrentPath.
                            String hash = HashUtils.extractHashDecoded(torrentName);
                            // Each file gets its own directory with the file index under the hash,
                            // for example magnetSaveDir + hash + "/3/" for fileIndex 3.
                            String savePath = AppConfig.magnetSaveDir + hash + "/" + fileIndex + "/";

                            DownloadTask2 newTask = TaskLauncher.insertTaskRecord(
                                    torrentPath, fileName, torrentName, savePath, fileItem.getFileIndex());
                            // The collected list is posted once, after the loop, from the worker
                            // thread.
                            taskList.add(newTask);
                        }
                    }

                    // 通过EventBus发送任务列表
                    EventBus.getDefault().post(new JobListHolder(taskList));
                }
            }).start();

            // 更新统计和UI
            DownloadCounter.increment();
            if (!UserSession.hasVipInfo()) {
                ConfigManager.refresh();
            }
            ToastUtils.showMessage("已添加到下载列表");
            MainActivity.getInstance().launch(context, 0, true);
            EventBus.getDefault().post(new NumberHolder(2));
            EventBus.getDefault().post(new IntValueHolder(TaskStatus.ADDED_TORRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加HTTP下载链接的任务列表
     *
     * @param context       上下文
     * @param httpUrl       HTTP下载链接
     * @param downloadUrl   下载链接
     * @param fileList      选中的文件列表
     */
    public static void addHttpTaskList(final Context context,
                                      final String httpUrl,
                                      final String downloadUrl,
                                      final List<FileItem> fileList) {
        // Same flow as addBtTaskList, but rows are built by insertLegacyTaskRecord as
        // TorrentDownloadTask and posted as ItemListHolder with ADDED_LIST. httpUrl goes in the
        // first argument, the position the single-link entry points fill with the task url. The
        // same caveat applies: the UI steps run before the worker finishes, and the success toast
        // appears even with no checked file.
        try {
            // 在后台线程中处理文件列表
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<TorrentDownloadTask> taskList = new ArrayList<>();

                    for (int i = 0; i < fileList.size(); i++) {
                        FileItem fileItem = fileList.get(i);
                        if (!fileItem.isFolder() && fileItem.isChecked()) {
                            String fileName = fileItem.getName();

                            if (AppConfig.encodeBase64) {
                                fileName = Base64.encodeToString(fileName.getBytes(), Base64.DEFAULT);
                            }

                            int fileIndex = fileItem.getFileIndex();
                            String hash = HashUtils.extractHashDecoded(downloadUrl);
                            // The hash comes from downloadUrl, and files are saved under
                            // offlineSaveDir + hash + "/" + fileIndex + "/".
                            String savePath = AppConfig.offlineSaveDir + hash + "/" + fileIndex + "/";

                            TorrentDownloadTask torrentTask = TaskLauncher.insertLegacyTaskRecord(
                                    httpUrl, fileName, downloadUrl, savePath, fileItem.getFileIndex());
                            taskList.add(torrentTask);
                        }
                    }

                    // 通过EventBus发送任务列表
                    EventBus.getDefault().post(new ItemListHolder(taskList));
                }
            }).start();

            // 更新统计和UI
            DownloadCounter.increment();
            if (!UserSession.hasVipInfo()) {
                ConfigManager.refresh();
            }

            ToastUtils.showMessage("已添加到下载列表");
            MainActivity.getInstance().launch(context, 0, true);
            EventBus.getDefault().post(new NumberHolder(2));
            EventBus.getDefault().post(new IntValueHolder(TaskStatus.ADDED_LIST));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加离线解析的单个文件任务
     *
     * @param context      上下文
     * @param taskUrl      任务URL
     * @param fileName     文件名
     * @param extra        额外信息
     */
    public static void addFileTaskWithPath(final Context context,
                                          final String taskUrl,
                                          final String fileName,
                                          final String extra) {
        // Takes the raw file name and encodes it here. addFileTaskWithExtras, by contrast, expects
        // its caller to pass an already encoded name.
        String savePath = AppConfig.offlineSaveDir;
        String encodedFileName = fileName;

        if (AppConfig.encodeBase64) {
            encodedFileName = Base64.encodeToString(fileName.getBytes(), Base64.DEFAULT);
        }

        // 检查是否已存在相同任务
        List<TorrentDownloadTask> existingTasks = SQLite.select()
                .from(TorrentDownloadTask.class)
                .where(DownloadTask2Adapter.url.is(taskUrl),
                        DownloadTask2Adapter.name.is(encodedFileName))
                .queryList();

        // Duplicates are checked in the TorrentDownloadTask table on url and the encoded name, and
        // a match stops the add before any insert.
        if (existingTasks.size() != 0) {
            ToastUtils.showMessage("下载任务已存在");
            return;
        }

        // 创建任务列表
        List taskList = new ArrayList<>();
        // An empty third argument and fileIndex -1 mark a single file that does not come from a
        // list or torrent selection.
        DownloadTask2 task = TaskLauncher.insertLegacyTaskRecord(
                taskUrl, encodedFileName, "", savePath, -1);
        // The selectable flag and the extra string are set on the returned task after the insert
        // call and before it is posted.
        task.setSelectable(true);
        task.setExtra(extra);
        taskList.add(task);

        // 发送任务列表事件
        EventBus.getDefault().post(new ItemListHolder(taskList));

        // 更新统计和UI
        DownloadCounter.increment();
        if (!UserSession.hasVipInfo()) {
            ConfigManager.refresh();
        }

        ToastUtils.showMessage("已添加到下载列表");
        MainActivity.getInstance().launch(context, 0, true);
        EventBus.getDefault().post(new NumberHolder(2));
        EventBus.getDefault().post(new IntValueHolder(TaskStatus.ADDED_LIST));
    }

    /**
     * 根据URL添加任务（自动提取文件名）
     *
     * @param context 上下文
     * @param url     下载链接
     */
    public static void addTaskByUrl(final Context context, final String url) {
        // Encodes the derived name before calling addTaskWithExtras, which compares and stores the
        // name exactly as given. Headers are passed as null.
        String taskName = FlashDownloader.getFileName(url);
        String encodedName = AppConfig.encodeBase64 ? Base64.encodeToString(taskName.getBytes(), Base64.DEFAULT) : taskName;
        addTaskWithExtras(context, url, encodedName, null);
    }

    /**
     * 添加任务（支持自定义名称和请求头）
     *
     * @param context     上下文
     * @param url         下载链接
     * @param taskName    任务名称
     * @param headers     请求头Map
     */
    public static void addTaskWithExtras(final Context context,
                                        final String url,
                                        final String taskName,
                                        final Map<String, String> headers) {
        // Single links handled here become DownloadTask2 rows under magnetSaveDir, published as
        // JobListHolder with ADDED_TORRENT.
        String savePath = AppConfig.magnetSaveDir;

        // 检查是否已存在相同任务
        List<DownloadTask2> existingTasks = SQLite.select()
                .from(DownloadTask2.class)
                .where(DownloadTaskAdapter2.url.is(url),
                        DownloadTaskAdapter2.name.is(taskName))
                .queryList();

        // taskName is compared exactly as given, so callers must pass it already encoded when
        // encodeBase64 is on, as addTaskByUrl does.
        if (existingTasks.size() != 0) {
            ToastUtils.showMessage("下载任务已存在");
            return;
        }

        // 创建任务列表
        List<DownloadTask2> taskList = new ArrayList<>();
        // The row is inserted and the event posted on the caller's thread, so JobListHolder
        // subscribers with the default mode run before the counter and toast.
        DownloadTask2 task = TaskLauncher.insertTaskRecord(url, taskName, "", savePath, -1);
        taskList.add(task);
        EventBus.getDefault().post(new JobListHolder(taskList));

        // 更新统计和UI
        DownloadCounter.increment();
        if (!UserSession.hasVipInfo()) {
            ConfigManager.refresh();
        }

        ToastUtils.showMessage("已添加到下载列表");
        MainActivity.getInstance().launch(context, 0, true);
        EventBus.getDefault().post(new NumberHolder(2));
        EventBus.getDefault().post(new IntValueHolder(TaskStatus.ADDED_TORRENT));
    }

    /**
     * 根据URL添加文件任务（自动提取文件名）
     *
     * @param context 上下文
     * @param url     下载链接
     */
    public static void addFileTaskByUrl(final Context context, final String url) {
        // Same as addTaskByUrl, but it goes on to the TorrentDownloadTask path through
        // addFileTaskWithExtras.
        String taskName = FlashDownloader.getFileName(url);
        String encodedName = AppConfig.encodeBase64 ? Base64.encodeToString(taskName.getBytes(), Base64.DEFAULT) : taskName;
        addFileTaskWithExtras(context, url, encodedName, null);
    }

    /**
     * 添加文件任务（支持自定义名称和请求头）
     *
     * @param context     上下文
     * @param url         下载链接
     * @param taskName    任务名称
     * @param headers     请求头Map
     */
    public static void addFileTaskWithExtras(final Context context,
                                            final String url,
                                            final String taskName,
                                            final Map<String, String> headers) {
        // Same flow as addTaskWithExtras, but it uses TorrentDownloadTask rows under
        // offlineSaveDir, published as ItemListHolder with ADDED_LIST.
        String savePath = AppConfig.offlineSaveDir;

        // 检查是否已存在相同任务
        List<TorrentDownloadTask> existingTasks = SQLite.select()
                .from(TorrentDownloadTask.class)
                .where(DownloadTask2Adapter.url.is(url),
                        DownloadTask2Adapter.name.is(taskName))
                .queryList();

        // The name is compared as passed in, already encoded when encodeBase64 is on.
        if (existingTasks.size() != 0) {
            ToastUtils.showMessage("下载任务已存在");
            return;
        }

        // 创建任务列表
        List<TorrentDownloadTask> taskList = new ArrayList<>();
        // The third argument is empty and fileIndex is -1, matching addFileTaskWithPath.
        TorrentDownloadTask task = TaskLauncher.insertLegacyTaskRecord(url, taskName, "", savePath, -1);
        taskList.add(task);
        EventBus.getDefault().post(new ItemListHolder(taskList));

        // 更新统计和UI
        DownloadCounter.increment();
        if (!UserSession.hasVipInfo()) {
            ConfigManager.refresh();
        }

        ToastUtils.showMessage("已添加到下载列表");
        MainActivity.getInstance().launch(context, 0, true);
        EventBus.getDefault().post(new NumberHolder(2));
        EventBus.getDefault().post(new IntValueHolder(TaskStatus.ADDED_LIST));
    }
}
