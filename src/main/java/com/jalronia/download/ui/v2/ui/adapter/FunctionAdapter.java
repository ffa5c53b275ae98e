/*
 * Fills a list with one row per tool entity, showing only the tool's name. The adapter sets no
 * click listeners of its own.
 */
package com.jalronia.download.ui.v2.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalronia.download.R;
import com.jalronia.download.entity.ToolEntity;

public class FunctionAdapter extends BaseQuickAdapter<ToolEntity, BaseViewHolder> {

    public FunctionAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ToolEntity item) {
        helper.setText(R.id.title, item.getName());
    }
}
