// Stand-in for BottomBar (com.roughike.bottombar, not served): a horizontal bar whose tabs come from
// the XML resource in app:bb_tabXmlResource (<tab id title icon/>, in tab order). A tap selects the
// tab, which is marked selected; the listeners get the tab's id.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

public class BottomBar extends LinearLayout {

    private int currentTabPosition;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("bb_tabXmlResource".equals(attrs.getAttributeName(i))) {
                addTabs(attrs.getAttributeResourceValue(i, 0));
            }
        }
    }

    private void addTabs(int xmlRes) {
        // Tab colours are fixed in this stub. BottomBar itself takes its active and inactive tab
        // colours from attributes such as bb_activeTabColor and bb_inActiveTabColor, which are
        // ignored here.
        ColorStateList colors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{0xFF1E88E5, 0xFF757575});
        try (XmlResourceParser parser = getResources().getXml(xmlRes)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"tab".equals(parser.getName())) continue;
                TextView tab = new TextView(getContext());
                tab.setId(parser.getAttributeResourceValue(null, "id", View.NO_ID));
                // Titles are read here only as string resources, so a literal title gives no text.
                // BottomBar's own tab parser also accepts a plain string.
                tab.setText(parser.getAttributeResourceValue(null, "title", 0));
                tab.setCompoundDrawablesWithIntrinsicBounds(0, parser.getAttributeResourceValue(null, "icon", 0), 0, 0);
                tab.setGravity(Gravity.CENTER);
                tab.setTextColor(colors);
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad tab resource", e);
        }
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
