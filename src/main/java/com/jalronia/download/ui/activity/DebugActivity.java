package com.jalronia.download.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.jalronia.download.R;
import com.jalronia.download.base.BaseActivity;

/**
 * Shows the crash report that the application's exception handler hands over in the extra
 * "error".
 */
public class DebugActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        ((TextView) findViewById(R.id.debug_content)).setText(getIntent().getStringExtra("error"));
    }
}
