/*
 * Centred dialog that lists sniffed resources in a vertical RecyclerView through SniffingAdapter.
 * Tapping a row opens an AddLinkPopup pre-filled with that resource's URL, so it can be added as a
 * download. Long-pressing a row copies the URL to the clipboard. The dialog is capped at 90% of
 * window width and 70% of screen height.
 */
package com.jalronia.download.ui.v2.ui.popup;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.jalronia.download.entity.SniffedResource;
import com.jalronia.download.util.ClipboardUtils;
import com.jalronia.download.util.ToastUtils;

import java.util.List;

public class SniffingPopup extends CenterPopupView {

    /**
     * Kept separately because the AddLinkPopup is constructed with this Activity rather than with
     * the popup's own context.
     */
    private Activity activity;
    private List<SniffedResource> sniffedResources;

    public SniffingPopup(Activity activity, List<SniffedResource> sniffedResources) {
        super(activity);
        this.activity = activity;
        // Read only in onCreate, where its items are appended to the adapter.
        this.sniffedResources = sniffedResources;
    }

    @Override
    protected int getImplLayoutId() {
        return 2131493123;
    }

    @Override
    protected void onCreate() {
        findViewById(2131296447).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RecyclerView recyclerView = findViewById(2131296879);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        SniffingAdapter sniffingAdapter = new SniffingAdapter(2131493022);
        sniffingAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Enables dragging and the keyboard opening automatically; asCustom attaches these
                // builder settings to the new popup before it is shown.
                XPopup.Builder popupBuilder = new XPopup.Builder(getContext());
                popupBuilder.enableDrag(true);
                popupBuilder.autoOpenSoftInput(Boolean.TRUE);

                // The URL is taken from the adapter's data at the tapped position, which lines up
                // with sniffedResources because that list is the only data added.
                BasePopupView addLinkPopup = new AddLinkPopup(activity, sniffingAdapter.getData().get(position).getUrl());
                popupBuilder.asCustom(addLinkPopup);
                addLinkPopup.show();
            }
        });

        sniffingAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                ClipboardUtils.copyText(getContext(), sniffingAdapter.getData().get(position).getUrl());
                ToastUtils.showMessage("复制成功");
                // Returning true consumes the long press, so it does not also count as a click.
                return true;
            }
        });

        recyclerView.setAdapter(sniffingAdapter);

        // Rows are appended after the adapter is attached; an empty list leaves the dialog with no
        // rows.
        sniffingAdapter.addData(sniffedResources);
    }

    @Override
    protected int getMaxWidth() {
        // For example, a window 1080 px wide gives a maximum width of 972 px.
        return (int) (XPopupUtils.getWindowWidth(getContext()) * .9f);
    }

    @Override
    protected int getMaxHeight() {
        // For example, a screen 2400 px tall gives a maximum height of 1680 px.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .7f);
    }
}
