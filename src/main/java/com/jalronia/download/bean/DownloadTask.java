/*
 * Holds one stored task and works out the texts, icons and flags of the list row that shows it
 * from the stored fields. The row texts come from status (getStatusText, getIconRes,
 * getSpeedText), from the two byte counts (getSizeText) and from the torrent fields (isFolder,
 * getSubtitle). Several getters are second names for one field: getTotalSize and getDownloadedSize
 * for fileSize and downSize, getTaskIndex for fileIndex, getNodeCount for taskCount, and
 * isSelectMode, isMultiSelectable and isShowCheck for selectMode. selectMode and selected carry
 * the list's multi-select state and are separate from the stored status.
 */
package com.jalronia.download.bean;

import com.jalronia.download.util.StringUtils;

import java.util.Locale;

/**
 * A task of the Flash (native) engine, stored in table `DownloadTask` through DownloadTaskAdapter.
 * One row per file; the files of one multi-file torrent share the url and are listed as one
 * folder row. Status codes as in DownloadTask2: -1 and 3 failed, 0 paused, 1 downloading,
 * 2 complete, 666 waiting, 777 preparing, 888 preparing to pause.
 */
public class DownloadTask extends BaseDownloadTask {
    private long id;
    private long taskId;
    private String url;
    private String torrentPath;
    private String savePath;
    private String name;
    private int status;
    /**
     * Stays -1 until a file index is set.
     */
    private int fileIndex = -1;
    /**
     * fileSize is the total and downSize the downloaded part, both in bytes, as getSizeText prints
     * them.
     */
    private long fileSize;
    private long downSize;
    private long progress;
    private int downloadEngine;
    /**
     * The only input of isShowTag.
     */
    private boolean coerceComplete;
    private String completedTime;
    private String folderName;
    private boolean folderComplete;
    private long torrentFileCount;
    private long addTaskTime;
    private String header;
    private long speed;
    private int taskCount;
    private boolean selected;
    /** Set on the rows that BtSubTaskActivity lists as the files of one torrent. */
    private long taskFlag;
    /**
     * isShowAction returns its opposite, so the action is hidden while select mode is on.
     */
    private boolean selectMode;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTorrentPath() {
        return torrentPath;
    }

