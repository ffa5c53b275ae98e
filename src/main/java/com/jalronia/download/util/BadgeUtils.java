/*
 * Builds square launcher-icon bitmaps at the platform app_icon_size. drawBadge scales the source
 * into a new ARGB_8888 bitmap. When asked, it adds a count badge in the top-right corner: a white
 * rounded rectangle, with a smaller translucent-red rounded rectangle and bold white text on top
 * of it. makeCircleIcon scales the source the same way and draws a filled dot in the top-right
 * corner. The two private factories build the 8dp-corner shapes that drawBadge layers. dipToPx
 * supplies the density conversion for those corner and stroke sizes.
 */
package com.jalronia.download.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.TypedValue;

public class BadgeUtils {
    /**
     * Converts dp to pixels with the display metrics and truncates toward zero, so at density 2.0
     * a value of 8dp gives 16px.
     */
    public static int dipToPx(Context context, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
	/**
	 * The alpha byte CC makes the red fill of the inner badge shape about 80% opaque.
	 */
	private static final int badgeColor = Color.parseColor("#CCFF0000");

    @SuppressWarnings("deprecation")
	public static Bitmap drawBadge(Context context, Bitmap bitmap, boolean showBadge,
                                   String iconBadgeNumberStr) {

        // Every badge metric below is scaled by this factor. At density 1.8 the raw numbers are
        // used as they are; at density 3.0 the factor is about 1.67, so the text size of 20
        // becomes about 33px.
        float sampleDensity = context.getResources().getDisplayMetrics().density / 1.8f;

        // The output size comes only from the platform dimension, not from the source bitmap.
        final int iconSize = (int) context.getResources().getDimension(
                android.R.dimen.app_icon_size);

        Bitmap BadgedBitmap = Bitmap
                .createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(BadgedBitmap);

        Paint iconPaint = new Paint();
        iconPaint.setDither(true);
        iconPaint.setFilterBitmap(true);
        // The whole source is stretched into the full square, so a non-square source is distorted,
        // not cropped.
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(0, 0, iconSize, iconSize);
        canvas.drawBitmap(bitmap, src, dst, iconPaint);

        if (showBadge) {
            // Normalises the badge text. Null or empty becomes "0", a digit-only value above 99
            // becomes "99+", and anything containing a non-digit (a sign included) becomes "0". A
            // digit string beyond int range makes Integer.valueOf throw, and that exception
            // reaches the caller.
            String iconBadgeNumber = "0";
            if (!TextUtils.isEmpty(iconBadgeNumberStr)) {
                iconBadgeNumber = iconBadgeNumberStr;
            }
            if (TextUtils.isDigitsOnly(iconBadgeNumber)) {
                // 大于99的显示带+
                if (Integer.valueOf(iconBadgeNumber) > 99) {
                    iconBadgeNumber = "99+";
                }
            } else {
                iconBadgeNumber = "0";
            }

            Paint badgePaint1 = new Paint(Paint.ANTI_ALIAS_FLAG
                    | Paint.DEV_KERN_TEXT_FLAG);
            badgePaint1.setColor(Color.WHITE);
            badgePaint1.setTextSize(20 * sampleDensity);
            badgePaint1.setTypeface(Typeface.DEFAULT_BOLD);
            // This single measurement drives the badge width, the white rim width and the
            // horizontal text position.
            int badgeTextWidth = (int) badgePaint1.measureText(
                    iconBadgeNumber, 0, iconBadgeNumber.length());

            // 最小宽度
            int minWidth = (int) (30 * sampleDensity);
            // The width stays at minWidth unless the text is wider; then it is the text width plus
            // 10*sampleDensity. For example, with a factor of 1, text measuring 38px gives 48px.
            int badgeWidth = minWidth;
            if (badgeTextWidth > minWidth) {
                // 大于最小宽度时
                badgeWidth = (int) (badgeTextWidth + 10 * sampleDensity);
            }

            // The white shape is padding (two borders) larger than the red shape in each dimension
            // and is offset one border less from the corner. This leaves a one-border white rim
            // around the red shape.
            float blueSampleWidth = 2 * sampleDensity;
            int border = (int) blueSampleWidth;

            // save and restore around each translate keep the offsets from adding up, so the final
            // drawText uses plain icon coordinates.
            canvas.save();
            int padding = 2 * border;
            int pHeight = minWidth + padding;
            int pWidth = pHeight;
            if (badgeTextWidth > minWidth) {
                pWidth = (int) (badgeTextWidth + 10 * sampleDensity + padding);
            }

            //画白色瘦体
            ShapeDrawable platformShape = createBorderedShape(context);
            platformShape.setIntrinsicHeight(pHeight);
            platformShape.setIntrinsicWidth(pWidth);
            platformShape.setBounds(0, 0, pWidth, pHeight);
            // Places the white shape one border in from the top and right edges.
            int nLeft = iconSize - pWidth - border;
            int nTop = border;
            canvas.translate(nLeft, nTop);
            platformShape.draw(canvas);
            canvas.restore();

            canvas.save();

            //创建红圈形
            ShapeDrawable platformShape1 = createRoundRectShape(context);
            // The drawn size comes from the bounds set just after, not from these intrinsic sizes.
            platformShape1.setIntrinsicHeight((int) (minWidth + blueSampleWidth));
            platformShape1.setIntrinsicWidth((int) (badgeWidth + blueSampleWidth));
            platformShape1.setBounds(0, 0, badgeWidth, minWidth);

            // Places the red shape two borders in from the top and right edges, inside the white
            // rim.
            nLeft = iconSize - badgeWidth - padding;
            nTop = padding;
            canvas.translate(nLeft, nTop);
            platformShape1.draw(canvas);
            canvas.restore();

            // The red shape's centre x is iconSize - padding - badgeWidth/2, which equals iconSize
            // - (badgeWidth + 4*border)/2. Taking away half the text width gives the text's left
            // edge, and the -1 moves it one more pixel left. The baseline sits at 22*sampleDensity
            // below the top padding.
            canvas.drawText(iconBadgeNumber, iconSize - ((badgeWidth + badgeTextWidth) + 4 * border) / 2 - 1
                    , 22 * sampleDensity + padding, badgePaint1);
        }
        return BadgedBitmap;
    }

    /**
     * mSampleX is used as the circle colour and mSampleY as its radius. The centre sits mSampleY
     * from the top and right edges, so the circle touches both.
     */
    public static Bitmap makeCircleIcon(Bitmap bitmap, Resources r, int mSampleX, int mSampleY) {
        final int iconSize = (int) r.getDimension(
                android.R.dimen.app_icon_size);

        Bitmap BadgedBitmap = Bitmap
                .createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(BadgedBitmap);

        Paint iconPaint = new Paint();
        iconPaint.setDither(true);
        iconPaint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(0, 0, iconSize, iconSize);
        canvas.drawBitmap(bitmap, src, dst, iconPaint);

        Paint badgePaint1 = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.DEV_KERN_TEXT_FLAG);
        badgePaint1.setColor(mSampleX);
        canvas.drawCircle(iconSize - mSampleY, mSampleY, mSampleY, badgePaint1);

        return BadgedBitmap;
    }

