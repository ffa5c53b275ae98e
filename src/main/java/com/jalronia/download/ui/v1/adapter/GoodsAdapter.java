/*
 * Binds CachedEntity items as product cards showing the name, the price, and the original price
 * struck through with an HTML <s> tag. selectedPosition is set from outside through
 * setSelectedPosition and decides which card gets the selected background; -1 means none.
 */
package com.jalronia.download.ui.v1.adapter;

import com.jalronia.download.R;
import android.text.Html;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.jalronia.download.entity.CachedEntity;

public class GoodsAdapter extends BaseQuickAdapter<CachedEntity, BaseViewHolder> {
    public int selectedPosition = -1;

    public GoodsAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void convert(BaseViewHolder helper, CachedEntity item) {
        helper.setText(R.id.name, item.getName());
        helper.setText(R.id.goods_price, item.getPrice() + "");

        TextView originalPriceView = helper.getView(R.id.goods_original_price);
        originalPriceView.setText(Html.fromHtml("<s>原价" + item.getOriginalPrice() + "</s>"));

        // While selectedPosition is -1 the background is not touched. Otherwise each bound row
        // compares its adapter position with it, so rows must be rebound after a change before the
        // highlight moves.
        if (selectedPosition != -1) {
            if (helper.getAdapterPosition() == selectedPosition) {
                helper.setBackgroundResource(R.id.goods_bg, R.drawable.goods_bg_selected);
            } else {
                helper.setBackgroundResource(R.id.goods_bg, R.drawable.goods_bg_normal);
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
