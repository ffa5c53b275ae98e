// Stand-in for the Xunlei download library (com.xunlei.downloadlib, not served): one file of a torrent.
package com.xunlei.downloadlib.parameter;

public class TorrentFileInfo {
    public int mFileIndex;
    public int mRealIndex;
    public String mFileName;
    public long mFileSize;
    /** The folders between the torrent's base folder and the file, joined by "/"; "" for none. */
    public String mSubPath;
    /** Not known from a .torrent file: stays null. */
    public String hash;
    public String playUrl;
}
