/*
 * Finds a service by comparing each running service's component class name with className, which
 * must be the full name.
 */
package com.jalronia.download.util;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtils {

    /** Whether a service of the given class name runs in this app. */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the system service there is nothing to check, so the answer is false.
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
