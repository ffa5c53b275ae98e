/*
 * Entry screen that either shows a splash or goes straight to MainActivity; the direct path and
 * the splash callback both end in jumpToMain, which starts MainActivity and finishes this screen.
 * Ad-free users skip the splash. Other users see it only when both the splash and ad switches in
 * StorageConfig are on.
 */
package com.jalronia.download.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.e4a.runtime.android.E4Aapplication;
import com.jalronia.download.R;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.storage.StorageConfig;
import com.jalronia.download.util.StatusBarUtils;

import j.a.a.c_2;

public class LaunchActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        StatusBarUtils.setColor(this, -1, 0);
        StatusBarUtils.setLightMode(this);

        if (E4Aapplication.isAdFree()) {
            jumpToMain(0);
        } else if (StorageConfig.isSplashEnabled() && StorageConfig.isAdEnabled()) {
            showSplash();
        } else {
            jumpToMain(0);
        }
    }

    //禁止返回退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's ACTION_DOWN is consumed; every other key, including back's
        // ACTION_UP, goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void showSplash() {
        j.a.a.a.A(this, (ViewGroup) findViewById(R.id.splash_container), new c_2() {
            @Override
            public void a() {
            }

            // Success and failure both lead to jumpToMain(0), so a failed splash still moves on to
            // the main screen.
            @Override
            public void b(boolean success, String errorMsg) {
                String message = "showSplash onComplete success " + success + " errorMsg " + errorMsg;
                jumpToMain(0);
            }

            @Override
            public void onAdShow() {
            }
        });
    }

    public void jumpToMain(int milliSecond) {
        // Even a 0 ms delay is posted as a message, so when called from onCreate the switch
        // happens after onCreate returns. Calling finish() right after startActivity drops this
        // screen from the back stack.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent openMain = new Intent(LaunchActivity.this, MainActivity.class);
                startActivity(openMain);
                finish();
            }
        }, milliSecond);
    }
}
