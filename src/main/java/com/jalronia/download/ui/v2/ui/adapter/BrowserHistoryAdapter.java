/*
 * Binds browser history entities into rows showing each visit's title and URL.
 */
package com.jalronia.download.ui.v2.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalronia.download.R;
import com.jalronia.download.entity.BrowserHistoryEntity;

public class BrowserHistoryAdapter extends BaseQuickAdapter<BrowserHistoryEntity, BaseViewHolder> {

    public BrowserHistoryAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, BrowserHistoryEntity item) {
        helper.setText(R.id.title, item.getTitle());
        // The URL is shown exactly as the entity stores it.
        helper.setText(R.id.url, item.getUrl());
    }
}
