/*
 * Hosts an AddDownloadFragment in R.id.fragment and passes an optional "link" string extra from
 * the launching intent into it as URL text.
 */
package com.jalronia.download.ui.v1.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.jalronia.download.R;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.fragment.AddDownloadFragment;
import com.jalronia.download.util.StatusBarUtil;

public class AddTaskActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task);
        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this);
        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            initFragment();
        }
    }

    private void initFragment() {
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        AddDownloadFragment fragment = new AddDownloadFragment();
        tr.add(R.id.fragment, fragment);
        tr.commit();
        Intent intent = getIntent();
        // A missing or empty extra leaves the fragment's URL text untouched.
        if(!TextUtils.isEmpty(intent.getStringExtra("link"))) {
            fragment.setUrlText(intent.getStringExtra("link"));
        }
    }
}
