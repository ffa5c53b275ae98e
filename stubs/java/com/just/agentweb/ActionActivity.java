// Stand-in for AgentWeb (com.just.agentweb, not served): a window-less activity that requests
// permissions for AgentWeb and hands the answer to a PermissionListener.
// Needs a manifest entry: <activity android:name="com.just.agentweb.ActionActivity"/>.
package com.just.agentweb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Only permission requests are handled here, whereas AgentWeb's ActionActivity also opens the file
 * chooser and the camera for the page.
 */
public final class ActionActivity extends Activity {

    public interface PermissionListener {
        void onRequestPermissionsResult(String[] permissions, int[] grantResults, Bundle extras);
    }

    private static final String KEY_PERMISSIONS = "KEY_PERMISSIONS";
    private static PermissionListener sPermissionListener;

    static void requestPermissions(Activity activity, String[] permissions, PermissionListener listener) {
        sPermissionListener = listener;
        activity.startActivity(new Intent(activity, ActionActivity.class).putExtra(KEY_PERMISSIONS, permissions));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        if (permissions == null || sPermissionListener == null) {
            finish();
            return;
        }
        requestPermissions(permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionListener listener = sPermissionListener;
        sPermissionListener = null;
        if (listener != null) {
            listener.onRequestPermissionsResult(permissions, grantResults, getIntent().getExtras());
        }
        finish();
    }
}
