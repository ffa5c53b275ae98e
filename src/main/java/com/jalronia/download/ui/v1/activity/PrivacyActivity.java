/*
 * Shows the privacy text from the privacy.txt asset, decoded as GBK and set as plain text, and
 * records the user's answer with AppConfig.setPrivacyAccepted. Agree stores true and closes the
 * screen. Refuse opens a ConfirmDialog: its negative choice stores false, finishes all activities
 * and kills the process, while its positive choice only dismisses it. The back button and system
 * back close the screen without writing to AppConfig.
 */
package com.jalronia.download.ui.v1.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ResourceUtils;
import com.jalronia.download.R;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.util.StatusBarUtil;
import com.jalronia.download.dialog.ConfirmDialog;

public class PrivacyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Unlike the terms screen, this text does not go through Html.fromHtml, so any markup in
        // the asset would show literally.
        String law = ResourceUtils.readAssets2String("privacy.txt", "GBK");
        ((TextView) findViewById(R.id.content)).setText(law);

        findViewById(R.id.refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.show(PrivacyActivity.this, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onPositive() {
                        ConfirmDialog.dismiss();
                    }

                    @Override
                    public void onNegative() {
                        ConfirmDialog.dismiss();
                        AppConfig.setPrivacyAccepted(false);
                        com.blankj.utilcode.util.ActivityUtils.finishAllActivities();
                        // The process is killed last, after the refusal is written and the
                        // activities are finished.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
            }
        });

        findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.setPrivacyAccepted(true);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
