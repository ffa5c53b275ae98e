/*
 * Shows the wallet screen, whose only wired control is a back button that finishes it.
 */
package com.jalronia.download.ui.v2.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalronia.download.R;
import com.jalronia.download.base.BaseActivity;

/**
 * The wallet entry of the "mine" tab.
 */
public class WalletActivity extends BaseActivity {

    /**
     * The context should be an activity, since no new-task flag is added.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, WalletActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }
}
