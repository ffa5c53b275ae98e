package com.jalronia.download.adapter;

import androidx.loader.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import core.app.base.model.PayModeItem;

public class PayModeAdapter extends BaseQuickAdapter<PayModeItem, BaseViewHolder> {
    /**
     * -1 means no choice yet. While it is -1, the selection image keeps whatever the layout
     * defines.
     */
    public int selectedPosition = -1;

    public PayModeAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void convert(BaseViewHolder helper, PayModeItem item) {
        // Type strings are matched exactly. Any other type, or null, falls back to the default
        // icon.
        if ("wechat".equals(item.getType())) {
            helper.setImageResource(R.id.icon, 2131231105);
        } else if ("alipay".equals(item.getType())){
            helper.setImageResource(R.id.icon, 2131231103);
        } else if ("faka".equals(item.getType())){
            helper.setImageResource(R.id.icon, 2131231104);
        } else {
            helper.setImageResource(R.id.icon, 2131231065);
        }
        helper.setText(2131296679, item.getName());

        //发卡方式显示支持的付款渠道提示
        if ("faka".equals(item.getType())) {
            helper.setVisible(2131296457, true);
            helper.setText(2131296457, "（QQ、微信、支付宝等）");
        } else {
            helper.setVisible(2131296457, false);
            helper.setText(2131296457, "");
        }

        if (selectedPosition != -1) {
            if (selectedPosition == helper.getAdapterPosition()) {
                helper.setImageResource(2131296411, 2131230891);
            } else {
                helper.setImageResource(2131296411, 2131230890);
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Setting this alone redraws nothing; the list has to be refreshed afterwards.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
