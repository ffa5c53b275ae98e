/*
 * Holds one persisted download record and the user actions on it: status, sizes and progress are
 * read by list UI helpers, and start, pause, complete and fail are handed to the TaskManager
 * singleton with a status code. In getStatusText, code 0 means paused, 1 downloading, 2 complete
 * and 3 failed, next to extra waiting, preparing and auto-pause codes. A taskId of 0 means no
 * engine task is attached, and getDisplayStatus folds that into paused for the ordinary codes.
 * Deleting, renaming and force-completing change DBFlow rows keyed by recordId and the file on
 * disk. The name may be stored as Base64, so display and file paths go through getDecodedName.
 */
package com.jalronia.download.bean;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.blankj.utilcode.util.ColorUtils;
import com.norvetra.download.util.FileSizeFormatter;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.jalronia.download.R;
import com.jalronia.download.api.PlayerLauncher;
import com.jalronia.download.api.TorrentFileHelper;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.task.TaskLauncher;
import com.jalronia.download.task.TaskManager;
import com.jalronia.download.util.FileUtils;
import com.jalronia.download.util.OpenUtils;
import com.jalronia.download.util.StringUtils;
import com.jalronia.download.util.ToastUtils;

import java.io.File;
import java.util.List;

public class DownloadTask2 extends BaseDownloadTask {
    /**
     * Primary key of the stored row; every delete and update below matches on it.
     */
    protected long recordId;
    protected static String TAG = "j";

    /**
     * Id of the running engine task; 0 makes the display, speed and remaining-time getters treat
     * the task as idle.
     */
    protected long taskId;
    protected String url;
    protected String torrentPath;
    protected String savePath;
    protected String name;
    protected int status;
    // 文件索引
    protected int fileIndex = -1;
    // 文件大小
    protected long fileSize = 0;
    // 已下载的大小
    protected long downSize = 0;
    // 进度
    protected long progress = 0;
    /**
     * Default engine selector; nothing in this class reads it except toString.
     */
    protected int downloadEngine = 0;
    // 强制完成
    protected boolean isCoerceComplete = false;
    // 完成时间
    protected String completedTime;

    protected String playerUrl = "";

    protected int icon;
    protected long speed;


    // 健康度
    protected int health;
    // 选中状态
    protected boolean selected;
    protected boolean checked;
    // 是否显示进度条
    protected boolean isShowProgress;
    protected String extra;
    protected int retryCount = 0;

    /***
     * 设置id
     * @param recordId
     */
    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTorrentPath(String torrentPath) {
        this.torrentPath = torrentPath;
    }

    /**
     * Separate from selected and checked; this class only stores the flag.
     */
    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    protected boolean selectable;

