/*
 * Shows WebSite entries one row each, with the name in R.id.name and the URL in R.id.url of the
 * layout passed to the constructor.
 */
package com.jalronia.download.ui.v2.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalronia.download.R;
import com.jalronia.download.entity.WebSite;

public class WebSiteAdapter extends BaseQuickAdapter<WebSite, BaseViewHolder> {

    public WebSiteAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, WebSite item) {
        helper.setText(R.id.name, item.getName());
        helper.setText(R.id.url, item.getUrl());
    }
}
