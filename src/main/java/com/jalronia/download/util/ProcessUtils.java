/*
 * Finds the current process's name by matching its pid against the ActivityManager's list of
 * running app processes. isMainProcess then compares that name with the package name, ignoring
 * case. A null context gives null or false.
 */
package com.jalronia.download.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

public class ProcessUtils {

    public static int getPid() {
        return android.os.Process.myPid();
    }

    public static String getProcessName(Context context) {
        if (context == null)
            return null;
        int pid = getPid();
        Context appContext = context.getApplicationContext();
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        PackageManager pm = appContext.getPackageManager();
        // The first entry with a matching pid wins; if none matches, the result is null.
        for (ActivityManager.RunningAppProcessInfo  info : processes) {
            try {
                if (info.pid == pid) {
                    return info.processName;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        context = context.getApplicationContext();
        String pn = getProcessName(context);
        // A process whose name differs from the package name, such as one with a ":suffix", gives
        // false.
        if (pn != null && pn.equalsIgnoreCase(context.getPackageName())) {
            return true;
        }
        return false;
    }
}
