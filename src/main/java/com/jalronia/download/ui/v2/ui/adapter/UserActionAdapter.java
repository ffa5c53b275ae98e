/*
 * Binds action items into rows holding an icon and a title.
 */
package com.jalronia.download.ui.v2.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalronia.download.R;
import com.jalronia.download.bean.ActionItem;

public class UserActionAdapter extends BaseQuickAdapter<ActionItem, BaseViewHolder> {

    public UserActionAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ActionItem item) {
        // The icon must be a drawable resource id, since it goes to setImageResource.
        helper.setImageResource(R.id.icon, item.getIcon());
        helper.setText(R.id.title, item.getTitle());
    }
}