    /***
     * 设置保存路径
     * @param savePath
     */
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }

    /***
     * 设置状态
     * @param status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /***
     * 设置文件索引
     * @param fileIndex
     */
    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    /***
     * 设置文件大小
     * @param fileSize
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /***
     * 设置下载大小
     * @param downSize
     */
    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }

    /***
     * 设置下载进度
     * @param progress
     */
    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getProgress() {
        return progress;
    }


    public void setDownloadEngine(int downloadEngine) {
        this.downloadEngine = downloadEngine;
    }

    /***
     * 获取记录id
     * @return
     */
    public long getRecordId() {
        return recordId;
    }

    /***
     * 获取下载链接
     * @return
     */
    public String getUrl() {
        return url;
    }

    /***
     * 获取种子地址
     * @return
     */
    public String getTorrentPath() {
        return torrentPath;
    }

    /***
     * 获取文件索引
     * @return
     */
    public int getFileIndex() {
        return fileIndex;
    }

    /***
     * 获取文件大小
     * @return
     */
    public long getFileSize() {
        return fileSize;
    }

    /***
     * 获取文件名
     * @return
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * When AppConfig.encodeBase64 is set, name holds Base64 text. Any decode failure, including a
     * null name, returns the stored name unchanged.
     */
    public String getDecodedName() {
        try {
            String loadedName;
            if (AppConfig.encodeBase64) {
                loadedName = new String(Base64.decode(name.getBytes(), Base64.DEFAULT));
            } else {
                loadedName = name;
            }
            return loadedName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Passes the special codes 2, 666, 777, 888, 111 and 222 through unchanged. Any other code
     * becomes 0 when taskId is 0, so a stored 1 or 3 with no engine task shows as paused. For
     * example, status 1 with taskId 0 returns 0, and handleClick then starts the download instead
     * of pausing it.
     */
    public int getDisplayStatus() {
        if (status == 2) {
            return 2;
        } else if (status == 666) {
            return 666;
        } else if (status == 777) {
            return 777;
        } else if (status == 888) {
            return 888;
        } else if (status == 111) {
            return 111;
        } else if (status == 222) {
            return 222;
        } else {
            if (taskId == 0) {
                return 0;
            } else {
                return status;
            }
        }
    }

    /***
     * 获取状态文本
     * @return
     */
    public String getStatusText() {
        // Checks the special codes first. Inside the switch, an unlisted code with taskId 0 gets
        // the paused label, matching getDisplayStatus, and any other unlisted code gets the
        // unknown label.
        if (status == 2) {
            return "下载完成";
        } else if (status == 666) {
            return "下载等待";
        } else if (status == 777) {
            return "准备下载";
        } else if (status == 888) {
            return "准备暂停";
        } else if (status == 111) {
            return "低电量下载暂停";
        } else if (status == 222) {
            return "移动网络下载暂停";
        } else {
            switch (status) {
                case -1:
                    return "下载失败";
                case 0:
                    return "下载暂停";
                case 1:
                    return "下载中";
                case 2:
                    return "下载完成";
                case 3:
                    return "下载失败";
                default:
                    if (taskId == 0) {
                        return "下载暂停";
                    }
                    return "未知";
            }
        }
    }

    /***
     * 获取下载速度文本
     * @return
     */
    public String getSpeedText() {
        // Empty for completed tasks and for tasks with no engine task, so the list hides speed
        // there.
        if (status == 2) {
            return "";
        }
        if (taskId == 0) {
            return "";
        }
        return StringUtils.formatSpeed(speed);
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    /***
     * 获取大小文本
     * @return
     */
    public String getSizeText() {
        // Total size comes first, then the downloaded amount.
        return FileSizeFormatter.format(this.fileSize) + "/" + FileSizeFormatter.format(this.downSize);
    }

    public int  getMediaType() {
        return FileUtils.getFileType(getDecodedName());
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Starts from the pause icon so every status other than 2, 1 and 3, special codes included,
     * shows as paused.
     */
    public int getStatusIcon() {
        int resourceId = R.mipmap.icon_file_pause;
        if (status == 2) {
            return R.mipmap.icon_file_class;
        } else if (status == 1) {
            return R.mipmap.icon_file_download;
        } else if (status == 3) {
            return R.mipmap.icon_file_warn;
        }
        return resourceId;
    }

    public boolean isCoerceComplete() {
        return isCoerceComplete;
    }

    public void setCoerceComplete(boolean coerceComplete) {
        isCoerceComplete = coerceComplete;
    }

    /**
     * When no URL was set (null or empty), builds one from the full local path of the decoded
     * name, so the player can still open the file on disk.
     */
    public String getPlayerUrl() {
        String logMessage = "getPlayerUrl:" + playerUrl;
        if (TextUtils.isEmpty(playerUrl)) {
            return TaskLauncher.getPlayerUrl(FileUtils.getFullPath(getSavePath(), getDecodedName())) ;
        }
        return playerUrl;
    }

    public void setPlayerUrl(String playerUrl) {
        String logMessage = "setPlayerUrl:" + playerUrl;
        this.playerUrl = playerUrl;
    }

    /**
     * 开始下载任务
     */
    public void startDownload() {
        // Both guards return before the retry counter is reset, so a refused start leaves
        // retryCount as it was.
        if (AppConfig.isWifiOnly() && !AppConfig.isWifi) {
            ToastUtils.showMessage(AppConfig.wifiOnlyTip);
            return;
        }
        // The battery cut-off is a fixed 20, so level 20 itself is refused.
        if (AppConfig.isLowBatteryPause() && AppConfig.batteryLevel <= 20) {
            ToastUtils.showMessage(AppConfig.lowBatteryTip);
            return;
        }
        setRetryCount(0);
        TaskManager.getInstance().addTask(this);
        String logMessage = "start " + this.getDisplayStatus();
    }

    /**
     * 完成任务
     */
    public void onComplete() {
        // The TaskManager stop comes first with code 2. After it, downSize is made equal to
        // fileSize and progress is set to 100, so the size text reads full.
        TaskManager.getInstance().stopTask(this, 2);
        setFileSize(fileSize);
        this.setDownSize(this.getFileSize());
        this.setProgress(100);
        String logMessage = "complete " + this.getDisplayStatus();
    }

    /**
     * 暂停任务
     */
    public void pause() {
        // Code 0 is the paused status that getDisplayStatus and getStatusText use.
        TaskManager.getInstance().stopTask(this, 0);
        String logMessage = "pause " + this.getDisplayStatus();
    }

    /**
     * 任务失败
     */
    public void onFailed() {
        // Code 3 is the failed status; handleClick answers it with pause followed by a restart.
        TaskManager.getInstance().stopTask(this, 3);
        String logMessage = "failed " + this.getDisplayStatus();
    }

    public boolean canPreview() {
        // Torrent files and finished downloads are excluded from preview.
        return !isTorrent() && status != 2;
    }

    public boolean isPlayable() {
        return isVideo() && getProgress() >= 0;
    }

    public boolean isVideo() {
        return FileUtils.isVideo(getDecodedName());
    }

    public boolean isTorrent() {
        // Matches any decoded name ending in "torrent", with or without a dot before it.
        return getDecodedName().endsWith("torrent");
    }

    public boolean isMagnet() {
        return url.startsWith("magnet:?");
    }

    public boolean isNormalFile() {
        return !isMagnet() && !isTorrent();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    /**
     * For a torrent record, deletion is refused while any unfinished row with the same torrentPath
     * has a different decoded name. The user is told which one to delete first. Rows with this
     * task's own name do not block. A running task is paused before its row is deleted. The file
     * is then removed on a new thread, so true is returned before the file is gone. Any exception
     * returns false.
     */
    public boolean removeTask() {
        try {
            if (isTorrent()) {
                List<DownloadTask2> downloadTasks = SQLite.select().from(DownloadTask2.class)
                        .where(DownloadTaskAdapter.torrentPath.is(getTorrentPath()), DownloadTaskAdapter.status.isNot(2))
                        .queryList();
                if (downloadTasks.size() != 0) {
                    for (int i = 0; i < downloadTasks.size(); i++) {
                        if (!downloadTasks.get(i).getDecodedName().equals(this.getDecodedName())) {
                            ToastUtils.showMessage("该种子正在下载中，需先删除：" + downloadTasks.get(i).getDecodedName());
                            return false;
                        }
                    }
                }
            }
            if (this.getDisplayStatus() == 1) {
                this.pause();
            }
            // The row is deleted even when the pause above has not finished in TaskManager.
            SQLite.delete().from(DownloadTask2.class).where(DownloadTaskAdapter2.id.is(Long.valueOf(recordId))).execute();
            String filePath = FileUtils.getFullPath(this.getSavePath(), this.getDecodedName());

            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtils.deleteFile(filePath);
                }
            }).start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Follows the same guard, pause and row-delete order as removeTask, but uses the
     * TorrentDownloadTask table. It also removes the ".tmp" and ".temp" siblings of the file. Each
     * delete result is ignored, so missing files do not fail the call.
     */
    public boolean removeTaskAndFiles() {
        try {
            if (this.isTorrent()) {
                List<TorrentDownloadTask> downloadTasks = SQLite.select().from(TorrentDownloadTask.class)
                        .where(DownloadTaskAdapter.torrentPath.is(getTorrentPath()),
                                DownloadTaskAdapter.status.isNot(2)).queryList();
                if (downloadTasks.size() != 0) {
                    for (int i = 0; i < downloadTasks.size(); i++) {
                        if (!downloadTasks.get(i).getDecodedName().equals(this.getDecodedName())) {
                            ToastUtils.showMessage("该种子正在下载中，需先删除：" + downloadTasks.get(i).getDecodedName());
                            return false;
                        }
                    }
                }
            }
            if (this.getDisplayStatus() == 1) {
                this.pause();
            }
            SQLite.delete().from(TorrentDownloadTask.class).where(DownloadTask2Adapter.id.is(Long.valueOf(this.getRecordId()))).execute();

            String filePath = FileUtils.getFullPath(this.getSavePath(), this.getDecodedName());
            String logMessage = "deleteTask2 filePath " + filePath;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new File(filePath).delete();
                        new File(filePath + ".tmp").delete();
                        new File(filePath + ".temp").delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens an input popup filled with the decoded name. The back key dismisses it and reports the
     * key as handled. The listener may be null.
     */
    public void rename(Context context, final OnRenameListener listener) {
        XPopup.Builder builder = new XPopup.Builder(context);
        builder.autoOpenSoftInput(Boolean.TRUE);
        builder.maxHeight(1000);
        builder.setPopupCallback(new SimpleCallback() {
            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                popupView.dismiss();
                return true;
            }
        });
        builder.asInputConfirm("重命名文件", null, getDecodedName(), "文件名", new OnInputConfirmListener() {
            @Override
            public void onConfirm(String text) {
                try {
                    if (text.equals("")) {
                        ToastUtils.showMessage("文件名不能为空");
                        return;
                    }
                    if (text.equals(getDecodedName())) {
                        ToastUtils.showMessage("文件名与原先一致");
                        return;
                    }
                    // The old path is built from the current decoded name before the name field
                    // changes, so the rename reads from the right file.
                    String path = FileUtils.getFullPath(getSavePath(), getDecodedName());

                    String logMessage = TAG + " renameFile " + path;

                    // The new path keeps the save directory and only swaps the file name.
                    String newPath = FileUtils.getFullPath(getSavePath(), text);
                    // The in-memory name and the row are updated only after the disk rename
                    // succeeds, so a failed rename leaves both unchanged. The row update runs
                    // async, so onSuccess can fire before it is written.
                    if (FileUtils.renameFile(path, newPath)) {
                        // Stored in the same form getDecodedName expects, so it is Base64 when
                        // encodeBase64 is set.
                        setName(AppConfig.encodeBase64 ? Base64.encodeToString(text.getBytes(), Base64.DEFAULT) : text);
                        SQLite.update(DownloadTask2.class)
                                .set(DownloadTaskAdapter2.name.eq(AppConfig.encodeBase64 ? Base64.encodeToString(text.getBytes(), Base64.DEFAULT) : text))
                                .where(DownloadTaskAdapter2.id.is(Long.valueOf(getRecordId()))).async().execute();
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                    else {
                        if (listener != null) {
                            listener.onError("重命名文件失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(e.toString());
                    }
                }
            }
        }).show();
    }

    /**
     * Asks for confirmation, then marks the task complete whether or not the bytes finished. The
     * popup's back-key callback returns false.
     */
    public void forceComplete(Context context, final OnForceCompleteListener listener) {
        XPopup.Builder builder = new XPopup.Builder(context);
        builder.setPopupCallback(new SimpleCallback() {
            @Override
            public void onCreated(BasePopupView popupView) {

            }

            @Override
            public void beforeShow(BasePopupView popupView) {
                // Reads the confirmPopupView field, which asConfirm assigns below before show() is
                // called. If show() ran first, this callback would read an unset field.
                confirmPopupView.getContentTextView().setTextColor(Color.BLACK);
                // From API 23 the confirm button uses the Blue colour resource; older versions
                // parse AppConfig.themeColor instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    confirmPopupView.getConfirmTextView().setTextColor(ColorUtils.getColor(R.color.Blue));
                } else {
                    confirmPopupView.getConfirmTextView().setTextColor(Color.parseColor(AppConfig.themeColor));
                }
            }

            @Override
            public void onDismiss(BasePopupView popupView) {

            }

            @Override
            public void onShow(BasePopupView popupView) {

            }

            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                return false;
            }
        });
        confirmPopupView = builder.asConfirm("提示", "强制完成有可能导致文件损坏无法播放，是否继续?",
                "取消", "确定", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        try {
                            // The pause runs first, so TaskManager stops the engine with code 0.
                            // The fields below then overwrite that with the completed state.
                            // taskId is cleared so the task shows as idle.
                            DownloadTask2.this.pause();
                            DownloadTask2.this.setProgress(100);
                            DownloadTask2.this.setCoerceComplete(true);
                            DownloadTask2.this.setCompletedTime(String.valueOf(System.currentTimeMillis()));
                            DownloadTask2.this.setSelected(false);
                            DownloadTask2.this.setStatus(2);
                            DownloadTask2.this.setTaskId(0);
                            DownloadTask2.this.setDownSize(DownloadTask2.this.getFileSize());
                            // The row gets the same completed state. It is written async, and the
                            // listener is told of success without waiting for the write.
                            SQLite.update(DownloadTask2.class).set(DownloadTaskAdapter2.status.eq(Integer.valueOf(2)),
                                    DownloadTaskAdapter2.isCoerceComplete.eq(Boolean.TRUE),
                                    DownloadTaskAdapter2.completedTime.eq(String.valueOf(System.currentTimeMillis())),
                                    DownloadTaskAdapter2.downSize.eq(Long.valueOf(getFileSize())),
                                    DownloadTaskAdapter2.progress.eq(Long.valueOf(100L))
                            ).where(DownloadTaskAdapter2.id.is(Long.valueOf(DownloadTask2.this.getRecordId())))
                                    .async()
                                    .execute();
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null){
                                listener.onError();
                            }
                        }
                    }
                }, null, false);
        confirmPopupView.show();
    }

    /**
     * Acts on the displayed status, not the stored one. Paused starts, downloading pauses,
     * complete opens the file, and failed is paused and then started again. Waiting, preparing and
     * auto-pause codes only show a toast.
     */
    public void handleClick(Context context) {

        String logMessage = "status " + this.getDisplayStatus();
        if (this.getDisplayStatus() == 0) {
            this.startDownload();
        } else if (this.getDisplayStatus() == 1) {
            this.pause();
        } else if (this.getDisplayStatus() == 2) {
            this.openFile(context);
        } else if (this.getDisplayStatus() == 3) {
            this.pause();
            this.startDownload();
        } else {
            ToastUtils.showMessage("未知状态，未操作");
        }
    }

    /**
     * Torrent records open torrent info instead of a file. Videos go through playInternal.
     */
    public void openFile(Context context) {
        if (isTorrent()) {
            TorrentFileHelper.openTorrentInfo(context, this.getUrl(), this.getTorrentPath(), false);
            return;
        }
        String fileName = this.getDecodedName();
        String savePath = this.getSavePath();
        // Tries plain concatenation first. Only when nothing exists there does it fall back to
        // getFullPath, which may add a separator.
        String filePath = savePath + fileName;
        if (FileUtils.isVideo(fileName)) {
            playInternal(context);
        } else {
            if (FileUtils.exists(filePath)) {
                OpenUtils.playLocalFile(context, filePath);
            }
            else {
                filePath = FileUtils.getFullPath(savePath, fileName);
                OpenUtils.playLocalFile(context, filePath);
            }
        }
        String logMessage = "path " + filePath;
    }

    /**
     * A paused task (displayed 0) is started instead of played. Failed tasks show a toast, and
     * every other status opens the internal player with this task.
     */
    public void playInternal(Context context) {
        if (this.getDisplayStatus() == 3) {
            ToastUtils.showMessage("播放失败");
        } else if (this.getDisplayStatus() == 0) {
            this.startDownload();
        } else {
            PlayerLauncher.startPlayer(context, this);
        }
    }

    /**
     * Same status handling as playInternal, but hands getPlayerUrl to an outside player. An empty
     * playerUrl falls back to the local path.
     */
    public void playWithPlayer(Context context) {
        if (this.getDisplayStatus() == 3) {
            ToastUtils.showMessage("播放失败");
        } else if (this.getDisplayStatus() == 0) {
            this.startDownload();
        } else {
            OpenUtils.playUrl(context, this.getPlayerUrl());
        }
    }

    /**
     * 复制下载地址
     *
     * @param context
     */
    public void copyUrl(Context context) {
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(this.getUrl());
        ToastUtils.showMessage("复制成功");
    }

    /**
     * 复制文件地址
     *
     * @param context
     */
    public void copyPath(Context context) {
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(FileUtils.getFullPath(this.getSavePath(), getDecodedName()));
        ToastUtils.showMessage("复制成功");
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * startDownload resets this to 0, and incrementRetryCount adds one per call. No upper limit is
     * enforced here.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void incrementRetryCount() {
        this.retryCount++;
    }

    protected boolean saveBlocked;

    /**
     * While set, save() writes nothing and returns false.
     */
    public void setSaveBlocked(boolean saveBlocked) {
        this.saveBlocked = saveBlocked;
    }

    @Override
    public boolean save() {
        try {
            if (saveBlocked) {
                return false;
            }
            return super.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reports the outcome of the confirm action in forceComplete; onError carries no message.
     */
    public interface OnForceCompleteListener {
        void onSuccess();
        void onError();
    }

    /**
     * onError receives either a fixed failure text or the exception's toString.
     */
    public interface OnRenameListener {
        void onSuccess();
        void onError(String errMsg);
    }

    /**
     * Set by forceComplete and read by its beforeShow callback to recolour the dialog text.
     */
    protected ConfirmPopupView confirmPopupView;

    /**
     * Empty for completed tasks and for those with no engine task. Zero speed while downloading
     * gives the connecting label. Negative speed gives the unknown label. Otherwise the value is
     * remaining bytes times 1000 divided by speed. For example, fileSize 10,000,000 with downSize
     * 4,000,000 at speed 1,000,000 passes 6000 to formatDuration.
     */
    public String getRemainingTime() {

        if (status == 2) {
            return "";
        }
        if (taskId == 0) {
            return "";
        }

        long remainingTime;
        if (speed >= 0){
            if (speed == 0) {
                if (this.getDisplayStatus() == 1){
                    return "正在连接中...";
                } else {
                    remainingTime = (fileSize - downSize) * 1000;
                }
            } else {
                remainingTime = (fileSize - downSize) * 1000 / speed;
            }
            return StringUtils.formatDuration(remainingTime);
        }
        return "未知";
    }

    @Override
    public String toString() {
        // Prints the stored name field, which may be Base64 text, rather than getDecodedName.
        return "ThunderDownloadTask{" +
                "id=" + recordId +
                ", taskId=" + taskId +
                ", url='" + url + '\'' +
                ", torrentPath='" + torrentPath + '\'' +
                ", savePath='" + savePath + '\'' +
                ", name='" + name + '\'' +
                ", status=" + status +
                ", fileIndex=" + fileIndex +
                ", fileSize=" + fileSize +
                ", downSize=" + downSize +
                ", progress=" + progress +
                ", downloadEngine=" + downloadEngine +
                ", isCoerceComplete=" + isCoerceComplete +
                ", conpletedTime='" + completedTime + '\'' +
                ", icon=" + icon +
                ", speed=" + speed +
                ", health=" + health +
                ", selected=" + selected +
                ", checked=" + checked +
                ", isShowProgress=" + isShowProgress +
                '}';
    }
}
