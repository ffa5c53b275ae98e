/*
 * Shows a dialog that cannot be cancelled, with underlined links that open the terms and privacy
 * screens and two buttons that report agreement or refusal to a callback passed in by the caller.
 * Each call to show builds and displays a new dialog and keeps it in the instance field, and
 * dismiss later closes it if it is still showing. The buttons only call the callback, so closing
 * the dialog is left to whoever calls dismiss.
 */
package com.jalronia.download.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalronia.download.R;
import com.jalronia.download.ui.v1.activity.LawActivity;
import com.jalronia.download.ui.v1.activity.PrivacyActivity;

/**
 * 用户协议与隐私政策 对话框
 */

public class AgreementDialog {

    /**
     * Holds the dialog from the latest show call; it stays null until show first runs, which is
     * why dismiss checks it.
     */
    private AlertDialog dialog;

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show(final Activity activity, final AgreementCallback callback) {
        dialog = new AlertDialog.Builder(activity, 2131886834).create();
        dialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor a touch outside can close it, so the user has to pick agree or
        // reject.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes only the search key; other keys get default handling,
                // and setCancelable(false) already stops them from cancelling.
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        // The layout is set after show because AlertDialog installs its own content while showing,
        // and that would replace a layout set earlier.
        dialog.show();
        final Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(2131492972);

        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // WRAP_CONTENT in both directions sizes the window to its layout.
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(p);

        TextView termTv = dialog.getWindow().findViewById(R.id.tr_term);
        TextView privacyTv = dialog.getWindow().findViewById(R.id.tr_privacy);
        TextView agree = dialog.getWindow().findViewById(R.id.tr_agree);
        TextView reject = dialog.getWindow().findViewById(R.id.tr_reject);

        // setFlags replaces every paint flag with underline alone, so antialiasing is turned back
        // on just after.
        termTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        termTv.getPaint().setAntiAlias(true);

        privacyTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyTv.getPaint().setAntiAlias(true);

        termTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, LawActivity.class);
                activity.startActivity(i);
            }
        });
        privacyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, PrivacyActivity.class);
                activity.startActivity(i);
            }
        });
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button closes the dialog here; it stays up until dismiss is called, and
                // repeated taps call the callback again.
                callback.onAgree();
            }
        });
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDisagree();
            }
        });
    }

    public interface AgreementCallback {
        void onAgree();
        void onDisagree();
    }


}
