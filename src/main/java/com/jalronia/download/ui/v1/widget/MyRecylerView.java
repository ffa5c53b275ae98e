package com.jalronia.download.ui.v1.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that tells whether the user is scrolling it, so that periodic refreshes can
 * wait.
 */
public class MyRecylerView extends RecyclerView {

    public MyRecylerView(Context context) {
        super(context);
    }

    public MyRecylerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScrolling() {
        return getScrollState() != SCROLL_STATE_IDLE;
    }
}
