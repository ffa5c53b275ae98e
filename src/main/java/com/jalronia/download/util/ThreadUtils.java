/*
 * Runs work on the main thread through one Handler bound to the main Looper, created when the
 * class loads. It also offers a sleep that does not throw on interruption.
 */
package com.jalronia.download.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static final Handler mainHandler;

    static {
        new org.jdeferred.android.AndroidDeferredManager();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void runOnUi(Runnable runnable) {
        mainHandler.post(runnable);
    }
    /*
     * 延迟在ui中执行
     */
    public static void runOnUiDelayed(long delayMillis, Runnable runnable) {
        // The delay is measured from now; the runnable always runs on the main thread.
        mainHandler.postDelayed(runnable, delayMillis);
    }
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interruption is printed and swallowed, and the thread's interrupted flag is left
            // cleared.
            e.printStackTrace();
        }
    }
}
