package com.jalronia.download.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.azhon.appupdate.listener.OnDownloadListenerAdapter;
import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.dialog.NumberProgressBar;
import com.jalronia.download.R;
import com.jalronia.download.bean.UpdateInfo;
import com.jalronia.download.util.ClipboardUtils;
import com.jalronia.download.util.ThreadUtils;
import com.jalronia.download.util.ToastUtils;

import e.a.a.e_2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新
 */

public class UpdateDialog {

    private static String TAG = "i";
    private UpdateInfo updateInfo;
    private AlertDialog dialog;
    private TextView titleText;
    private TextView versionText;
    private NumberProgressBar progressBar;
    private TextView updateButton;
    private TextView browserButton;
    private ImageView closeIcon;
    private Context context;

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show(Context context, final UpdateInfo updateInfo) {
        this.context = context;
        this.updateInfo = updateInfo;
        dialog = new AlertDialog.Builder(context, 2131886837).create();
        if (updateInfo.isForce()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
        }
        dialog.show();
        final Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(2131492939);
        bindViews(dialogWindow);
        fillViews(context);
    }

    private void bindViews(Window dialogWindow) {
        titleText = dialogWindow.findViewById(R.id.uv_title);
        updateButton = dialogWindow.findViewById(R.id.uv_update);
        browserButton = dialogWindow.findViewById(R.id.uv_browser);
        closeIcon = dialogWindow.findViewById(R.id.uv_close);
        versionText = dialogWindow.findViewById(R.id.uv_version);
        progressBar = dialogWindow.findViewById(R.id.uv_progress);
        progressBar.setVisibility(View.GONE);
    }

    private void fillViews(final Context context) {
        titleText.setText(updateInfo.getMsg());
        titleText.setMovementMethod(ScrollingMovementMethod.getInstance());

        versionText.setText("V" + updateInfo.getVersionName());
        if (updateInfo.isForce()) {
            closeIcon.setVisibility(View.GONE);
        } else {
            closeIcon.setVisibility(View.VISIBLE);
        }
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        updateButton.setOnClickListener(v -> onUpdateClick(v));
        browserButton.setOnClickListener(v -> openInBrowser(context, v));
    }


    private void openInBrowser(Context context, View view) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(updateInfo.getDownUrl()));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ClipboardUtils.copyText(context, updateInfo.getDownUrl());
            ToastUtils.showMessage("打开浏览器失败，已复制更新地址，请自行打开浏览器更新");
        }
    }

    private void onUpdateClick(View view) {
        resolveLanzouLink();
    }

    /**
     * 解析蓝奏云地址
     */
    private void resolveLanzouLink() {
        com.zhy.http.okhttp.builder.OkHttpRequestBuilder builder = com.zhy.http.okhttp.OkHttpUtils.get();
        String requestUrl = "http://api.example/index.php?r=proxy/parseLanzous&url=" + updateInfo.getDownUrl3();
        builder.url(requestUrl);
        ((com.zhy.http.okhttp.builder.GetBuilder) builder).build().execute(new com.zhy.http.okhttp.callback.StringCallback() {

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                downloadApk();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    e_2 object = (e_2) e.a.a.a.parse(response);
                    if (object.getIntValue("code") == 200) {
                        String apkUrl = object.getString("url");
                        new Thread(() -> {
                            long fileLength = getFileLength(apkUrl);
                            // 文件小于 100k 时改用备用地址下载
                            if (fileLength < 100 * 1024) {
                                ThreadUtils.runOnUi(() -> downloadApk());
                            } else {
                                ThreadUtils.runOnUi(() -> downloadFromUrl(apkUrl));
                            }
                        }).start();
                    } else {
                        downloadApk();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadApk();
                }
            }
        });
    }

    private long getFileLength(String urlStr) {
        HttpURLConnection conn = null;
        try {
            if (urlStr == null || "".equals(urlStr)) {
                return 0;
            } else {
                URL url = new URL(urlStr);
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("HEAD");
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows 7; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.73 Safari/537.36 YNoteCef/5.8.0.1 (Windows)");
                    return conn.getContentLength();
                } catch (IOException e) {
                    return 0;
                } finally {
                    conn.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void downloadFromUrl(String downloadUrl) {
        progressBar.setVisibility(View.VISIBLE);
        UpdateConfiguration manager = new UpdateConfiguration();
        manager.setOnDownloadListener(progressListener);
        com.azhon.appupdate.manager.DownloadManager downloadManager = com.azhon.appupdate.manager.DownloadManager.getInstance(context);
        downloadManager.setApkName("hulk.apk");
        downloadManager.setApkUrl(downloadUrl);
        downloadManager.setSmallIcon(2131231169);
        downloadManager.setConfiguration(manager);
        downloadManager.download();
    }

    private OnDownloadListenerAdapter progressListener = new OnDownloadListenerAdapter() {
        @Override
        public void downloading(int max, int progress) {
            progressBar.setMax(100);
            progressBar.setProgress((int) (((double) progress / (double) max) * 100));
        }
    };

    private void downloadApk() {
        downloadFromUrl(updateInfo.getDownUrl2());
    }

}
