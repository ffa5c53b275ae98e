/*
 * Shows a progress dialog with an animated block view and a message, sized to a fraction of the
 * screen. The dialog is created once in the constructor and reused, so each show call displays
 * that same instance again and resets its content, and dismiss hides it until the next show.
 */
package com.jalronia.download.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ldoublem.loadingviewlib.view.LVBlock;
import com.jalronia.download.R;

/**
 * 加载对话框
 */

public class LoadingDialog {

    private AlertDialog dialog;
    private Activity activity;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
        // Created here, not in show, so every show and dismiss on this object acts on the same
        // dialog.
        dialog = new AlertDialog.Builder(activity, 2131886836).create();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show(String msg) {
        dialog.setCanceledOnTouchOutside(false);
        // Unlike the other dialogs, this one can be cancelled with back, but a touch outside still
        // cannot close it.
        dialog.setCancelable(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        dialog.show();
        final Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(2131492974);

        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Example: a 1920 by 1080 display gives a window 480 px high and 648 px wide; the int
        // casts drop any fraction.
        p.height = (int) (d.getHeight() * 0.25);//高度设置为屏幕的0.25
        p.width = (int) (d.getWidth() * 0.6);//宽度设置为屏幕的0.6
        dialog.getWindow().setAttributes(p);

        LVBlock lvBlock = dialog.getWindow().findViewById(R.id.loading_block);
        // The animation restarts on every show, after the layout is set so that the view exists.
        lvBlock.startAnim();

        TextView msgTv = dialog.getWindow().findViewById(R.id.loading_msg);
        // Only null falls back to the default text; an empty string is shown as given.
        if (msg == null) {
            msgTv.setText("正在加载中...");
        } else {
            msgTv.setText(msg);
        }
    }

}
