/*
 * Shows each hot search word as a plain text row. The items are the strings themselves, with no
 * wrapping entity.
 */
package com.jalronia.download.ui.v2.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalronia.download.R;

public class HotSearchWordsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public HotSearchWordsAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.title, item);
    }
}
