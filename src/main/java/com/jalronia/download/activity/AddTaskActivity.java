/*
 * Hosts the screen for adding a download task. It gives the status bar a white background with
 * dark icons and, on first creation only, puts a single task fragment into the frame container,
 * handing it any link carried by the launching intent.
 */
package com.jalronia.download.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.jalronia.download.R;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.fragment.AddTaskFragment;
import com.jalronia.download.util.StatusBarUtils;

/**
 * 添加下载任务页面
 */

public class AddTaskActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task);

        //设置状态栏颜色及图标
        StatusBarUtils.setColor(this, Color.WHITE, 0);
        StatusBarUtils.setLightMode(this);
        // Skipped on restore because the fragment manager re-adds the earlier fragment itself, and
        // adding again would stack a second copy.
        if (savedInstanceState == null) {
            initFragment();
        }
    }

    public final void initFragment() {
        FrameLayout frame = (FrameLayout) findViewById(R.id.frame);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        AddTaskFragment fragment = new AddTaskFragment();
        ft.add(R.id.frame, fragment);
        ft.commit();

        Intent intent = getIntent();
        // An absent or empty "link" extra leaves the fragment without a preset link.
        if (!TextUtils.isEmpty(intent.getStringExtra("link"))) {
            fragment.setLink(intent.getStringExtra("link"));
        }

    }
}
