// Stand-in for the Xunlei download library (com.xunlei.downloadlib, not served): holder of a file name.
package com.xunlei.downloadlib.parameter;

public class GetFileName {
    private String mFileName;

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }
}
