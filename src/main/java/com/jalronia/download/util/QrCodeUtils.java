/*
 * Renders text as a QR code bitmap of the given size, passing a logo decoded from a resource, and
 * shows a toast and returns null when the text is null or empty.
 */
package com.jalronia.download.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.one.zxinglibrary.encode.QrCodeEncoder;

public class QrCodeUtils {
    public static Bitmap createQrCode(Context context, String text, int qr_width, int qr_height, int logoRes) {
        Bitmap qr = null;
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(context, "请输入要生成二维码图片的字符串", Toast.LENGTH_SHORT).show();
            return null;
        }
        Bitmap mLogo = BitmapFactory.decodeResource(context.getResources(), logoRes);
        qr = QrCodeEncoder.createQrCode(text, qr_width, qr_height, mLogo);
        return qr;
    }
}
