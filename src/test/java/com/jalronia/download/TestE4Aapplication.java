package com.jalronia.download;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.e4a.runtime.android.E4Aapplication;
import com.jalronia.download.service.DownloadService;

import org.robolectric.Robolectric;

/**
 * The application as the tests and the start run it (robolectric.properties). Robolectric binds
 * no service by itself, so the system's part of binding the download service is played here.
 */
public class TestE4Aapplication extends E4Aapplication {

    @Override
    public void onCreate() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, DownloadService.class), service.onBind(null));
        super.onCreate();
    }
}
