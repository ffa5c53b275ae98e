/*
 * Runs as a started foreground service with a sticky, low-importance notification, and hands every
 * bound client the same DownloadBinder. initEngine calls the engine once and answers on the
 * caller's thread. addTask submits a magnet task, then polls its status once a second on the main
 * looper until it finishes, fails or runs out of polls. In either end state it stops the engine
 * task before calling back.
 */
package com.jalronia.download.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.e4a.runtime.android.E4AHelper;
import com.google.gson.Gson;
import com.jalronia.download.R;
import com.jalronia.download.config.AppConfig;
import com.norvetra.download.model.DownloadStatus;

import java.io.File;

/**
 * Keeps the download engine's process in the foreground and gives its binder to
 * api.DownloadServiceConnector: initEngine starts the native engine, addTask fetches the .torrent
 * of a magnet link through it.
 */
public class DownloadService extends Service {
    private static final String CHANNEL_ID = "download_service";
    /**
     * Differs from NotificationService's id 2, so the two foreground notifications do not replace
     * each other.
     */
    private static final int NOTIFICATION_ID = 1;
    /** Polls of a magnet's .torrent, once a second, before it counts as failed. */
    private static final int TORRENT_TIMEOUT_POLLS = 10;

    private final DownloadBinder binder = new DownloadBinder();

    public interface InitCallback {
        void onSuccess();

        void onFailure(String error);
    }

    public interface DownloadCallback {
        void onSuccess(int taskId, String file);

        void onFailure(int taskId, int errorCode);
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }

        /**
         * A non-negative engine result counts as success, while -3 is reported as "init -3". Any
         * Throwable, Errors included, becomes a failure callback instead of being thrown.
         */
        public void initEngine(InitCallback callback) {
            try {
                int result = E4AHelper.init("", "", "", AppConfig.ENGINE_VERSION);
                if (result >= 0) {
                    callback.onSuccess();
                } else {
                    callback.onFailure("init " + result);
                }
            } catch (Throwable e) {
                callback.onFailure(String.valueOf(e));
            }
        }

        /**
         * Fetches the .torrent of a magnet link into dir as name (the info hash + ".torrent"); the
         * callback runs on the main thread. Returns the engine's task id, -1 if it took none.
         */
        public int addTask(String link, String dir, String name, DownloadCallback callback) {
            // Drops the 8-character suffix, so "abc.torrent" gives the hash "abc". A name without
            // the suffix is used whole.
            String hash = name.endsWith(".torrent") ? name.substring(0, name.length() - 8) : name;
            int taskId;
            try {
                taskId = E4AHelper.addMagnetTask(link, "", hash, dir);
            } catch (Throwable e) {
                e.printStackTrace();
                taskId = -1;
            }
            // Polling on the main looper is what makes the callbacks arrive on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            String file = new File(dir, name).getPath();
            int id = taskId;
            handler.postDelayed(new Runnable() {
                int polls;

                @Override
                public void run() {
                    // 3 is the failure default, so a task id of 0 or below, or a status read that
                    // throws, ends polling on the first run.
                    int status = 3;
                    try {
                        if (id > 0) {
                            status = new Gson().fromJson(E4AHelper.getTaskInfo(id), DownloadStatus.class).status;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (status == 2) {
                        E4AHelper.stopTask(id);
                        callback.onSuccess(id, file);
                    } else if (status == 3 || ++polls >= TORRENT_TIMEOUT_POLLS) {
                        if (id > 0) {
                            E4AHelper.stopTask(id);
                        }
                        callback.onFailure(id, -1);
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
            // Returns before any poll, so the id is known at once and the callback comes later.
            return taskId;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist only from Android 8. Creating the same channel id again does
        // not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
