/*
 * Binds PayMode items as payment-method rows. Each row gets an icon chosen by its type string and
 * its name. An extra hint line appears only for the "faka" type. A check image follows
 * selectedPosition, which callers set and where -1 means no check image is set.
 */
package com.jalronia.download.ui.v1.adapter;

import com.jalronia.download.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.jalronia.download.entity.PayMode;

public class PayModeAdapter extends BaseQuickAdapter<PayMode, BaseViewHolder> {
    public int selectedPosition = -1;

    public PayModeAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void convert(BaseViewHolder helper, PayMode item) {
        // Type strings are compared as "literal".equals(type), so a null type falls through to the
        // default icon without an exception.
        if ("wechat".equals(item.getType())) {
            helper.setImageResource(R.id.icon, R.drawable.ic_pay_wechat);
        } else if ("alipay".equals(item.getType())){
            helper.setImageResource(R.id.icon, R.drawable.ic_pay_alipay);
        } else if ("faka".equals(item.getType())){
            helper.setImageResource(R.id.icon, R.drawable.ic_pay_faka);
        } else {
            helper.setImageResource(R.id.icon, R.drawable.ic_pay_default);
        }
        helper.setText(R.id.name, item.getName());

        //发卡方式显示支持的付款渠道提示
        if ("faka".equals(item.getType())) {
            // The else branch also clears the hint text, so a recycled row that once showed the
            // "faka" hint does not keep it when rebound to another type.
            helper.setVisible(R.id.pay_mode_hint, true);
            helper.setText(R.id.pay_mode_hint, "（QQ、微信、支付宝等）");
        } else {
            helper.setVisible(R.id.pay_mode_hint, false);
            helper.setText(R.id.pay_mode_hint, "");
        }

        // With -1 the check image is left as it is; otherwise the row at selectedPosition gets the
        // selected image and every other bound row gets the normal one.
        if (selectedPosition != -1) {
            if (selectedPosition == helper.getAdapterPosition()) {
                helper.setImageResource(R.id.pay_mode_check, R.drawable.pay_mode_selected);
            } else {
                helper.setImageResource(R.id.pay_mode_check, R.drawable.pay_mode_normal);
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
