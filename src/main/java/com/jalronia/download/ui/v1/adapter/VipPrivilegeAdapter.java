/*
 * Binds each VipPrivilege to a list row, setting its name text and the icon drawable resource it
 * supplies; the row layout id comes from the constructor.
 */
package com.jalronia.download.ui.v1.adapter;

import com.jalronia.download.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.jalronia.download.entity.VipPrivilege;

public class VipPrivilegeAdapter extends BaseQuickAdapter<VipPrivilege, BaseViewHolder> {

    public VipPrivilegeAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void convert(BaseViewHolder helper, VipPrivilege item) {
        helper.setText(R.id.name, item.getName());
        helper.setImageResource(R.id.icon, item.getIconRes());
    }
}
