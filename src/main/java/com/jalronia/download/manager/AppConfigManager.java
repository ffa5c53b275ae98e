/*
 * Reads values from the app's manifest meta-data and builds the config request URL from a host
 * that starts at a default and can be replaced once a host probe succeeds. One eagerly created
 * shared instance holds that host, so a host set by the probe's callback is seen by every later
 * getUpdateUrl call. init starts the probe only on its first call, but sets the StatService debug
 * and authorization flags on every call. onResume starts the statistics session.
 */
package com.jalronia.download.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.mobstat.StatService;
import com.blankj.utilcode.util.ActivityUtils;
import com.e4a.runtime.android.E4Aapplication;
import com.jalronia.download.api.HostChecker;

public class AppConfigManager {
    private static String TAG = "b";

    private static AppConfigManager instance = new AppConfigManager();
    // 失败默认去这个地址
    private String host = "config-host.example";

    /**
     * Set before the probe starts, so a later init call never starts a second probe, even after
     * the first one failed.
     */
    private boolean initialized = false;

    public static AppConfigManager getInstance() {
        return instance;
    }

    /**
     * Bundle.getInt gives 0 for a missing or non-int key, and a missing package also gives 0. If
     * the app has no meta-data at all, metaData is null and the NullPointerException is not caught
     * here.
     */
    private int getMetaInt(String key) {
        try {
            Context context = E4Aapplication.getAppContext();
            PackageManager pm = context.getPackageManager();
            //获取应用信息
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            //获取info中的metadata
            return info.metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Bundle.getString returns null for a missing key, so callers can receive null here, while a
     * missing package gives "".
     */
    private String getMetaString(String key) {
        try {
            Context context = E4Aapplication.getAppContext();
            PackageManager pm = context.getPackageManager();
            //获取应用信息
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            //获取info中的metaData
            return info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getChannel() {
        String channel = getMetaString("channel");
        String msg = "channel " + channel;
        return channel;
    }

    public long getPusherId() {
        try {
            // The catch below also turns a NullPointerException from getMetaInt into 0.
            long pusherId = getMetaInt("pusher_id");
            String msg = "pusherId " + pusherId;
            return pusherId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getUmengAppKey() {
        String umengAppKey = getMetaString("umeng_app_key");
        String msg = "umengAppKey " + umengAppKey;
        return umengAppKey;
    }

    public String getUpdateUrl() {
       // Built from the current host with "company." in front and the channel as a query value; a
       // null channel becomes the text "null" through string concatenation.
       String url = "https://company."+host+"/?r=haoke/getConfig&channel=" + getChannel();

        String msg = "getUpdateUrl " + url;
        return url;
    }

    public void init(Context context, boolean collect) {
        String initMsg = "isInit " + initialized;
        String collectMsg = "collect " + collect;
        if (!initialized) {
            initialized = true;
            // 查找可用的服务器地址，成功后替换默认地址
            HostChecker.findAvailableHost(context, host, new HostChecker.HostCallback() {
                @Override
                public void onSuccess(String newHost) {
                    try {
                        String succeedMsg = "start succeed " + newHost;
                        host = newHost;
                        String hostMsg = "host " + host;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    // 失败
                    String failedMsg = "start fialed " + error;
                    // The host stays at its default after a failure, and the error is shown on
                    // whatever activity is on top.
                    HostChecker.showServerError(ActivityUtils.getTopActivity());
                }
            });
        }

        // These two calls run on every init call, whatever the value of initialized.
        StatService.setDebugOn(true);
        StatService.setAuthorizedState(context, collect);
    }

    public boolean isSelfChannel() {
        // Exact, case-sensitive comparison with "self".
        return getChannel().equals("self");
    }

    public void onResume(Context context) {
        StatService.start(context);
    }
}
