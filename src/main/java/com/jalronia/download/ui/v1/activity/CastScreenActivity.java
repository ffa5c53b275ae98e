/*
 * Lets the user push a media path to a Lelink receiver. It searches for devices and lists them
 * with connect and disconnect actions. It then plays, pauses, stops, seeks and sets volume on the
 * connected one. onCreate builds the views first, then the ProgressHandler, and registers the
 * three SDK listeners and starts browsing only when E4Aapplication reports screencast ready.
 * Callbacks that touch views post through runOnUiThread, and playback position reaches the seek
 * bar as message 103 through ProgressHandler. connectedDevice is the shared state that gates the
 * playback controls: onConnect sets it, and a disconnect clears it.
 */
package com.jalronia.download.ui.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e4a.runtime.android.E4Aapplication;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.jalronia.download.R;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.ui.v1.adapter.DeviceAdapter;
import com.jalronia.download.util.StatusBarUtil;
import com.jalronia.download.util.TimeUtils;
import com.jalronia.download.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CastScreenActivity extends BaseActivity {

    private EditText urlInput;
    private TextView castButton, pauseButton, stopButton;
    private TextView currentTimeText, durationText;
    private SeekBar progressBar, volumeBar;
    private Switch muteSwitch;
    private TextView searchButton, stopSearchButton;
    private TextView statusText, deviceNameText;
    private RecyclerView deviceList;

    /**
     * Null while no receiver is connected. The seek, volume, mute, cast, pause and stop handlers
     * check it first and show a toast instead of calling the SDK when it is null.
     */
    private LelinkServiceInfo connectedDevice;
    /**
     * Passed to DeviceAdapter at construction and only ever cleared and refilled in place, never
     * reassigned, with notifyDataSetChanged after each change.
     */
    private List<LelinkServiceInfo> devices = new ArrayList<>();
    private DeviceAdapter deviceAdapter;
    /**
     * Created in onCreate after initViews; onPositionUpdate checks it for null before sending.
     */
    private ProgressHandler progressHandler;
    private String tag = "CatScreenActivity";

    /**
     * Only onPositionUpdate and onError act; every other callback is empty.
     */
    private ILelinkPlayerListener playerListener = new ILelinkPlayerListener() {
        @Override
        public void onSeekComplete(int i) {

        }

        @Override
        public void onInfo(int type, int extra) {

        }

        @Override
        public void onInfo(int i, String s) {

        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onPositionUpdate(long duration, long position) {
            // Packs duration into arg1 and position into arg2 of a message with what 103,
            // narrowing both from long to int. For example, duration 125 and position 30 become
            // arg1 125 and arg2 30, which ProgressHandler turns into the bar's max and progress.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != progressHandler) {
                        Message message = new Message();
                        message.what = 103;
                        message.arg1 = (int) duration;
                        message.arg2 = (int) position;
                        progressHandler.sendMessage(message);
                    }
                }
            });
        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onError(int i, int i1) {
            // Starts from a generic message and replaces it only when the (type, extra) pair
            // matches one of the listed codes, so an unmatched pair keeps the generic text. For
            // example, type 211000 with extra 211002 yields the message that the user refused
            // screen-capture authorization. The extra 211026 appears under three types, each with
            // its own text.
            String errorMsg = "未知错误";
            if (i == 210000) {
                if (i1 == 210001) {
                    errorMsg = "推送的本地文件不存在";

                }
                if (i1 == 210004) {
                    errorMsg = "远端设备不在线";
                }
                if (i1 == 210003) {
                    errorMsg = "远端设备不支持推送的媒体类";
                }
            }
            if (i == 210010) {
                if (i1 == 210011) {
                    errorMsg = "接收端无响应结果";
                }
                if (i1 == 210012) {
                    errorMsg = "接收端无响应";
                }
                if (i1 == 211026) {
                    errorMsg = "需要输入投屏码";
                }
                if (i1 == 22100) {
                    errorMsg = "接收端不支持透传";
                }
            }
            if (i == 211000) {
                if (i1 == 211001) {
                    errorMsg = "手机不支持镜像";
                }
                if (i1 == 211002) {
                    errorMsg = "用户拒绝截屏授权";
                }
                if (i1 == 211004) {
                    errorMsg = "接收端设备不支持镜像";
                }
                if (i1 == 211026) {
                    errorMsg = "镜像需要投屏码";
                }
                if (i1 == 211017) {
                    errorMsg = "请重试";
                }
                if (i1 == 211015) {
                    errorMsg = "接收端不支持抢占";
                }
                if (i1 == 211022) {
                    errorMsg = "协议交互出错";
                }
            }
            // This type sets its message without looking at the extra code.
            if (i == 211010) {
                errorMsg = "镜像准备错误";

            }
            if (i == 211020) {
                if (i1 == 211011) {
                    errorMsg = "获取镜像端口出错";
                }
                if (i1 == 211027) {
                    errorMsg = "设备不支持抢占";
                }
                if (i1 == 211012) {
                    errorMsg = "获取接收端信息出错";
                }
                if (i1 == 211026) {
                    errorMsg = "需要输入投屏码";
                }
                if (i1 == 211013) {
                    errorMsg = "编码器出错";
                }
                if (i1 == 211036) {
                    errorMsg = "网络断开";
                }
            }
            // Copied into a final local because errorMsg is reassigned above and the anonymous
            // Runnable can only capture an effectively final value.
            final String text = errorMsg;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(text);
                }
            });
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onVolumeChanged(float v) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }
    };

    private IBrowseListener browseListener = new IBrowseListener() {
        @Override
        public void onBrowse(final int state, final List<LelinkServiceInfo> list) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only state 1 is handled, and it replaces the whole device list with the
                    // reported one. Any other state leaves the current list untouched.
                    if (state == 1) {
                        String msg = "搜索成功，搜索到设备数量：" + list.size();
                        devices.clear();
                        devices.addAll(list);
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    private IConnectListener connectListener = new IConnectListener() {
        @Override
        public void onConnect(final LelinkServiceInfo info, int type) {
            // Assigned on the callback thread before the UI update is posted.
            connectedDevice = info;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(info.getName() + "连接成功");
                    statusText.setText("已连接");
                    deviceNameText.setText(info.getName());
                    currentTimeText.setText("00:00");
                    durationText.setText("00:00");
                    // Max and progress are reset to 0 so the bar shows nothing until the first
                    // position update sets the real duration.
                    progressBar.setMax(0);
                    progressBar.setProgress(0);
                    // The mute switch keeps its state across connections, so a checked switch is
                    // applied to each newly connected device.
                    if (muteSwitch.isChecked()) {
                        LelinkSourceSDK.getInstance().setVolume(0);
                    }
                }
            });

        }

        @Override
        public void onDisconnect(final LelinkServiceInfo info, int type, int errorCode) {
            // The type picks the message. The errorCode refines it only under the two types that
            // check it, and any other type shows the generic status text. connectedDevice is
            // cleared so later actions see no connection.
            connectedDevice = null;
            String tips = "";
            if (type == 212012) {
                tips = info.getName() + "等待用户确认";

            } else if (type == 212010) {
                tips = info.getName() + "连接失败";
                if (errorCode == 212018) {
                    tips = info.getName() + "不在线";
                }
            } else if (type == 212000) {
                tips = info.getName() + "连接断开";
                if (errorCode == 212013) {
                    tips = info.getName() + "连接被拒绝";
                }
                if (errorCode == 212015) {
                    tips = info.getName() + "已被加入投屏黑名单";
                }
                if (errorCode == 212014) {
                    tips = info.getName() + "防骚扰响应超时";
                }
            } else {
                tips = "未知状态";
            }
            final String msg = tips;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusText.setText("未连接");
                    deviceNameText.setText("请选择可投屏的设备");
                    showToast(msg);
                }
            });
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Acts only when a drag ends, so each drag sends one seek or volume call. Because
        // onProgressChanged is empty, ProgressHandler's setProgress calls never trigger a seek.
        // Both bars share this listener and are told apart by view id.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            if (seekBar.getId() == R.id.progress_bar) {
                if (connectedDevice == null) {
                    showToast("请先连接设备");
                    return;
                }
                // The progress is in the same units as the bar's max, which comes from the
                // duration reported in onPositionUpdate.
                LelinkSourceSDK.getInstance().seekTo(progress);
            } else if (seekBar.getId() == R.id.volume_bar) {
                if (connectedDevice == null) {
                    showToast("请先连接设备");
                    return;
                }
                LelinkSourceSDK.getInstance().setVolume(progress);
            }
        }
    };

    private void initViews() {

        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        muteSwitch = findViewById(R.id.mute_switch);
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When no device is connected, the switch still stays toggled after the toast, and
                // onConnect applies the checked state later. Checked sends volume 0; unchecked
                // restores the volume bar's current progress.
                if (connectedDevice == null) {
                    showToast("请先连接设备");
                    return;
                }
                if (isChecked) {
                    LelinkSourceSDK.getInstance().setVolume(0);
                } else {
                    LelinkSourceSDK.getInstance().setVolume(volumeBar.getProgress());
                }

            }
        });

        currentTimeText = findViewById(R.id.current_time);
        durationText = findViewById(R.id.duration);
        progressBar = findViewById(R.id.progress_bar);
        volumeBar = findViewById(R.id.volume_bar);
        progressBar.setOnSeekBarChangeListener(seekBarListener);
        volumeBar.setOnSeekBarChangeListener(seekBarListener);
        searchButton = findViewById(R.id.search_button);
        stopSearchButton = findViewById(R.id.stop_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is cleared before startBrowse so devices from an earlier search are not
                // shown while the new search runs.
                if (!E4Aapplication.getInstance().getScreencastReady()) {
                    showToast("投屏未初始化成功");
                    return;
                }
                devices.clear();
                deviceAdapter.notifyDataSetChanged();
                LelinkSourceSDK.getInstance().startBrowse();
                showToast("开始搜索");
            }
        });
        stopSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!E4Aapplication.getInstance().getScreencastReady()) {
                    showToast("投屏未初始化成功");
                    return;
                }
                // Stopping the search also empties the list, so no device stays selectable
                // afterwards.
                devices.clear();
                deviceAdapter.notifyDataSetChanged();
                LelinkSourceSDK.getInstance().stopBrowse();
                showToast("停止搜索");
            }
        });
        pauseButton = findViewById(R.id.pause_button);
        stopButton = findViewById(R.id.stop_button);

        urlInput = findViewById(R.id.url_input);
        urlInput.setText(getIntent().getStringExtra("url"));
        castButton = findViewById(R.id.cast_button);
        castButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectedDevice == null) {
                    showToast("请先连接设备");
                    return;
                }
                playMedia();
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectedDevice == null) {
                    showToast("请先连接设备");
                    return;
                }
                LelinkSourceSDK.getInstance().pause();
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectedDevice == null) {
                    showToast("请先连接设备");
                    return;
                }
                LelinkSourceSDK.getInstance().stopPlay();
            }
        });
        statusText = findViewById(R.id.status_text);
        deviceNameText = findViewById(R.id.device_name_text);
        deviceList = findViewById(R.id.device_list);
        deviceAdapter = new DeviceAdapter(this, devices, new DeviceAdapter.DeviceActionListener() {
            @Override
            public void onConnectClick(int pos) {
                // Does not check connectedDevice. The outcome arrives later through
                // connectListener's onConnect or onDisconnect.
                LelinkSourceSDK.getInstance().connect(devices.get(pos));
            }

            @Override
            public void onDisconnectClick(int pos) {
                // Updates state from the return value right away rather than waiting for
                // onDisconnect, clearing connectedDevice only when the SDK reports success.
                boolean success = LelinkSourceSDK.getInstance().disConnect(devices.get(pos));
                if (success) {
                    connectedDevice = null;
                    statusText.setText("已断开");
                    deviceNameText.setText("请选择可投屏的设备");
                    showToast(devices.get(pos).getName() + "断开连接成功");
                } else {
                    showToast(devices.get(pos).getName() + "断开连接失败");
                }
            }
        });
        LinearLayoutManager lm = new LinearLayoutManager(this);
        deviceList.setLayoutManager(lm);
        deviceList.setAdapter(deviceAdapter);


    }

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, CastScreenActivity.class);
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showMessage("投屏链接不能为空");
            return;
        }
        if (url.startsWith("file://")) {
            url = url.substring(7);
        }
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Reads the path from the input box at click time, so edits made after launch are used. It
     * sends the path with type 102 and the connected device.
     */
    private void playMedia() {
        LelinkPlayerInfo lelinkPlayerInfo = new LelinkPlayerInfo();
        lelinkPlayerInfo.setLocalPath(urlInput.getText().toString());
        lelinkPlayerInfo.setType(102);
        lelinkPlayerInfo.setLelinkServiceInfo(connectedDevice);
        LelinkSourceSDK.getInstance().startPlayMedia(lelinkPlayerInfo);
    }

    private void stopPlayback() {
        LelinkSourceSDK.getInstance().stopPlay();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_screen);

        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this);

        // Views must exist before initSdk registers the listeners, because their callbacks write
        // to these views.
        initViews();
        progressHandler = new ProgressHandler(this);
        // When not ready, no listeners are registered and browsing never starts, so the search
        // buttons only show their not-initialized toast.
        if (E4Aapplication.getInstance().getScreencastReady()) {
            initSdk();
        } else {
            showToast("投屏初始化失败");
        }
    }

    private void initSdk() {
        LelinkSourceSDK.getInstance().setBrowseResultListener(browseListener)
                .setConnectListener(connectListener)
                .setPlayListener(playerListener)
                .bindSdk();
        LelinkSourceSDK.getInstance().startBrowse();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopPlay is called whatever the ready flag says. Stopping browse and clearing the three
        // listeners set in initSdk happen only when ready, matching the condition under which
        // onCreate registered them.
        stopPlayback();
        if (E4Aapplication.getInstance().getScreencastReady()) {
            LelinkSourceSDK.getInstance().stopBrowse();
            LelinkSourceSDK.getInstance().setBrowseResultListener((IBrowseListener) null)
                    .setConnectListener((IConnectListener) null)
                    .setPlayListener((ILelinkPlayerListener) null);
        }
    }

    /**
     * Static, holding the activity only through a WeakReference, so queued messages do not keep a
     * finished activity reachable. It is built on the main thread in onCreate, so handleMessage
     * runs on that thread's looper.
     */
    private static class ProgressHandler extends Handler {

        private WeakReference<CastScreenActivity> activityRef;

        ProgressHandler(CastScreenActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message once the activity has been collected.
            CastScreenActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 103: {
                    // Max is set before progress because SeekBar clamps progress to the current
                    // max. After onConnect the max is 0, so setting progress 30 first would clamp
                    // it to 0.
                    activity.progressBar.setMax(msg.arg1);
                    activity.progressBar.setProgress(msg.arg2);
                    activity.durationText.setText(TimeUtils.formatMinutesSeconds(msg.arg1));
                    activity.currentTimeText.setText(TimeUtils.formatMinutesSeconds(msg.arg2));
                }
                break;
            }
            super.handleMessage(msg);
        }
    }

}
