/*
 * Binds saved bookmark entities into rows showing each entry's title and URL.
 */
package com.jalronia.download.ui.v2.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalronia.download.R;
import com.jalronia.download.entity.BrowserCollectEntity;

public class BrowserCollectAdapter extends BaseQuickAdapter<BrowserCollectEntity, BaseViewHolder> {

    public BrowserCollectAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, BrowserCollectEntity item) {
        helper.setText(R.id.title, item.getTitle());
        // The URL is shown exactly as the entity stores it.
        helper.setText(R.id.url, item.getUrl());
    }
}
