package com.jalronia.download.base;

import android.content.Context;
import android.widget.Toast;

import com.jalronia.download.config.AppConfig;

import java.io.File;

/**
 * Base of the screens that host a web page (MainActivity, AgentWebActivity).
 */
public class BaseAgentWebActivity extends BaseActivity {

    /**
     * Creates the download folder once storage permission is granted.
     */
    public void initStorage() {
        File dir = new File(AppConfig.getDownloadPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public void closePage() {
        finish();
    }

    public void onBackAction() {
        closePage();
    }

    public void onPermissionDenied(Context context) {
        Toast.makeText(context, "请授予\"存储空间\"权限，否则程序无法正常运行！", Toast.LENGTH_SHORT).show();
    }

    public void onNoop() {
    }
}
