/*
 * Binds each WebActionEntity to a row of the layout given at construction, its icon resource going
 * to R.id.icon and its title to R.id.title.
 */
package com.jalronia.download.ui.v2.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalronia.download.R;
import com.jalronia.download.entity.WebActionEntity;

public class WebActionAdapter extends BaseQuickAdapter<WebActionEntity, BaseViewHolder> {

    public WebActionAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, WebActionEntity item) {
        helper.setImageResource(R.id.icon, item.getIcon());
        helper.setText(R.id.title, item.getTitle());
    }
}
