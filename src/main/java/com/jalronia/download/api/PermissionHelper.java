/*
 * Reports whether the given permissions are held: if all are, onGranted runs at once with no
 * prompt; otherwise AndPermission asks the user, and the answer comes back as onGranted or
 * onDenied.
 */
package com.jalronia.download.api;

import android.content.Context;

import com.yanzhenjie.permission.AndPermission;

/**
 * Asks for runtime permissions and reports the answer.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public static void requestPermissions(Context context, final PermissionCallback callback, String... permissions) {
        if (AndPermission.hasPermissions(context, permissions)) {
            callback.onGranted();
            return;
        }
        AndPermission.with(context)
                .runtime()
                .permission(permissions)
                .onGranted(granted -> callback.onGranted())
                .onDenied(denied -> callback.onDenied())
                .start();
    }
}
