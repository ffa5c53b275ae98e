/*
 * Shows cloud items as rows holding an icon, a name and a formatted creation time.
 */
package com.jalronia.download.ui.v1.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalronia.download.R;
import com.jalronia.download.bean.CloudFileItem;

/**
 * Cloud notes and folders.
 */
public class NoteAdapter extends BaseQuickAdapter<CloudFileItem, BaseViewHolder> {

    public NoteAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, CloudFileItem item) {
        // Only the string "1" marks a folder. Any other value, null included, gets the file icon.
        helper.setImageResource(R.id.icon, "1".equals(item.getIsFolder()) ? R.drawable.file_browser_folder : R.drawable.file_browser_file);
        helper.setText(R.id.title, item.getName());
        helper.setText(R.id.time, item.getCreateTimeFormat());
    }
}
