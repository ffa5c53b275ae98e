/*
 * Shows short toasts from any thread using the application context from E4Aapplication. showToast
 * and showMessage both pass LENGTH_SHORT to showToastOnUi. That method shows the toast at once on
 * the main thread and otherwise posts it to a main-thread Handler.
 */
package com.jalronia.download.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.e4a.runtime.android.E4Aapplication;

public class ToastUtils {
    public static void showToast(String text) {
        showToastOnUi(text, Toast.LENGTH_SHORT);
	}
    private static void showToastNow(String text, int length) {
        Toast.makeText(E4Aapplication.getAppContext(), text, length).show();
    }

    public static void showMessage(String text) {
        showToastOnUi(text, Toast.LENGTH_SHORT);
	}
    /**
     * Created on the first call made off the main thread, then reused.
     */
    private static Handler mainHandler = null;
    public static void showToastOnUi(final String message, final int length) {
        // The toast is always shown on the main thread; calls from other threads are posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastNow(message, length);
        } else {
            if (mainHandler == null)
                mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToastNow(message, length);
                }
            });
        }
    }
}
