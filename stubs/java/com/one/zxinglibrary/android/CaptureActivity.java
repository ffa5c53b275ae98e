// Stand-in for the zxing scanner library (com.one.zxinglibrary, not served). Camera scanning needs
// a device, so this CaptureActivity lets the user pick a picture and decodes the code in it with
// zxing core; the text goes to the ScanCallback and back as the "codedContent" result extra.
// Needs a manifest entry: <activity android:name="com.one.zxinglibrary.android.CaptureActivity"/>.
package com.one.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.one.zxinglibrary.bean.ZxingConfig;

import java.io.InputStream;
import java.util.Collections;

public class CaptureActivity extends Activity {

    public interface ScanCallback {
        void onNothingFound();

        void onScanResult(String text);
    }

    public static final String CODED_CONTENT = "codedContent";
    private static final int REQUEST_PICTURE = 1;
    private static ScanCallback scanCallback;

    public static void setScanCallback(ScanCallback callback) {
        scanCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        String text = null;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
            text = new MultiFormatReader().decode(binaryBitmap,
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ZxingConfig config = (ZxingConfig) getIntent().getSerializableExtra("zxingConfig");
        // A picture with no readable code ends the screen with no result set, so the caller gets
        // RESULT_CANCELED. A camera scanner would go on scanning instead.
        if (text == null) {
            if (scanCallback != null) {
                scanCallback.onNothingFound();
            }
        } else {
            if (config == null || config.isPlayBeep()) {
                new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80).startTone(ToneGenerator.TONE_PROP_BEEP);
            }
            if (scanCallback != null) {
                scanCallback.onScanResult(text);
            }
            setResult(RESULT_OK, new Intent().putExtra(CODED_CONTENT, text));
        }
        finish();
    }
}
