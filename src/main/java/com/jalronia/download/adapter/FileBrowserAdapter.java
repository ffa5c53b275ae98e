package com.jalronia.download.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import core.app.base.model.FileItem;
import core.common.text.format.SizeFormatter;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Row binder shared by both file popups. Position 0 is always treated as the parent-directory row,
 * whatever item it holds.
 */
public class FileBrowserAdapter extends BaseQuickAdapter<FileItem, BaseViewHolder> {

    public FileBrowserAdapter(int layoutResId, List<FileItem> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, FileItem item) {
        helper.setText(2131296512, item.getName());
        // The check mark is shown only for selected items.
        helper.setGone(2131296443, !item.isSelected());
        // 第一项设置为上级目录
        if (getItemPosition(item) == 0) {
            helper.setImageResource(2131296511, 2131230989);
            helper.setGone(2131296513, true);
            helper.setText(2131296510,"上级目录");
            // Returning here means the first row never shows a date or size.
            return;
        }
        if (!item.isFile()) {
            helper.setImageResource(2131296511, 2131230989);
        } else {
            helper.setImageResource(2131296511, 2131230983);
        }
        // Date and size are filled only when a File is attached to the item.
        if (item.getFile() != null) {
            // lastModified is in epoch milliseconds and is 0 for a missing file.
            Date date = new Date(item.getFile().lastModified());
            helper.setText(2131296510,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));

            if (!item.isFile()) {
                helper.setGone(2131296513, true);
            } else {
                helper.setGone(2131296513, false);
                helper.setText(2131296513, SizeFormatter.formatSize(item.getFile().length()));
            }
        }
        
    }
}
