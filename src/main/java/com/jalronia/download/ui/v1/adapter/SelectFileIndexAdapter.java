/*
 * Binds each file item's name and size text into a row whose layout the caller passes in.
 */
package com.jalronia.download.ui.v1.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalronia.download.R;
import com.jalronia.download.bean.FileItem;

/**
 * Files of a torrent with a play button each.
 */
public class SelectFileIndexAdapter extends BaseQuickAdapter<FileItem, BaseViewHolder> {

    public SelectFileIndexAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, FileItem item) {
        helper.setText(R.id.title, item.getName());
        // The size text is shown as the item gives it, with no formatting here.
        helper.setText(R.id.size, item.getSizeText());
    }
}
