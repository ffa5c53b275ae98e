package com.jalronia.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.IUriGrantsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ParceledListSlice;
import android.os.Environment;

import com.e4a.runtime.android.E4Aapplication;
import com.jalronia.download.service.DownloadService;

import java.lang.reflect.Proxy;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The application as the tests and the start run it (robolectric.properties). Robolectric binds
 * no service by itself, so the system's part of binding the download service is played here,
 * and so is its URI-grant service (which Robolectric lacks; Baidu's statistics SDK asks it for
 * the app's persisted URI permissions on a worker thread): it grants none.
 */
public class TestE4Aapplication extends E4Aapplication {

    @Override
    public void onCreate() {
        ShadowServiceManager.addBinderService(Context.URI_GRANTS_SERVICE, IUriGrantsManager.class,
                (IUriGrantsManager) Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{IUriGrantsManager.class},
                        (proxy, method, args) -> method.getReturnType() == ParceledListSlice.class ? ParceledListSlice.emptyList() : null));
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, DownloadService.class), service.onBind(null));
        // The internal storage, whose size Robolectric does not know: 4 GiB, a quarter free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        super.onCreate();
    }
}
