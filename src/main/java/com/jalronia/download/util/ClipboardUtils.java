/*
 * Wraps the system clipboard for plain text. copyText writes text, getText2 reads it and hasText
 * tests for it. Each method uses the ClipData API from API level 11 and the older setText, getText
 * and hasText calls below that.
 */
package com.jalronia.download.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardUtils {
    @TargetApi(11)
    public static void copyText(Context context, String text) {
        // 得到剪贴板管理器
        ClipboardManager clipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (Build.VERSION.SDK_INT >= 11) {
            // From API 11 the text replaces the primary clip as a single plain-text item.
            ClipData clip = ClipData.newPlainText("", text);
            clipboardManager.setPrimaryClip(clip);
        } else {
            clipboardManager.setText(text);
        }
    }

    public static CharSequence getText2(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (Build.VERSION.SDK_INT < 11) {
            return cm.getText();
        }
        // 检测剪切板信息分类
        ClipDescription description = cm.getPrimaryClipDescription();
        ClipData data = cm.getPrimaryClip();
        if (data != null && description != null
                && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            return data.getItemAt(0).getText();
        }
        return "";
    }

    public static boolean hasText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (Build.VERSION.SDK_INT < 11) {
            return cm.hasText();
        }
        // 检测剪切板信息分类
        ClipDescription description = cm.getPrimaryClipDescription();
        ClipData data = cm.getPrimaryClip();
        // Uses the same test as getText2 without reading the item, so the two methods agree on
        // when text is present.
        if (data != null && description != null
                && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            return true;
        }
        return false;
    }
}
