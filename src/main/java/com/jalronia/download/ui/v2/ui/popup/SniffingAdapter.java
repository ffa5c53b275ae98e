/*
 * RecyclerView adapter that binds each SniffedResource to a row, putting its name in one text view
 * and its URL in another. The caller supplies the row layout.
 */
package com.jalronia.download.ui.v2.ui.popup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalronia.download.entity.SniffedResource;

public class SniffingAdapter extends BaseQuickAdapter<SniffedResource, BaseViewHolder> {

    public SniffingAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SniffedResource item) {
        helper.setText(2131296779, item.getName());
        helper.setText(2131296689, item.getUrl());
    }
}
