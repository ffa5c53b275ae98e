/*
 * Binds FileEntity rows for a file browser list. Each row gets its name and a check mark shown
 * only for selected items. Rows after the first also get a folder or file icon, and, when a File
 * is attached, its last-modified time plus a formatted size for files. The row at position 0 is
 * always drawn as the parent-directory entry, whatever its data.
 */
package com.jalronia.download.ui.v1.adapter;

import com.jalronia.download.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.jalronia.download.entity.FileEntity;
import com.norvetra.download.util.FileSizeFormatter;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class FileBrowserAdapter extends BaseQuickAdapter<FileEntity, BaseViewHolder> {

    public FileBrowserAdapter(int layoutResId, List<FileEntity> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, FileEntity item) {
        helper.setText(R.id.file_name, item.getName());
        helper.setGone(R.id.file_check, !item.isSelected());
        // 第一项设置为上级目录
        if (getItemPosition(item) == 0) {
            helper.setImageResource(R.id.file_icon, R.drawable.file_browser_folder);
            helper.setGone(R.id.file_size, true);
            helper.setText(R.id.file_date,"上级目录");
            return;
        }
        if (!item.isFile()) {
            helper.setImageResource(R.id.file_icon, R.drawable.file_browser_folder);
        } else {
            helper.setImageResource(R.id.file_icon, R.drawable.file_browser_file);
        }
        // Date and size are set only when a File is attached; lastModified returns milliseconds,
        // which are formatted as year-month-day hour:minute:second.
        if (item.getFile() != null) {
            Date date = new Date(item.getFile().lastModified());
            helper.setText(R.id.file_date,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));

            if (!item.isFile()) {
                helper.setGone(R.id.file_size, true);
            } else {
                helper.setGone(R.id.file_size, false);
                helper.setText(R.id.file_size, FileSizeFormatter.format(item.getFile().length()));
            }
        }
        
    }
}
