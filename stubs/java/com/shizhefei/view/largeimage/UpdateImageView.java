// Stand-in for LargeImageView's UpdateImageView (com.shizhefei.view.largeimage, not served): draws an image,
// decoded at about the screen's width, scaled to the view's bounds.
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.shizhefei.view.largeimage.factory.InputStreamBitmapDecoderFactory;

import java.io.IOException;

public class UpdateImageView extends View {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private int index;

    public UpdateImageView(Context context) {
        super(context);
    }

    public void setImage(InputStreamBitmapDecoderFactory factory) throws IOException {
        bitmap = factory.decode(getResources().getDisplayMetrics().widthPixels);
        invalidate();
    }

    /** The image's place in its caller's list. */
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), paint);
    }
}
