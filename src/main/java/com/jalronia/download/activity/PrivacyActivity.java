/*
 * Shows the privacy text as plain text and records the user's answer in StorageConfig. Agree
 * stores true and closes the screen. The exit button asks for confirmation; if the user confirms,
 * it stores false, calls d.c.a.a.a.a() and kills the process. The top back button closes the
 * screen without recording anything.
 */
package com.jalronia.download.activity;

import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalronia.download.R;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.dialog.DialogUtils;
import com.jalronia.download.storage.StorageConfig;
import com.jalronia.download.util.StatusBarUtils;

import d.c.a.a.q;

public class PrivacyActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        StatusBarUtils.setColor(this, -1, 0);
        StatusBarUtils.setLightMode(this);

        View reset = findViewById(R.id.back);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Unlike LawActivity, the string returned for "privacy.txt" with "GBK" is set as-is, so
        // any markup in it appears literally.
        String privacyContent = q.a("privacy.txt","GBK");
        TextView mTextView = findViewById(R.id.content);
        mTextView.setText(privacyContent);

        findViewById(R.id.uninstall_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showExitDialog(PrivacyActivity.this, new DialogUtils.OnExitListener() {
                    @Override
                    public void onConfirm() {
                        // The dialog is dismissed and the flag stored before killProcess, since
                        // nothing after that call runs.
                        DialogUtils.dismiss();
                        StorageConfig.setPrivacyAgreed(false);
                        d.c.a.a.a.a();
                        Process.killProcess(Process.myPid());
                    }

                    @Override
                    public void onCancel() {
                        DialogUtils.dismiss();
                    }
                });
            }
        });

        findViewById(R.id.agree_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set to true before finish(), and no other state is changed.
                StorageConfig.setPrivacyAgreed(true);
                PrivacyActivity.this.finish();
            }
        });
    }
}
