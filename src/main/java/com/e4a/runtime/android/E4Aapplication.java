/*
 * Application subclass that publishes itself through static accessors, then sets up storage,
 * preferences, crash handling and app configuration when it is created. It runs the heavier
 * initApp only once privacy and law consent have both been recorded. initApp sets up analytics,
 * the video player, a shared HTTP client, the native download engine, the download database and a
 * screencast SDK binding. In the main process it then restarts the download and notification
 * services. Uncaught exceptions relaunch DebugActivity with the stack trace.
 */
package com.e4a.runtime.android;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;
import com.e4a.runtime.上下文操作;
import com.hpplay.sdk.source.api.IBindSdkListener;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.jalronia.download.api.DownloadDatabase;
import com.jalronia.download.api.DownloadServiceConnector;
import com.jalronia.download.api.NotificationServiceHelper;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.manager.AppConfigManager;
import com.jalronia.download.service.DownloadService;
import com.jalronia.download.ui.activity.DebugActivity;
import com.jalronia.download.util.AppStarter;
import com.jalronia.download.util.ProcessUtils;
import com.jalronia.download.util.ServiceUtils;
import com.jalronia.download.util.SpUtils;
import com.jalronia.download.util.PlayerManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import okhttp3.OkHttpClient;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

import org.litepal.LitePal;

public class E4Aapplication extends Application {
    private static final String TAG = E4Aapplication.class.getSimpleName();

    /**
     * Set in onCreate, so getInstance returns null before then; the screencast bind callback
     * reaches this object through it.
     */
    private static E4Aapplication instance;

    /**
     * Becomes true only when every step of initApp finishes without throwing; after a failure it
     * stays false, so the next call runs all of initApp's steps again.
     */
    private boolean initialized = false;

    private static Context appContext;

    private static Application application;

    /**
     * Captured in onCreate just before the replacement handler is installed.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    private boolean bindSuccess = false;
    private boolean screencastReady = false;


    public static Application getApplication() {
        return application;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static E4Aapplication getInstance() {
        return instance;
    }

    /**
     * Prints each throwable in the cause chain in turn; printStackTrace already appends "Caused
     * by" sections, so for A caused by B the output holds A's trace with B, then B again.
     */
    private String stackTraceToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        while (throwable != null) {
            throwable.printStackTrace(printWriter);
            throwable = throwable.getCause();
        }
        String result = stringWriter.toString();
        printWriter.close();
        return result;
    }

    private void initPlayer() {
        VideoViewConfig.Builder configBuilder = VideoViewConfig.newBuilder();
        configBuilder.setLogEnabled(false);
        configBuilder.setPlayerFactory(PlayerManager.getPlayerFactory());
        VideoViewManager.setConfig(configBuilder.build());
    }

    /**
     * Builds a one-shot PendingIntent for DebugActivity that carries the full trace as "error",
     * hands it to AlarmManager, then kills the current process so the activity opens in a fresh
     * one.
     */
    private void handleUncaughtException(Thread thread, Throwable throwable) {
        Intent intent = new Intent(getApplicationContext(), DebugActivity.class);
        // NEW_TASK is needed to start an activity from the application context; CLEAR_TASK drops
        // any existing activities of that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("error", stackTraceToString(throwable));
        PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 11111, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 1000, restartIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(2);
        defaultExceptionHandler.uncaughtException(thread, throwable);
    }

    /**
     * Builds one OkHttp client with 60000 ms, that is 60 s, for connect, read and write, and
     * installs it in OkHttpUtils so requests made through that helper share it.
     */
    private void configureHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
        com.zhy.http.okhttp.OkHttpUtils.initClient(builder.build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by everything that
        // follows.
        androidx.multidex.MultiDex.install(this);
    }

    public DownloadService.DownloadBinder getDownloadService() {
        return DownloadServiceConnector.getBinder();
    }

    public void initApp() {
        try {
            // Repeat calls after a full success return here without touching any SDK or service.
            if (initialized) {
                return;
            }
            UMConfigure.init(this, AppConfigManager.getInstance().getUmengAppKey(), AppConfigManager.getInstance().getChannel(), UMConfigure.DEVICE_TYPE_PHONE, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            initPlayer();
            configureHttpClient();
            AppStarter.start(this);
            // Only Exceptions are caught, so a failed native init is logged and the database, SDK
            // binding and service steps still run; an Error such as UnsatisfiedLinkError is not
            // caught here.
            try {
                E4AHelper.init("", "", "", AppConfig.ENGINE_VERSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DownloadDatabase.initDatabase(this);
            // The bind result arrives through the callback, which stores it in screencastReady.
            LelinkSourceSDK.getInstance().bindSdk(this, AppConfig.LELINK_APP_ID, AppConfig.LELINK_APP_SECRET, new IBindSdkListener() {
                @Override
                public void onBindCallback(boolean success) {
                    E4Aapplication.getInstance().setScreencastReady(success);
                }
            });
            if (ProcessUtils.isMainProcess(this)) {
                // An instance left running from an earlier launch is stopped and unbound first, so
                // the start-and-bind below always attaches to a new instance; the service name is
                // the package name plus ".service.DownloadService".
                if (ServiceUtils.isServiceRunning(this, getPackageName() + ".service.DownloadService")) {
                    DownloadServiceConnector.stopAndUnbindService();
                }
                DownloadServiceConnector.startAndBindService();
            }
            // Uses the same stop-then-start pattern for the notification service, again only in
            // the main process.
            if (ProcessUtils.isMainProcess(this)) {
                if (ServiceUtils.isServiceRunning(this, getPackageName() + ".service.NotificationService")) {
                    NotificationServiceHelper.stopNotificationService();
                }
                NotificationServiceHelper.startNotificationService();
            }
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    public boolean getInitialized() {
        return initialized;
    }

    public boolean getBindSuccess() {
        return bindSuccess;
    }

    public boolean getScreencastReady() {
        return screencastReady;
    }


    public void setBindSuccess(boolean bindSuccess) {
        this.bindSuccess = bindSuccess;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Other processes of the app skip the download library setup.
            if (ProcessUtils.isMainProcess(this)) {
                com.xunlei.downloadlib.XLTaskHelper.init(this);
            }
            // Assigned after the library init, so if that init throws, the outer catch swallows it
            // and the static accessors keep returning null.
            instance = this;

            appContext = this;
            application = this;
            上下文操作.置全局上下文(this);

            LitePal.initialize(this);

            SpUtils.init(this, "Config");

            // 获取系统默认的UncaughtException处理器
            defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            // 设置该CrashHandler为系统默认的
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handleUncaughtException(thread, throwable));

            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

            // Runs before the consent check because initApp reads the analytics key and channel
            // from this manager.
            AppConfigManager.getInstance().init(this, false);
            // Without both consents initApp is not run here; because it is public, it can be
            // called later.
            if (AppConfig.isPrivacyAccepted() && AppConfig.isLawAccepted()) {
                initApp();
            }

            try {
                PackageManager packageManager = getPackageManager();
                // GET_SIGNATURES fills packageInfo.signatures, and only index 0 is read.
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                // Reads the signing certificate; the result is not used
                packageInfo.signatures[0].toCharsString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Any failure in the steps above is only printed, so app creation carries on with
            // whatever was set up before it.
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void setScreencastReady(boolean screencastReady) {
        this.screencastReady = screencastReady;
    }
}
