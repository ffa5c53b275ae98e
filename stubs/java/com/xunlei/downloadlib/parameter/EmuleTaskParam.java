// Stand-in for the Xunlei download library (com.xunlei.downloadlib, not served): an ed2k task's parameters.
package com.xunlei.downloadlib.parameter;

public class EmuleTaskParam {
    public String mUrl;
    public String mFilePath;
    public String mFileName;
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

    public void setSeqId(int seqId) {
        mSeqId = seqId;
    }

    public void setCreateMode(int createMode) {
        mCreateMode = createMode;
    }
}
