package com.jalronia.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.IUriGrantsManager;
import android.app.UriGrantsManager;
import android.content.ComponentName;
import android.content.pm.ParceledListSlice;

import com.e4a.runtime.android.E4Aapplication;
import com.jalronia.download.service.DownloadService;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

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
        // Robolectric has no uri-grants service, which Baidu's statistics query from a worker
        // thread (an uncaught error there ends the process): here no app has granted uris to this one.
        Object grants = Proxy.newProxyInstance(IUriGrantsManager.class.getClassLoader(), new Class<?>[]{IUriGrantsManager.class},
                (proxy, method, args) -> method.getName().equals("getUriPermissions") ? new ParceledListSlice<>(Collections.emptyList()) : null);
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(UriGrantsManager.class, "IUriGrantsManagerSingleton"), "mInstance", grants);
        super.onCreate();
    }
}
