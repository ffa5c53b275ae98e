/*
 * Binds each NoticeItem to one list row, writing its title into a text view and its drawable
 * resource into an image view, inside the row layout whose id is passed to the constructor.
 */
package com.jalronia.download.adapter;

import androidx.loader.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import core.app.base.model.NoticeItem;

import java.util.List;

public class DownloadNoticeAdapter extends BaseQuickAdapter<NoticeItem, BaseViewHolder> {

    public DownloadNoticeAdapter(int layoutResId, List<NoticeItem> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, NoticeItem item) {
        helper.setText(R.id.title, item.getTitle());
        helper.setImageResource(com.jalronia.download.R.id.image, item.getImageRes());
    }
}
