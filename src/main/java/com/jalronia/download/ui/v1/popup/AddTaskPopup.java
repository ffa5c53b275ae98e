/*
 * Presents a bottom sheet of ways to start a download task: QR scan, magnet entry, link entry and
 * a local torrent file. Each choice is handed off before the sheet closes itself. Three of the
 * four actions call methods on MainActivity.getInstance(), so that instance must exist when they
 * are tapped. The magnet action instead posts a NumberHolder(1) on the default EventBus for any
 * subscriber to handle.
 */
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

public class AddTaskPopup extends BottomPopupView implements View.OnClickListener {
    public AddTaskPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onShow() {
        super.onShow();

    }


    @Override
    protected void onCreate() {
        super.onCreate();

        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.llayout_scan_qrcode).setOnClickListener(this);
        findViewById(R.id.llayout_magnet).setOnClickListener(this);
        findViewById(R.id.llayout_local).setOnClickListener(this);
        findViewById(R.id.llayout_link).setOnClickListener(this);
    }

    @Override
    protected void onDismiss() {
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_add_task;
    }

    @Override
    protected int getMaxHeight() {
        // Caps the sheet at 90% of window height, so a 1000 px window gives 900.
        return (int) (XPopupUtils.getWindowHeight(getContext()) * .9f);
    }

    @Override
    public void onClick(View view) {
        // Every action row dismisses the sheet right after starting its hand-off, so the sheet
        // never stays open after a choice.
        switch (view.getId()){
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.llayout_scan_qrcode:
                MainActivity.getInstance().scanQrCode(getContext());
                dismiss();
                break;
            case R.id.llayout_magnet:
                EventBus.getDefault().post(new NumberHolder(1));
                dismiss();
                break;
            case R.id.llayout_link:
                MainActivity.getInstance().launchAddTaskActivity("", DownloadMode.OFFLINE_DOWNLOAD_MODE);
                dismiss();
                break;

            case R.id.llayout_local:
                MainActivity.getInstance().pickTorrentFile();
                dismiss();
                break;

        }
    }
}
