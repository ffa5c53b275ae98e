// Stand-in for FloatingView's FloatingMagnetView (com.imuxuan.floatingview, not served): a view that can be
// dragged and, on release, moves to the nearer side edge; a tap without a drag is a click.
package com.imuxuan.floatingview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class FloatingMagnetView extends FrameLayout {

    private MagnetViewListener listener;
    private float downX, downY, startX, startY;
    private boolean dragged;

    public FloatingMagnetView(Context context) {
        super(context);
    }

    public void setMagnetViewListener(MagnetViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                dragged |= Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                setX(startX + dx);
                setY(startY + dy);
                return true;
            case MotionEvent.ACTION_UP:
                View parent = (View) getParent();
                if (!dragged) {
                    if (listener != null) listener.onClick(this);
                } else if (parent != null) {
                    animate().x(getX() + getWidth() / 2f < parent.getWidth() / 2f ? 0 : parent.getWidth() - getWidth()).start();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
