/*
 * Shows a MineFragment inside the simple fragment layout, with the status bar made translucent.
 */
package com.jalronia.download.ui.v2.addtask;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.jaeger.library.StatusBarUtil;
import com.jalronia.download.R;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.browser.webpage.MineFragment;

/**
 * Places a new MineFragment in contentLayout when onCreate runs without saved state; this screen never shows
 * AddTaskFragment.
 */
public class AddTaskActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_fragment);
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);

        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the fragment it already had, and adding another would stack a second copy in
        // contentLayout.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.contentLayout, new MineFragment());
            fragmentTransaction.commit();
        }
    }
}
