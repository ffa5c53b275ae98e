package com.jalronia.download.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Hands a file or a stream to another app.
 */
public class OpenUtils {

    /** Opens a downloaded file with an app that takes its type. */
    public static void playLocalFile(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            ToastUtils.showMessage("文件不存在");
            return;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getExtension(path).toLowerCase());
        open(context, Uri.fromFile(file), type == null ? "*/*" : type);
    }

    /** Plays an address in a third-party player. */
    public static void playUrl(Context context, String url) {
        open(context, Uri.parse(url), "video/*");
    }

    private static void open(Context context, Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showMessage("没有可以打开此文件的应用");
        }
    }
}
