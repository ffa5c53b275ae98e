// Stand-in for the zxing scanner library (com.one.zxinglibrary, not served): the scanner's options,
// passed to CaptureActivity as the "zxingConfig" extra.
package com.one.zxinglibrary.bean;

import android.content.Context;

import java.io.Serializable;

public class ZxingConfig implements Serializable {

    private boolean isPlayBeep = true;
    private boolean isFullScreenScan = true;

    public ZxingConfig(Context context) {
    }

    public boolean isPlayBeep() {
        return isPlayBeep;
    }

    public void setPlayBeep(boolean playBeep) {
        isPlayBeep = playBeep;
    }

    /** Scans the whole camera frame; the stand-in reads codes from pictures, so it has no frame. */
    public void setFullScreenScan(boolean fullScreenScan) {
        isFullScreenScan = fullScreenScan;
    }
}
