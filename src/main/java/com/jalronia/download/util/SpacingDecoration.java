/*
 * Gives every row of a RecyclerView the same pixel offsets on its four sides.
 */
package com.jalronia.download.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Fixed space around each row of a list, in pixels.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    /**
     * The constructor is private, so instances come only from create.
     */
    private SpacingDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static SpacingDecoration create(int left, int top, int right, int bottom) {
        return new SpacingDecoration(left, top, right, bottom);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets of neighbouring rows add up: create(0, 8, 0, 8) leaves 16 px between rows and 8
        // px at the list's ends.
        outRect.set(left, top, right, bottom);
    }
}
