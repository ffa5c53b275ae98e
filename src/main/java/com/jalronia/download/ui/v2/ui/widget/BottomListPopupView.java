/*
 * Builds a bottom sheet from the layout given at construction, sets its title, and inflates one
 * row per label of data into R.id.list when the popup is created. Callers set the labels, the
 * optional icons and VIP marks, the checked row and the listener before the popup is shown,
 * because onCreate reads them only then. Tapping a row dismisses the sheet and reports that row,
 * while the cancel view only dismisses.
 */
package com.jalronia.download.ui.v2.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalronia.download.R;
import com.lxj.xpopup.core.BottomPopupView;

/**
 * A bottom sheet listing actions under a title. Each row may be marked as a VIP action; the
 * listener gets the row's position, label and that mark.
 */
public class BottomListPopupView extends BottomPopupView {

    public interface OnItemSelectListener {
        void onItemSelect(int position, String label, boolean isVip);
    }

    private final int layoutId;
    private final int itemLayoutId;
    private CharSequence title;
    private String[] data;
    private int[] iconIds;
    private boolean[] vipFlags;
    /**
     * A value of -1 means no row is drawn as selected.
     */
    private int checkedPosition = -1;
    private OnItemSelectListener listener;

    public BottomListPopupView(Context context, int layoutId, int itemLayoutId) {
        super(context);
        this.layoutId = layoutId;
        this.itemLayoutId = itemLayoutId;
    }

    /**
     * iconIds and vipFlags may be null, but when given they are read by the same index as data, so
     * each needs at least data.length entries.
     */
    public void setStringData(CharSequence title, String[] data, int[] iconIds, boolean[] vipFlags) {
        this.title = title;
        this.data = data;
        this.iconIds = iconIds;
        this.vipFlags = vipFlags;
    }

    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
    }

    public void setOnSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return layoutId;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        LinearLayout list = findViewById(R.id.list);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < data.length; i++) {
            final int position = i;
            final boolean isVip = vipFlags != null && vipFlags[i];
            // Passing the list as parent gives the row its layout params, and false leaves the
            // adding to addView below.
            View row = inflater.inflate(itemLayoutId, (ViewGroup) list, false);
            TextView text = row.findViewById(R.id.tv_text);
            text.setText(data[i]);
            if (iconIds != null) {
                text.setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0);
            }
            row.findViewById(R.id.vip_mark).setVisibility(isVip ? View.VISIBLE : View.GONE);
            row.setSelected(position == checkedPosition);
            // position and isVip are captured per row, so each listener reports its own row; the
            // third row, for example, reports 2 and data[2].
            row.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onItemSelect(position, data[position], isVip);
                }
            });
            list.addView(row);
        }
    }
}
