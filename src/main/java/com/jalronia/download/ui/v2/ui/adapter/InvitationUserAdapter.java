/*
 * Lists invitation users, one row each, with their nickname and creation time.
 */
package com.jalronia.download.ui.v2.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalronia.download.R;
import com.jalronia.download.entity.InvitationUser;

public class InvitationUserAdapter extends BaseQuickAdapter<InvitationUser, BaseViewHolder> {

    public InvitationUserAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, InvitationUser item) {
        helper.setText(R.id.name, item.getNickname());
        // The creation time is shown unformatted, so its stored text decides how it looks.
        helper.setText(R.id.time, item.getCreateTime());
    }
}
