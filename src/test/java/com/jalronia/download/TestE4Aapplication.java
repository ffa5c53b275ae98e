package com.jalronia.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.IUriGrantsManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.pm.ParceledListSlice;
import android.os.Environment;

import com.e4a.runtime.android.E4Aapplication;
import com.jalronia.download.service.DownloadService;

import java.lang.reflect.Proxy;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The application as the tests and the start run it (robolectric.properties). Robolectric binds
 * no service by itself, so the system's part of binding the services is played here,
 * and so is its URI-grant service (which Robolectric lacks; Baidu's statistics SDK asks it for
 * the app's persisted URI permissions on a worker thread): it grants none.
 */
public class TestE4Aapplication extends E4Aapplication {

    @Override
    public void onCreate() {
        ShadowServiceManager.addBinderService(Context.URI_GRANTS_SERVICE, IUriGrantsManager.class,
                (IUriGrantsManager) Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{IUriGrantsManager.class},
                        (proxy, method, args) -> method.getReturnType() == ParceledListSlice.class ? ParceledListSlice.emptyList() : null));
        // Each bind intent reaches the service the manifest declares for it, created as the system creates it.
        for (Intent intent : new Intent[]{new Intent(this, DownloadService.class),
                new Intent(getPackageName() + ".andpermission.bridge").setPackage(getPackageName())}) {
            ServiceInfo info = getPackageManager().resolveService(intent, 0).serviceInfo;
            Service service = Robolectric.buildService(ReflectionHelpers.loadClass(getClassLoader(), info.name).asSubclass(Service.class), intent).create().get();
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(this, info.name), service.onBind(intent));
        }
        // The internal storage, whose size Robolectric does not know: 4 GiB, a quarter free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        super.onCreate();
    }
}
