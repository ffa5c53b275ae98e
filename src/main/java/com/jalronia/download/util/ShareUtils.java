/*
 * Sends share intents: text through a chooser, text with an optional local image, or an image
 * straight to one app's component. Every path ends in start, which adds NEW_TASK and turns a
 * failed launch into a toast.
 */
package com.jalronia.download.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ShareUtils {

    /** Shares text through the system's chooser. */
    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(intent, title));
    }

    /** Shares text, with the image when it is a file on this device. */
    public static void share(Context context, String text, String image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The image goes along as a file Uri only when the path is an existing regular file;
        // otherwise the same text is shared as plain text.
        if (image != null && new File(image).isFile()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
        } else {
            intent.setType("text/plain");
        }
        start(context, Intent.createChooser(intent, ""));
    }

    public static void shareToWechat(Activity activity, String imagePath) {
        shareImage(activity, imagePath, new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
    }

    public static void shareToQq(Activity activity, String imagePath) {
        shareImage(activity, imagePath, new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
    }

    private static void shareImage(Activity activity, String imagePath, ComponentName target) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // An explicit component skips the chooser, and if that app or activity is absent,
        // startActivity throws and start shows the toast.
        intent.setComponent(target);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        start(activity, intent);
    }

    private static void start(Context context, Intent intent) {
        try {
            // NEW_TASK lets the methods that take a plain Context start activities from one that
            // is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showMessage("分享失败，未找到可分享的应用");
        }
    }
}
