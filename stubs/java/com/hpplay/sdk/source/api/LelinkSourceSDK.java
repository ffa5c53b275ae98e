/*
 * Stand-in for the Lelink casting SDK's LelinkSourceSDK (com.hpplay.sdk.source.api, not served);
 * casting devices cannot be had here. Browsing finds a fixed list of stand-in devices; the user
 * can connect to one and cast to it. The stand-in device plays nothing: it runs a play clock of
 * PLAY_DURATION_SECONDS (pause, stop, seek, volume) and reports through the listeners the app
 * sets, on the main thread, as the SDK reports the state of a real device.
 */
package com.hpplay.sdk.source.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LelinkSourceSDK {
    private static final int BROWSE_FOUND = 1;
    private static final int CONNECT_TYPE_LOCAL = 1;
    private static final int PUSH_ERROR = 210000;
    private static final int PUSH_ERROR_FILE_NOT_EXISTS = 210001;
    private static final int PUSH_ERROR_NOT_CONNECTED = 210004;
    private static final long PLAY_DURATION_SECONDS = 600;

    private static final LelinkSourceSDK instance = new LelinkSourceSDK();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LelinkServiceInfo> devices = new ArrayList<>(Arrays.asList(
            new LelinkServiceInfo("Stand-in TV 1"), new LelinkServiceInfo("Stand-in TV 2")));
    private final Runnable clock = this::tick;

    private IBrowseListener browseListener;
    private IConnectListener connectListener;
    private ILelinkPlayerListener playListener;
    private boolean browsing;
    private LelinkServiceInfo connected;
    private boolean playing;
    private long position;

    public static LelinkSourceSDK getInstance() {
        return instance;
    }

    public void bindSdk(Context context, String appId, String appSecret, IBindSdkListener listener) {
        // Reports success at once and ignores the context, app id and secret, unlike the real SDK,
        // which checks the app's credentials while binding and can report false.
        handler.post(() -> listener.onBindCallback(true));
    }

    public LelinkSourceSDK setBrowseResultListener(IBrowseListener listener) {
        browseListener = listener;
        return this;
    }

    public LelinkSourceSDK setConnectListener(IConnectListener listener) {
        connectListener = listener;
        return this;
    }

    public LelinkSourceSDK setPlayListener(ILelinkPlayerListener listener) {
        playListener = listener;
        return this;
    }

    /** Binds again with the listeners set; the stand-in is bound from the start. */
    public void bindSdk() {
    }

    public void startBrowse() {
        browsing = true;
        handler.post(() -> {
            if (browsing && browseListener != null) {
                browseListener.onBrowse(BROWSE_FOUND, new ArrayList<>(devices));
            }
        });
    }

    public void stopBrowse() {
        browsing = false;
    }

    public void connect(LelinkServiceInfo info) {
        handler.post(() -> {
            if (!devices.contains(info)) {
                return;
            }
            if (connected != null && connected != info) {
                stopPlay();
            }
            connected = info;
            if (connectListener != null) {
                connectListener.onConnect(info, CONNECT_TYPE_LOCAL);
            }
        });
    }

    public boolean disConnect(LelinkServiceInfo info) {
        if (info == null || info != connected) {
            return false;
        }
        stopPlay();
        connected = null;
        return true;
    }

    public void startPlayMedia(LelinkPlayerInfo info) {
        handler.post(() -> {
            if (playListener == null) {
                return;
            }
            if (connected == null || info.getLelinkServiceInfo() != connected) {
                playListener.onError(PUSH_ERROR, PUSH_ERROR_NOT_CONNECTED);
                return;
            }
            String path = info.getLocalPath();
            boolean remote = path != null && (path.startsWith("http://") || path.startsWith("https://"));
            if (!remote && (path == null || !new File(path).exists())) {
                playListener.onError(PUSH_ERROR, PUSH_ERROR_FILE_NOT_EXISTS);
                return;
            }
            playListener.onLoading();
            position = 0;
            play();
        });
    }

    public void pause() {
        handler.post(() -> {
            if (playing) {
                playing = false;
                handler.removeCallbacks(clock);
                playListener.onPause();
            }
        });
    }

    public void stopPlay() {
        handler.post(() -> {
            if (playing || position > 0) {
                playing = false;
                position = 0;
                handler.removeCallbacks(clock);
                if (playListener != null) {
                    playListener.onStop();
                }
            }
        });
    }

    public void seekTo(int seconds) {
        handler.post(() -> {
            if (connected == null || playListener == null) {
                return;
            }
            position = Math.max(0, Math.min(seconds, PLAY_DURATION_SECONDS));
            playListener.onSeekComplete((int) position);
            playListener.onPositionUpdate(PLAY_DURATION_SECONDS, position);
        });
    }

    public void setVolume(int percent) {
        handler.post(() -> {
            if (connected != null && playListener != null) {
                playListener.onVolumeChanged(percent / 100f);
            }
        });
    }

    private void play() {
        playing = true;
        playListener.onStart();
        playListener.onPositionUpdate(PLAY_DURATION_SECONDS, position);
        handler.postDelayed(clock, 1000);
    }

    private void tick() {
        if (!playing) {
            return;
        }
        position++;
        playListener.onPositionUpdate(PLAY_DURATION_SECONDS, position);
        if (position >= PLAY_DURATION_SECONDS) {
            playing = false;
            position = 0;
            playListener.onCompletion();
        } else {
            handler.postDelayed(clock, 1000);
        }
    }
}
