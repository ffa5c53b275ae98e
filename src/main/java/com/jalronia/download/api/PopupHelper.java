/*
 * Builds a bottom list popup from titled items with selection flags and shows it. showListPopup
 * copies each ListItem's title and selected flag into two parallel arrays, gives them to
 * BottomListPopupView with no single row set as checked, and attaches the caller's listener. An
 * XPopup builder is set up with drag enabled, a light theme and no lift above the keyboard before
 * the view is shown.
 */
package com.jalronia.download.api;

import android.content.Context;

import com.jalronia.download.R;
import com.jalronia.download.ui.v2.ui.widget.BottomListPopupView;

import java.util.List;

public class PopupHelper {

    /**
     * Plain holder that showListPopup reads directly: title is the row text and selected is that
     * row's initial state.
     */
    public static class ListItem {
        private String title;
        private boolean selected;
        public ListItem(String title, boolean selected){
            this.title = title;
            this.selected = selected;
        }
    }

    public void showListPopup(Context ctx,
                              CharSequence title,
                              List<ListItem> lists,
                              BottomListPopupView.OnItemSelectListener onItemSelectListener) {
        // A null list gives zero-length arrays, so the popup is built with no rows instead of
        // failing.
        String[] strings = new String[lists == null ? 0 : lists.size()];
        boolean[] selectedStatus = new boolean[lists == null ? 0 : lists.size()];
        if (lists != null && lists.size() != 0) {
            for (int i = 0; i < lists.size(); i++) {
                strings[i] = lists.get(i).title;
                selectedStatus[i] = lists.get(i).selected;
            }
        }

        BottomListPopupView b = new BottomListPopupView(ctx, R.layout.popup_bottom_list, R.layout.item_bottom);
        b.setStringData(title, strings, null, selectedStatus);
        // -1 leaves no row checked as a single position, so per-row state comes from
        // selectedStatus.
        b.setCheckedPosition(-1);
        b.setOnSelectListener(onItemSelectListener);

        com.lxj.xpopup.XPopup.Builder builder = new com.lxj.xpopup.XPopup.Builder(ctx);
        builder.enableDrag(true);
        builder.isDarkTheme(false);
        builder.moveUpToKeyboard(false);
        builder.asCustom(b);

        b.show();
    }

}
