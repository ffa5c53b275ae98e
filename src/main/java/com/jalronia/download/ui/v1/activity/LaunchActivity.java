/*
 * Shows the launch layout under a white status bar with dark icons. After one second it opens
 * MainActivity and finishes itself, so the user cannot return to it. Back presses are swallowed
 * while it waits.
 */
package com.jalronia.download.ui.v1.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.jalronia.download.R;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.util.StatusBarUtil;

public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this);
        scheduleMainLaunch();
    }

    private void scheduleMainLaunch() {
        // Both branches use the same 1000 ms delay, so VIP status does not change the timing.
        if (UserSession.isVip()) {
            startMainActivityDelayed(1000);
        } else {
            startMainActivityDelayed(1000);
        }
    }

    public void startMainActivityDelayed(int delayTime) {
        // Posting to the main looper keeps startActivity and finish on the UI thread.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, delayTime);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true on the ACTION_DOWN of back consumes it, so the user cannot leave the
        // splash before MainActivity opens.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
