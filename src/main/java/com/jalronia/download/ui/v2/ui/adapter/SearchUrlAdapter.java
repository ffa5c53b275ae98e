/*
 * Lists search engines by name and shows a check mark on the row whose position equals the stored
 * selection.
 */
package com.jalronia.download.ui.v2.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalronia.download.R;
import com.jalronia.download.entity.SearchUrlEntity;

/**
 * Search engines; the selected one is marked.
 */
public class SearchUrlAdapter extends BaseQuickAdapter<SearchUrlEntity, BaseViewHolder> {
    /**
     * -1 means no selection, so no row shows the mark.
     */
    private int selectedPosition = -1;

    public SearchUrlAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchUrlEntity item) {
        helper.setText(R.id.name, item.getName());
        helper.setVisible(R.id.check, getItemPosition(item) == selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores the index. The caller must refresh the rows, for example with
        // notifyDataSetChanged, for the mark to move.
        this.selectedPosition = selectedPosition;
    }
}
