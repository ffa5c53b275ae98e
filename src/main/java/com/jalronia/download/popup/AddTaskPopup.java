/*
 * Bottom popup that offers four ways to start a download task. After y() runs super.y(), it binds
 * this popup as the click listener of four views in its layout. onClick routes each click by view
 * id: one id only calls m(). The other three first call into the MainActivity instance (QR scan, a
 * new task with an empty string, or the torrent file chooser) and then call m().
 */
package com.jalronia.download.popup;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.jalronia.download.activity.MainActivity;

public class AddTaskPopup extends BottomPopupView implements View.OnClickListener {

    public AddTaskPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    public void B() {
        super.B();
    }

    @Override
    public int getMaxHeight() {
        // The height cap is 90% of the value XPopupUtils.q returns for this context, truncated to
        // int; for example, 2000 gives 1800.
        return (int) (XPopupUtils.q(getContext()) * 0.9f);
    }

    @Override
    public int getImplLayoutId() {
        return 2131493047;
    }

    @Override
    public void y() {
        super.y();
        // 取消按钮监听事件绑定
        this.findViewById(2131296423).setOnClickListener(this);
        // 二维码监听事件绑定
        this.findViewById(2131296772).setOnClickListener(this);
        // 新建任务按钮监听事件绑定
        this.findViewById(2131296598).setOnClickListener(this);
        // 种子选择按钮监听事件绑定
        this.findViewById(2131296388).setOnClickListener(this);

    }

    @Override
    public void z() {}

    // 按钮点击事件监听处理
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case 2131296423:
                m();
                break;
            case 2131296772:
                MainActivity.getInstance().scanQrCode(getContext());
                m();
                break;
            case 2131296598:
                MainActivity.getInstance().startAddTask("");
                m();
                break;
            case 2131296388:
                MainActivity.getInstance().chooseTorrentFile();
                m();
                break;
        }
    }
}
