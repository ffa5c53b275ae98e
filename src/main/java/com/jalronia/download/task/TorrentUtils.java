/*
 * Reads facts from a torrent file through XLTaskHelper.getTorrentInfo, and each helper parses the
 * file again on its own. getDisplayName therefore triggers two or three parses. getTotalSize,
 * getFileCount and getInfoHash catch exceptions and fall back to 0 or "", while the other helpers
 * let them through to the caller.
 */
package com.jalronia.download.task;

import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;

public class TorrentUtils {

    public static long getTotalSize(String torrentFilePath) {
        try {
            TorrentInfo torrentInfo = XLTaskHelper.instance().getTorrentInfo(torrentFilePath);
            // Three sub files of 100, 200 and 300 bytes give 600; a missing info or an empty file
            // list gives 0.
            if (torrentInfo == null || torrentInfo.mSubFileInfo == null || torrentInfo.mSubFileInfo.length == 0) {
                return 0;
            }
            long totalSize = 0;
            for (TorrentFileInfo file : torrentInfo.mSubFileInfo) {
                totalSize += file.mFileSize;
            }
            return totalSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getFileCount(String torrentPath) {
        try {
            TorrentInfo torrentInfo = XLTaskHelper.instance().getTorrentInfo(torrentPath);
            // A null info throws here and is caught, giving 0 like any other failure.
            return torrentInfo.mFileCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getInfoHash(String torrentPath) {
        try {
            TorrentInfo torrentInfo = XLTaskHelper.instance().getTorrentInfo(torrentPath);
            return torrentInfo.mInfoHash;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDisplayName(String torrentPath) {
        // A torrent with at most one file, or one not flagged multi-file, is named after its first
        // file. isMultiFile runs only when the count exceeds 1, and only a multi-file torrent with
        // more than one file uses its base folder.
        if (getFileCount(torrentPath) <= 1 || !isMultiFile(torrentPath)) {
            return getFirstFileName(torrentPath);
        }
        return getMultiFileBaseFolder(torrentPath);
    }

    /**
     * Any exception from XLTaskHelper.instance().getTorrentInfo, or a null result, reaches the caller.
     */
    public static String getInfoHashUnsafe(String torrentPath) {
        return XLTaskHelper.instance().getTorrentInfo(torrentPath).mInfoHash;
    }

    private static String getMultiFileBaseFolder(String torrentPath) {
        return XLTaskHelper.instance().getTorrentInfo(torrentPath).mMultiFileBaseFolder;
    }

    private static String getFirstFileName(String torrentPath) {
        TorrentInfo torrentInfo = XLTaskHelper.instance().getTorrentInfo(torrentPath);
        // A null info or a zero file count gives "" before the first entry of mSubFileInfo is
        // read.
        if (torrentInfo == null || torrentInfo.mFileCount == 0) {
            return "";
        }
        return torrentInfo.mSubFileInfo[0].mFileName;
    }

    private static boolean isMultiFile(String torrentPath) {
        TorrentInfo torrentInfo = XLTaskHelper.instance().getTorrentInfo(torrentPath);
        // A null info counts as single-file.
        return torrentInfo != null && torrentInfo.mIsMultiFiles;
    }
}
