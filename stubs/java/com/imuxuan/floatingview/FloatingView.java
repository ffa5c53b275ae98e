// Stand-in for FloatingView (com.imuxuan.floatingview, not served): one floating icon shown over the content
// of the activity it is attached to.
package com.imuxuan.floatingview;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FloatingView {

    private static final FloatingView INSTANCE = new FloatingView();
    private FloatingMagnetView magnetView;
    private boolean added;
    private int iconRes;
    private ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
    private MagnetViewListener listener;

    public static FloatingView get() {
        return INSTANCE;
    }

    public FloatingView icon(int resId) {
        iconRes = resId;
        return this;
    }

    /** The icon is shown from the next attach on. */
    public FloatingView add() {
        added = true;
        return this;
    }

    public FloatingView remove() {
        added = false;
        if (magnetView != null && magnetView.getParent() != null) ((ViewGroup) magnetView.getParent()).removeView(magnetView);
        if (magnetView != null && listener != null) listener.onRemove(magnetView);
        magnetView = null;
        return this;
    }

    public FloatingView layoutParams(ViewGroup.LayoutParams params) {
        layoutParams = params;
        if (magnetView != null) magnetView.setLayoutParams(params);
        return this;
    }

    public FloatingView listener(MagnetViewListener listener) {
        this.listener = listener;
        if (magnetView != null) magnetView.setMagnetViewListener(listener);
        return this;
    }

    public FloatingView attach(Activity activity) {
        if (!added) return this;
        if (magnetView == null) {
            magnetView = new FloatingMagnetView(activity.getApplicationContext());
            ImageView icon = new ImageView(activity.getApplicationContext());
            if (iconRes != 0) icon.setImageResource(iconRes);
            magnetView.addView(icon);
            magnetView.setMagnetViewListener(listener);
        }
        if (magnetView.getParent() != null) ((ViewGroup) magnetView.getParent()).removeView(magnetView);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(magnetView, layoutParams);
        return this;
    }

    public FloatingView detach(Activity activity) {
        if (magnetView != null && magnetView.getParent() == activity.findViewById(android.R.id.content))
            ((ViewGroup) magnetView.getParent()).removeView(magnetView);
        return this;
    }
}
