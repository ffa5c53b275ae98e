// Stand-in for LargeImageView's InputStreamBitmapDecoderFactory (com.shizhefei.view.largeimage, not served):
// the image source an UpdateImageView decodes.
package com.shizhefei.view.largeimage.factory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * LargeImageView's factory hands out a BitmapRegionDecoder for decoding the image in regions. This
 * stub instead reads the whole stream and decodes one bitmap, sampled down by powers of two.
 */
public class InputStreamBitmapDecoderFactory {

    private final InputStream inputStream;

    public InputStreamBitmapDecoderFactory(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /** Decodes the image, sampled down while it stays at least maxWidth wide. */
    public Bitmap decode(int maxWidth) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        for (int n; (n = inputStream.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        inputStream.close();
        byte[] data = bytes.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (maxWidth > 0 && options.outWidth / (options.inSampleSize * 2) >= maxWidth) options.inSampleSize *= 2;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
