/*
 * Binds FileData rows into a layout chosen by the caller, which must contain title, length and
 * icon views; each row shows the name, formatted size and a Glide-loaded icon, and any binding
 * error is printed, leaving the row partly filled.
 */
package com.jalronia.download.offline.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalronia.download.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalronia.download.magnet.model.FileData;

public class FileAdapter
        extends BaseQuickAdapter<FileData, BaseViewHolder> {

    public FileAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, FileData item) {
        try {
            helper.setText(R.id.title, item.getFileName());
            helper.setText(R.id.length, item.getFormattedSize());
            Glide.with(getContext())
                    .load(item.getIconType())
                    .into((ImageView) helper.getView(R.id.icon));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
