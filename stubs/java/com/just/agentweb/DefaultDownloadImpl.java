// Stand-in for AgentWeb (com.just.agentweb, not served): the WebView's download listener. It asks
// for the storage permissions a download needs (below Android 10), then hands the file to the
// downloader (com.download.library) through the request and queue that subclasses make.
package com.just.agentweb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;

import com.download.library.ResourceRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is abstract here, so a subclass must supply the request, the queueing and the
 * permission callback; AgentWeb's own class is concrete and gives these as overridable defaults.
 */
public abstract class DefaultDownloadImpl implements android.webkit.DownloadListener {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected Context mContext;
    protected WeakReference<Activity> mActivityWeakReference;
    protected PermissionInterceptor mPermissionListener;
    protected WeakReference<AbsAgentWebUIController> mAgentWebUIController;

    protected DefaultDownloadImpl(Activity activity, WebView webView, PermissionInterceptor permissionInterceptor) {
        mContext = activity.getApplicationContext();
        mActivityWeakReference = new WeakReference<>(activity);
        mPermissionListener = permissionInterceptor;
        AbsAgentWebUIController controller = webView.getParent() instanceof WebParentLayout
                ? ((WebParentLayout) webView.getParent()).provide() : null;
        mAgentWebUIController = new WeakReference<>(controller);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Activity activity = mActivityWeakReference.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        List<String> denied = checkNeedPermission();
        if (denied.isEmpty()) {
            // The download is queued at once, whereas AgentWeb's listener first asks the user when
            // the device is not on Wi-Fi.
            preDownload(url);
            return;
        }
        String[] permissions = denied.toArray(new String[0]);
        if (mPermissionListener != null && mPermissionListener.intercept(url, permissions, "Download")) {
            return;
        }
        ActionActivity.requestPermissions(activity, permissions, getPermissionListener(url));
    }

    /** The storage permissions not yet granted; none from Android 10 on, where downloads need none. */
    protected List<String> checkNeedPermission() {
        List<String> denied = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            for (String permission : STORAGE) {
                if (mContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        return denied;
    }

    protected void preDownload(String url) {
        taskEnqueue(createResourceRequest(url));
    }

    protected abstract ResourceRequest createResourceRequest(String url);

    protected abstract ActionActivity.PermissionListener getPermissionListener(String url);

    protected abstract void taskEnqueue(ResourceRequest resourceRequest);
}
