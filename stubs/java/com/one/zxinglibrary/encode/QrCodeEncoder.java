// Stand-in for the zxing scanner library (com.one.zxinglibrary, not served): draws a QR code with
// zxing core, with an optional logo in its middle.
package com.one.zxinglibrary.encode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrCodeEncoder {

    public static Bitmap createQrCode(String content, int width, int height, Bitmap logo) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            if (logo == null) {
                return bitmap;
            }
            Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            int logoWidth = width / 5;
            int logoHeight = height / 5;
            Rect target = new Rect((width - logoWidth) / 2, (height - logoHeight) / 2, (width + logoWidth) / 2, (height + logoHeight) / 2);
            new Canvas(result).drawBitmap(logo, null, target, null);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
