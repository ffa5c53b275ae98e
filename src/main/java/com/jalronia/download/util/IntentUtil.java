/*
 * Starts other apps through VIEW intents, and shows a toast instead of failing when no app can
 * take the link.
 */
package com.jalronia.download.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtil {

    /** Opens an address in the browser. */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets a context that is not an activity, such as the application, start the
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showMessage("无法打开链接");
        }
    }

    /** Opens QQ on the page that joins the group of the given key. */
    public static void joinQqGroup(Activity activity, String key) {
        // The key is appended as it is to an already encoded address, so it must hold no
        // characters that need encoding.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showMessage("未安装QQ或版本不支持");
        }
    }
}
