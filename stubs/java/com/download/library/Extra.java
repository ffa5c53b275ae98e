// Stand-in for the Justson downloader (com.download.library, not served): the settings of one
// download, handed to the listener with each report.
package com.download.library;

import java.util.LinkedHashMap;
import java.util.Map;

public class Extra {

    String mUrl;
    final Map<String, String> mHeaders = new LinkedHashMap<>();
    boolean mQuickProgress;
    boolean mEnableIndicator;
    boolean mAutoOpen;
    int mRetry;
    long mBlockMaxTime;

    Extra() {
    }
}
