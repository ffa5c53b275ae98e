/*
 * Starts or stops NotificationService with the application context from E4Aapplication; on Android
 * 8.0 (API 26) and later it is started as a foreground service. Any exception is printed and
 * swallowed, so callers get no signal of failure.
 */
package com.jalronia.download.api;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.e4a.runtime.android.E4Aapplication;
import com.jalronia.download.service.NotificationService;

/**
 * Starts and stops the notification service.
 */
public class NotificationServiceHelper {

    public static void startNotificationService() {
        try {
            Context context = E4Aapplication.getAppContext();
            Intent intent = new Intent(context, NotificationService.class);
            // From API 26 on, the started service must call startForeground within a few seconds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopNotificationService() {
        try {
            Context context = E4Aapplication.getAppContext();
            context.stopService(new Intent(context, NotificationService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
