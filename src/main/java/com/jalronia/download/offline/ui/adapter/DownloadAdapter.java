/*
 * Binds FileData rows into the download list item, showing name, formatted size, a Glide-loaded
 * icon and a selection mark that follows selectedPosition, which the activity sets before a full
 * redraw.
 */
package com.jalronia.download.offline.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalronia.download.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalronia.download.magnet.model.FileData;

public class DownloadAdapter
        extends BaseQuickAdapter<FileData, BaseViewHolder> {

    /**
     * -1 means nothing is selected; while it is -1, convert leaves the iv_selected image as the
     * layout provides it.
     */
    private int selectedPosition = -1;

    public DownloadAdapter() {
        super(R.layout.item_download_recycler_view);
    }

    @Override
    protected void convert(BaseViewHolder helper, FileData item) {
        // The row's index is looked up from the item, because convert is not given the position to
        // compare with selectedPosition.
        int pos = this.getItemPosition(item);

        try {
            helper.setText(R.id.title, item.getFileName());
            helper.setText(R.id.length, item.getFormattedSize());
            Glide.with(getContext())
                    .load(item.getIconType())
                    .into((ImageView) helper.getView(R.id.icon));

            if (selectedPosition != -1) {
                if (selectedPosition == pos) {
                    helper.setImageResource(R.id.iv_selected, R.drawable.selectedfile);
                } else {
                    helper.setImageResource(R.id.iv_selected, R.drawable.dotfile);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }
}
