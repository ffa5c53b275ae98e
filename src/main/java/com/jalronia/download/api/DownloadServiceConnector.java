/*
 * Starts the download service, binds to it through one static ServiceConnection, and stores the
 * returned binder in a static field that other code reads with getBinder. startAndBindService must
 * run first, and getBinder returns null until onServiceConnected has run. stopAndUnbindService
 * unbinds only if the last bind call reported success, then stops the service.
 */
package com.jalronia.download.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.e4a.runtime.android.E4Aapplication;
import com.jalronia.download.service.DownloadService;
import com.jalronia.download.util.ServiceUtils;

/**
 * 下载服务连接器
 * 负责启动和绑定下载服务，提供服务连接管理
 */
public class DownloadServiceConnector {

    /**
     * Result of the last bindService call. It lets stopAndUnbindService skip unbindService for a
     * connection that was never bound, a call Android rejects with an exception.
     */
    private static boolean bound;
    /**
     * Set in onServiceConnected. It is null before the first connection and is not cleared by
     * onServiceDisconnected or stopAndUnbindService.
     */
    private static DownloadService.DownloadBinder binder;
    private static String TAG = "z";

    /**
     * 获取服务绑定器
     *
     * @return DownloadBinder对象，用于与下载服务通信
     */
    public static DownloadService.DownloadBinder getBinder() {
        return binder;
    }

    /**
     * 服务连接回调
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Context mContext = E4Aapplication.getAppContext();
            String serviceState = "isServiceRunning " +
                    ServiceUtils.isServiceRunning(mContext,
                            E4Aapplication.getInstance().getPackageName() + ".service.DownloadService");
            // The IBinder is cast to DownloadService.DownloadBinder, so DownloadService has to
            // return that type from onBind or this line throws a ClassCastException.
            binder = (DownloadService.DownloadBinder) iBinder;
            binder.getService();//获取service
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * 启动并绑定下载服务
     */
    public static void startAndBindService() {
        try {
            Context mContext = E4Aapplication.getAppContext();
            // Android 8.0以上使用startForegroundService（适配高版本）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8.0 a background app starts the service with
                // startForegroundService, and the service must then call startForeground shortly
                // or the system stops it.
                mContext.startForegroundService(new Intent(mContext, DownloadService.class));
            } else {
                mContext.startService(new Intent(mContext, DownloadService.class));
            }
            // Starting and then binding with BIND_AUTO_CREATE keeps the service both started and
            // bound. Fully stopping it later needs both unbindService and stopService, which
            // stopAndUnbindService does.
            bound = mContext.bindService(new Intent(mContext, DownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);//bindService启动服务
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止并解绑定下载服务
     */
    public static void stopAndUnbindService() {
        try {
            Context mContext = E4Aapplication.getAppContext();
            if (bound) {
                mContext.unbindService(serviceConnection);
                bound = false;
            }
            // stopService runs even when no bind was recorded, so a service that was only started
            // is still stopped.
            mContext.stopService(new Intent(mContext, DownloadService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
