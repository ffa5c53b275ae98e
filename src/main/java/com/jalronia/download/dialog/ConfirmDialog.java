/*
 * Shows one shared two-button confirmation dialog through static methods and reports a positive or
 * negative tap to a callback passed in by the caller. The static field tracks the dialog on
 * screen. Each show replaces it with a new dialog, and both dismiss and the dismiss listener reset
 * it to null, so a later dismiss does nothing. The buttons do not close the dialog themselves.
 */
package com.jalronia.download.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalronia.download.R;

/**
 * 确认 对话框
 */

public class ConfirmDialog {

    /**
     * Static, so only one dialog is tracked at a time; it is null when none has been shown or
     * after it is dismissed.
     */
    private static AlertDialog dialog;

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so no stale reference is kept.
        dialog = null;
    }

    public static void show(final Activity activity, final ConfirmCallback callback) {
        dialog = new AlertDialog.Builder(activity, 2131886834).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                // Compares against the dismissed instance so that, if show has already installed a
                // newer dialog, dismissing the old one leaves the newer reference in place.
                if (dialog == di) {
                    dialog = null;
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes only the search key; with setCancelable(false), back cannot close the
                // dialog either.
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        dialog.show();
        final Window dialogWindow = dialog.getWindow();
        // Set after show, since AlertDialog fills in its own content while showing.
        dialogWindow.setContentView(2131492973);

        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(p);

        TextView tr_negative = dialog.getWindow().findViewById(R.id.tr_negative);
        TextView tr_positive = dialog.getWindow().findViewById(R.id.tr_positive);
        tr_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons only report the choice; the caller closes the dialog through
                // dismiss.
                callback.onNegative();
            }
        });
        tr_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPositive();
            }
        });
    }

    public interface ConfirmCallback {
        void onPositive();

        void onNegative();
    }


}
