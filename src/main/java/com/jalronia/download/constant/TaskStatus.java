package com.jalronia.download.constant;

/**
 * Page indexes of the download tab (DownloadListFragment), and the page a newly added task of each
 * kind is shown on.
 */
public class TaskStatus {
    public static final int TAB_HIGH_SPEED = 0;
    public static final int TAB_NORMAL = 1;
    public static final int TAB_RAPID = 2;
    public static final int TAB_COMPLETED = 3;
    public static final int TAB_OFFLINE = 4;

    /** Flash engine tasks (magnet files, direct links). */
    public static final int ADDED_MAGNET = TAB_RAPID;
    /** Xunlei engine tasks (DownloadTask2). */
    public static final int ADDED_TORRENT = TAB_NORMAL;
    /** Xunlei engine tasks kept as TorrentDownloadTask. */
    public static final int ADDED_LIST = TAB_HIGH_SPEED;
    /** An offline (cloud) parse result. */
    public static final int ADDED_OFFLINE = TAB_OFFLINE;
}
