// Stand-in for LoadingView's LVBlock (com.ldoublem.loadingviewlib, not served): a row of blocks, one lit
// at a time, moving once startAnim() runs.
package com.ldoublem.loadingviewlib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LVBlock extends View {

    private static final int BLOCKS = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private int lit;

    public LVBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnim() {
        stopAnim();
        animator = ValueAnimator.ofInt(0, BLOCKS);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            lit = Math.min((int) a.getAnimatedValue(), BLOCKS - 1);
            invalidate();
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) animator.cancel();
        animator = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth() / (BLOCKS * 1.5f), getHeight());
        float left = (getWidth() - side * (BLOCKS * 1.5f - .5f)) / 2, top = (getHeight() - side) / 2;
        for (int i = 0; i < BLOCKS; i++) {
            paint.setColor(i == lit ? 0xFF2196F3 : 0xFFBBDEFB);
            canvas.drawRect(left + i * side * 1.5f, top, left + i * side * 1.5f + side, top + side, paint);
        }
    }
}
