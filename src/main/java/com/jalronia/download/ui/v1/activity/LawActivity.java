/*
 * Shows the terms text from the law.txt asset, decoded as GBK and rendered as HTML, and records
 * the user's answer in AppConfig. Agree stores true and closes the screen. Refuse asks for
 * confirmation, and confirming the refusal stores false, finishes every activity and kills the
 * process. The back button and system back close the screen without writing to AppConfig.
 */
package com.jalronia.download.ui.v1.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ResourceUtils;
import com.jalronia.download.R;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.util.StatusBarUtil;
import com.jalronia.download.dialog.ConfirmDialog;

public class LawActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_law);
        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String law = ResourceUtils.readAssets2String("law.txt", "GBK");
        ((TextView) findViewById(R.id.content)).setText(Html.fromHtml(law));


        findViewById(R.id.refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the dialog, onPositive only dismisses it and keeps the user on this screen;
                // onNegative is the path that records the refusal and exits.
                ConfirmDialog.show(LawActivity.this, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onPositive() {
                        ConfirmDialog.dismiss();
                    }

                    @Override
                    public void onNegative() {
                        ConfirmDialog.dismiss();
                        AppConfig.setLawAccepted(false);
                        com.blankj.utilcode.util.ActivityUtils.finishAllActivities();
                        // killProcess is called last, after setLawAccepted(false) and
                        // finishAllActivities, so the refusal is written before the process ends.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
            }
        });

        findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.setLawAccepted(true);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
