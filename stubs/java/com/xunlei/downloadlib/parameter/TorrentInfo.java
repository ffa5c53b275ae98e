// Stand-in for the Xunlei download library (com.xunlei.downloadlib, not served): a .torrent's metadata.
package com.xunlei.downloadlib.parameter;

public class TorrentInfo {
    public int mFileCount;
    /** The info hash, 40 lower-case hex digits. */
    public String mInfoHash;
    public boolean mIsMultiFiles;
    public String mMultiFileBaseFolder;
    public TorrentFileInfo[] mSubFileInfo;
}
