package com.jalronia.download.ui.v1.popup;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.jalronia.download.R;
import com.jalronia.download.constant.DownloadMode;
import com.jalronia.download.event.NumberHolder;
import com.jalronia.download.ui.v1.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Bottom sheet of add-task sources. The QR, link and local entries call MainActivity.getInstance()
 * and need it to be non-null while this popup is open.
 */
public class AddTaskPopup extends BottomPopupView implements View.OnClickListener {
    public AddTaskPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void K() {
        super.K();

    }


    @Override
    protected void H() {
        super.H();

        // Every id here must exist in popup_add_task, or setOnClickListener throws on a null view.
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.llayout_scan_qrcode).setOnClickListener(this);
        findViewById(R.id.llayout_magnet).setOnClickListener(this);
        findViewById(R.id.llayout_local).setOnClickListener(this);
        findViewById(R.id.llayout_link).setOnClickListener(this);
    }

    @Override
    protected void I() {
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_add_task;
    }

    @Override
    protected int getMaxHeight() {
        return (int) (XPopupUtils.q(getContext()) * .9f);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_close:
                v();
                break;
            case R.id.llayout_scan_qrcode:
                MainActivity.getInstance().scanQrCode(getContext());
                v();
                break;
            case R.id.llayout_magnet:
                // Unlike the other entries, the magnet entry goes through EventBus with a
                // NumberHolder instead of a MainActivity call.
                EventBus.getDefault().post(new NumberHolder(1));
                v();
                break;
            case R.id.llayout_link:
                MainActivity.getInstance().launchAddTaskActivity("", DownloadMode.OFFLINE_DOWNLOAD_MODE);
                v();
                break;

            case R.id.llayout_local:
                MainActivity.getInstance().pickTorrentFile();
                v();
                break;

        }
    }
}