    /**
     * All eight radii (x and y for each corner) are 8dp, and there is no inner cutout; the fill is
     * badgeColor.
     */
    private static ShapeDrawable createRoundRectShape(Context context) {
        int randW = BadgeUtils.dipToPx(context, 8);
        float[] r = new float[]{randW, randW, randW, randW,
                randW, randW, randW, randW};
        RoundRectShape roundRect = new RoundRectShape(r, null, null);
        ShapeDrawable pd = new ShapeDrawable(roundRect);
        pd.getPaint().setColor(badgeColor);

        return pd;
    }

    /**
     * Builds the white filled rounded rectangle, with the same 8dp corners, that drawBadge draws
     * behind the red shape.
     */
    private static ShapeDrawable createBorderedShape(Context context) {
        int randW = BadgeUtils.dipToPx(context, 8);
        int borderW = BadgeUtils.dipToPx(context, 2);
        float[] r = new float[]{randW, randW, randW, randW,
                randW, randW, randW, randW};

        RoundRectShape roundRect = new RoundRectShape(r, null, null);
        ShapeDrawable pd = new ShapeDrawable(roundRect);
        pd.getPaint().setStrokeWidth(borderW);
        pd.getPaint().setStyle(Paint.Style.FILL);
        pd.getPaint().setColor(Color.WHITE);

        return pd;
    }
}
