package com.jalronia.download.adapter;

import android.text.Html;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import core.app.base.model.GoodsItem;

public class GoodsAdapter extends BaseQuickAdapter<GoodsItem, BaseViewHolder> {
    /**
     * -1 means nothing is selected. While it stays -1, convert leaves every row's background
     * untouched.
     */
    public int selectedPosition = -1;

    public GoodsAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void convert(BaseViewHolder helper, GoodsItem item) {
        helper.setText(2131296679, item.getName());
        helper.setText(2131296734, item.getPrice() + "");

        TextView originalPriceView = helper.getView(2131296436);
        // The original price is wrapped in <s> so that Html.fromHtml renders it struck through.
        originalPriceView.setText(Html.fromHtml("<s>原价" + item.getOriginalPrice() + "</s>"));

        // Only the row at selectedPosition gets the selected background. Rows must be rebound
        // after setSelectedPosition for the change to show.
        if (selectedPosition != -1) {
            if (helper.getAdapterPosition() == selectedPosition) {
                helper.setBackgroundResource(2131296763, 2131230932);
            } else {
                helper.setBackgroundResource(2131296763, 2131230931);
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