    public void setTorrentPath(String torrentPath) {
        this.torrentPath = torrentPath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownSize() {
        return downSize;
    }

    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public int getDownloadEngine() {
        return downloadEngine;
    }

    public void setDownloadEngine(int downloadEngine) {
        this.downloadEngine = downloadEngine;
    }

    public boolean isCoerceComplete() {
        return coerceComplete;
    }

    public void setCoerceComplete(boolean coerceComplete) {
        this.coerceComplete = coerceComplete;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public boolean isFolderComplete() {
        return folderComplete;
    }

    public void setFolderComplete(boolean folderComplete) {
        this.folderComplete = folderComplete;
    }

    public long getTorrentFileCount() {
        return torrentFileCount;
    }

    public void setTorrentFileCount(long torrentFileCount) {
        this.torrentFileCount = torrentFileCount;
    }

    public long getAddTaskTime() {
        return addTaskTime;
    }

    public void setAddTaskTime(long addTaskTime) {
        this.addTaskTime = addTaskTime;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Only isFolder reads this flag; the class has no getter for it.
     */
    public void setTaskFlag(long taskFlag) {
        this.taskFlag = taskFlag;
    }

    public long getTotalSize() {
        return fileSize;
    }

    public void setTotalSize(long totalSize) {
        this.fileSize = totalSize;
    }

    public long getDownloadedSize() {
        return downSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downSize = downloadedSize;
    }

    public int getTaskIndex() {
        return fileIndex;
    }

    /** The number of download nodes (sources) that the engine reports for the task. */
    public int getNodeCount() {
        return taskCount;
    }

    public int getFileCount() {
        // Narrowed from long to int.
        return (int) torrentFileCount;
    }

    /** A torrent with several files is shown as one folder row; a row flagged 1 is one of its files. */
    public boolean isFolder() {
        // E.g. torrentFileCount 5 with taskFlag 0 is a folder row, and the same with taskFlag 1 is
        // a file row; a count of 0 or 1 is never a folder.
        return torrentFileCount > 1 && taskFlag != 1;
    }

    public boolean isFolderTask() {
        return isFolder();
    }

    /** A task whose file comes out of a torrent file, which other tasks may share. */
    public boolean isTorrentTask() {
        return torrentPath != null && !torrentPath.isEmpty();
    }

    /** The task's own file is a .torrent file. */
    public boolean isTorrent() {
        // Matches any name ending in the letters torrent, with or without a dot. The check is
        // case-sensitive, so ".TORRENT" does not match.
        return name != null && name.endsWith("torrent");
    }

    public boolean isMagnet() {
        // A case-sensitive prefix test: "magnet:?xt=..." is true, "MAGNET:?..." is false.
        return url != null && url.startsWith("magnet:?");
    }

    /** The local file that the task writes, which the player opens. */
    public String getUuid() {
        // Joined with no separator, so savePath has to end in "/", as the folders of AppConfig do;
        // e.g. ".../bt/" and "a.mp4" give ".../bt/a.mp4".
        return savePath + name;
    }

    public boolean canConvertToOffline() {
        // True for a magnet task in any state except complete (2), failed and paused included.
        return isMagnet() && status != 2;
    }

    public boolean canUseThirdPartyPlayer() {
        // True only when status is 2.
        return status == 2;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setMultiSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isMultiSelectable() {
        return selectMode;
    }

    public boolean isShowCheck() {
        return selectMode;
    }

    public boolean isChecked() {
        return selected;
    }

    public boolean isShowAction() {
        return !selectMode;
    }

    /** Tags a task marked complete, by hand or by the engine when its file completed. */
    public boolean isShowTag() {
        return coerceComplete;
    }

    public boolean isShowProgress() {
        // Hidden only when complete; failed, paused and unknown states still show progress.
        return status != 2;
    }

    public String getTitle() {
        return name;
    }

    public String getSubtitle() {
        // Folder rows show folderName, other rows the save folder.
        return isFolder() ? folderName : savePath;
    }

    /** The completion time in milliseconds, as text; null while the task is not complete. */
    public String getTime() {
        return completedTime;
    }

    public String getStatusText() {
        switch (status) {
            case -1:
            case 3:
                return "下载失败";
            case 0:
                return "下载暂停";
            case 1:
                return "下载中";
            case 2:
                return "下载完成";
            case 666:
                return "下载等待";
            case 777:
                return "准备下载";
            case 888:
                return "准备暂停";
            // Any code outside the listed ones reads as unknown (未知).
            default:
                return "未知";
        }
    }

    public String getSpeedText() {
        // Empty in any state other than downloading (1).
        return status == 1 ? StringUtils.formatSpeed(speed) : "";
    }

    public String getSizeText() {
        // Downloaded over total, e.g. 512 and 1536 give "512B/1.5KB".
        return formatSize(downSize) + "/" + formatSize(fileSize);
    }

    private static String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is TB. So 1536 becomes 1.5 KB
        // and 5368709120 becomes 5.0 GB; beyond 1024 TB the TB figure just grows.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Plain bytes print as a whole number with no decimals, e.g. "1023B"; Locale.US keeps the
        // decimal point a dot whatever the device language.
        return unit == 0 ? bytes + units[0] : String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    public int getIconRes() {
        switch (status) {
            case 1:
                return android.R.drawable.stat_sys_download;
            case 2:
                return android.R.drawable.stat_sys_download_done;
            case -1:
            case 3:
                return android.R.drawable.ic_dialog_alert;
            // Paused, waiting, preparing and any unknown status share the pause icon.
            default:
                return android.R.drawable.ic_media_pause;
        }
    }

    public int getActionIconRes() {
        // The same icon whatever the status.
        return android.R.drawable.ic_media_play;
    }
}
