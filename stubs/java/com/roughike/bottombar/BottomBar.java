// Stand-in for BottomBar (com.roughike.bottombar, not served): a horizontal bar whose tabs are its child
// views (declared in the layout, in tab order; a tab's id is the child's id). A tap selects the tab,
// which is marked selected; the listeners get the tab's id.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {

    private int currentTabPosition;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(v -> selectTabAtPosition(indexOfChild(v)));
        child.setSelected(indexOfChild(child) == currentTabPosition);
    }

    /** Also tells the listener of the tab that is selected now. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && getChildCount() > 0) listener.onTabSelected(getChildAt(currentTabPosition).getId());
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    public void selectTabAtPosition(int position) {
        if (position < 0 || position >= getChildCount()) return;
        boolean reselect = position == currentTabPosition;
        currentTabPosition = position;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == position);
        int tabId = getChildAt(position).getId();
        if (!reselect && onTabSelectListener != null) onTabSelectListener.onTabSelected(tabId);
        if (reselect && onTabReselectListener != null) onTabReselectListener.onTabReSelected(tabId);
    }
}
