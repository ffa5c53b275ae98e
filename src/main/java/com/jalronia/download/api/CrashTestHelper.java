/*
 * Triggers Bugly's test Java crash through CrashReport so crash reporting can be checked.
 */
package com.jalronia.download.api;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class CrashTestHelper {
    public static int maxCount = 8;

    // 模拟崩溃
    public static void testCrash(Context context) {

        CrashReport.testJavaCrash();
    }
}
