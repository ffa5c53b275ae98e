package com.jalronia.download.adapter;

import androidx.loader.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import core.app.base.model.VipPrivilegeItem;

/**
 * Shows each privilege's name and icon resource. There is no selection state, so a row depends
 * only on its item.
 */
public class VipPrivilegeAdapter extends BaseQuickAdapter<VipPrivilegeItem, BaseViewHolder> {

    public VipPrivilegeAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void convert(BaseViewHolder helper, VipPrivilegeItem item) {
        helper.setText(2131296679, item.getName());
        helper.setImageResource(R.id.icon, item.getIconRes());
    }
}
