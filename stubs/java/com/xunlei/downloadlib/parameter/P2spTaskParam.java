// Stand-in for the Xunlei download library (com.xunlei.downloadlib, not served): an HTTP/FTP task's parameters.
package com.xunlei.downloadlib.parameter;

/**
 * XLDownloadManager.createP2spTask builds an HttpTask from the URL, folder, file name, cookie and
 * referrer set here.
 */
public class P2spTaskParam {
    public String mUrl;
    public String mFilePath;
    public String mFileName;
    public String mCookie;
    public String mRefUrl;
    public String mUser;
    public String mPass;
    public int mSeqId;
    public int mCreateMode;

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setCookie(String cookie) {
        mCookie = cookie;
    }

    public void setRefUrl(String refUrl) {
        mRefUrl = refUrl;
    }

    public void setUser(String user) {
        mUser = user;
    }

    public void setPass(String pass) {
        mPass = pass;
    }

    public void setSeqId(int seqId) {
        mSeqId = seqId;
    }

    public void setCreateMode(int createMode) {
        mCreateMode = createMode;
    }
}
