/*
 * Runs a screen that lists cast receivers, connects to one, and sends it a media URL taken from
 * the launching intent, with play, stop, seek, volume and mute controls. onCreate inflates the
 * layout, builds the views, creates ProgressHandler and, only when the application's h().s() check
 * passes, registers three listener objects with the shared s.e() instance. Listener callbacks post
 * their work with runOnUiThread before touching views, and playback progress reaches the bar as
 * message 103 through ProgressHandler. The connectedDevice field links the device list, the
 * connection callbacks and the playback controls. onDestroy ends with releaseCast.
 */
package com.jalronia.download.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.R;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e4a.runtime.android.E4Aapplication;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.jalronia.download.base.BaseActivity;

import d.l.d.a.b.f_2;
import d.l.d.a.b.k;
import d.l.d.a.b.s;
import d.l.d.a.e.b.d_2;
import app.common.core.adapter.DeviceAdapter;
import app.common.core.util.StatusBarUtil;
import app.common.core.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Views, the device list, the connected receiver and the handler are public fields so that the
 * anonymous listeners and the static ProgressHandler can reach them.
 */
public class CastScreenActivity extends BaseActivity
{
    // 声明变量
    public Switch muteSwitch;
    public EditText urlInput;
    public TextView searchButton, stopSearchButton, castButton, playButton, stopButton, statusText, deviceNameText;

    public SeekBar progressBar, volumeBar;
    public TextView positionText, durationText;
    public RecyclerView deviceList;
    public DeviceAdapter deviceAdapter;
    public String logTag = "CatScreenActivity";
    /**
     * This one list object is given to DeviceAdapter and is only cleared and refilled in place,
     * never replaced, so notifyDataSetChanged is enough to refresh the RecyclerView.
     */
    public List<LelinkServiceInfo> devices = new ArrayList<>();
    public LelinkServiceInfo connectedDevice; // 保存当前已连接的设备;
    /**
     * Assigned in onCreate after initViews; u0 checks it for null before sending progress
     * messages, so progress reports are dropped while it is unset.
     */
    public ProgressHandler handler;

    // 打开投屏页面并传入播放地址
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, CastScreenActivity.class);
        // initViews reads this extra back and copies it into urlInput, so the address can still be
        // edited before it is cast.
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    // 注册监听器
    public final void registerListeners() {
        // All three listeners are given to the same s.e() instance before m() is called on it. The
        // only caller is onCreate, and only after the h().s() check succeeds.
        s manager = s.e();

        // 设置搜索监听器
        manager.i(searchListener);
        // 设置连接监听器
        manager.j(connectionListener);
        // 设置投屏事件监听器
        manager.k(castListener);

        // 开始搜索设备
        s.e().m();
    }

    // 搜索监听器
    public d_2 searchListener = new d_2() {
        @Override
        public void a(int i, List<LelinkServiceInfo> list) {
            // a() changes state only for code 1, where the reported list replaces the shown
            // devices; codes 3, 2 and -1 fall through with no effect. The work runs on the UI
            // thread because the RecyclerView reads devices there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (i == 3) {
                    }
                    if (i == 2) {
                    }
                    if (i == 1) {
                        // 搜索成功，搜索到设备数量：
                        String text = "搜索成功，搜索到设备数量：" + list.size();
                        // 更新设备列表
                        devices.clear();
                        // Clearing first means each code-1 report replaces the list instead of
                        // adding to it. For example, a report with three entries leaves exactly
                        // three rows, and any duplicates in the report are kept as given.
                        devices.addAll(list);
                        deviceAdapter.notifyDataSetChanged();
                    }
                    if (i == -1) {
                    }
                }
            });
        }
    };

    // 连接监听器
    public f_2 connectionListener = new f_2() {
        @Override
        public void i0(LelinkServiceInfo lelinkServiceInfo, int i, int i1) {
            // The message stays at this default for any status other than 212012, 212000 and
            // 212010.
            String errorMessage = "未知状态"; // 初始化提示信息

            // Status 212012 leaves connectedDevice as it is. Statuses 212000 and 212010 clear it
            // and let the second code i1 choose the text. For example, i=212010 with i1=212018
            // gives q() followed by 不在线, while i=212010 with any other i1 gives 连接失败.
            if (i == 212012) {
                errorMessage = lelinkServiceInfo.q() + "等待用户确认";
            } else if (i == 212000) {
                // 断开连接，status = 212000
                connectedDevice = null;
                if (i1 == 212014) {
                    errorMessage = lelinkServiceInfo.q() + "防骚扰响应超时";
                } else if (i1 == 212013) {
                    // 连接被拒绝
                    errorMessage = lelinkServiceInfo.q() + "连接被拒绝";
                } else if (i1 == 212015) {
                    // 已被加入投屏黑名单
                    errorMessage = lelinkServiceInfo.q() + "已被加入投屏黑名单";
                }else {
                    errorMessage = lelinkServiceInfo.q() + "连接断开";
                }
            } else if (i == 212010) {
                // 连接失败，status = 212010
                connectedDevice = null;
                if (i1 == 212018) {
                    // 设备不在线
                    errorMessage = lelinkServiceInfo.q() + "不在线";
                } else {
                    errorMessage = lelinkServiceInfo.q() + "连接失败";
                }
            } else {
                // 其他未处理的错误码
                errorMessage = "未知状态";
            }

            // 更新 UI 提示信息
            final String finalErrorMessage = errorMessage;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every status, including 212012, resets both labels to the not-connected
                    // texts before the toast is shown.
                    statusText.setText("未连接");
                    deviceNameText.setText("请选择可投屏的设备");
                    showToast(finalErrorMessage);
                }
            });
        }

        @Override
        public void o0(LelinkServiceInfo connectedService, int i) {
            // connectedDevice is set only here, on a successful connection, and cleared by a
            // successful disconnect or a reported disconnect or connect failure. Every cast,
            // play, stop, seek and volume action is refused while it is null.
            connectedDevice = connectedService;
            // 连接成功
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("" + connectedService.q() +"连接成功");
                    statusText.setText("已连接");
                    deviceNameText.setText( connectedService.q());
                    // The progress display is zeroed so that nothing from an earlier session stays
                    // visible until u0 reports again. If muteSwitch is on, the same l(0) call that
                    // the switch makes when turned on is sent straight away, so a mute chosen
                    // before connecting still takes effect.
                    positionText.setText("00:00");
                    durationText.setText("00:00");
                    progressBar.setMax(0);
                    progressBar.setProgress(0);
                    if (muteSwitch.isChecked()){
                        s.e().l(0);
                    }
                }
            });
        }
    };

    // 投屏事件监听器

    public k castListener = new k() {
        // Of the eleven callbacks in castListener, only f0 and u0 do any work; all the others have
        // empty bodies.
        @Override
        public void onPause() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void v0(int extra, String msg) {

        }

        @Override
        public void t(float speed) {

        }

        @Override
        public void d0(int total) {

        }

        @Override
        public void h0(){

        }

        @Override
        public void u() {
        }

        @Override
        public void f0(int i, int i1) {
            // i is a group code and i1 a detail code, and each detail is matched only inside its
            // group. So 211026 gives 需要输入投屏码 under 210010 and 211020, but 镜像需要投屏码 under 211000.
            // Any pair that is not matched keeps 未知错误, and 211010 gives one text whatever i1 is.
            // For example, i=211020 with i1=211036 yields 网络断开.
            String errorMessage = "未知错误";
            if (i == 210000){
                if (i1 == 210001){
                    errorMessage = "推送的本地文件不存在";
                }
                if (i1 == 210004){
                    errorMessage = "远端设备不在线";
                }
                if (i1 == 210003){
                    errorMessage = "远端设备不支持推送的媒体类";
                }
            }

            if (i == 210010){
                if (i1 == 210011){
                    errorMessage = "接收端无响应结果";
                }
                if (i1 == 210012){
                    errorMessage = "接收端无响应";
                }
                if (i1 == 211026){
                    errorMessage = "需要输入投屏码";
                }
                if (i1 == 22100){
                    errorMessage = "接收端不支持透传";
                }
            }

            if (i == 211000){
                if (i1 == 211001){
                    errorMessage = "手机不支持镜像";
                }
                if (i1 == 211002){
                    errorMessage = "用户拒绝截屏授权";
                }
                if (i1 == 211004){
                    errorMessage = "接收端设备不支持镜像";
                }
                if (i1 == 211026){
                    errorMessage = "镜像需要投屏码";
                }
                if (i1 == 211017){
                    errorMessage = "请重试";
                }
                if (i1 == 211015){
                    errorMessage = "接收端不支持抢占";
                }
                if (i1 == 211022){
                    errorMessage = "协议交互出错";
                }
            }

            if (i == 211010){
                errorMessage = "镜像准备错误";
            }

            if (i == 211020){
                if (i1 == 211011){
                    errorMessage = "获取镜像端口出错";
                }
                if (i1 == 211027){
                    errorMessage = "设备不支持抢占";
                }
                if (i1 == 211012){
                    errorMessage = "获取接收端信息出错";
                }

                if (i1 == 211026){
                    errorMessage = "需要输入投屏码";
                }

                if (i1 == 211013){
                    errorMessage = "编码器出错";
                }
                if (i1 == 211036){
                    errorMessage = "网络断开";
                }
            }

            // The text is copied into a final local because errorMessage is reassigned above, and
            // the anonymous Runnable can only capture an effectively final variable.
            String finalErrorMessage = errorMessage;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(finalErrorMessage);
                }
            });
        }

        @Override
        public void x(int i, int i1) {
        }

        @Override
        public void u0(long duration, long position) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (handler != null){
                        // The long duration and position are narrowed to int into arg1 and arg2.
                        // Code 103 is the only one ProgressHandler acts on. ProgressHandler was
                        // built on the UI thread with the no-argument Handler constructor, so it
                        // handles the message on that thread's looper.
                        Message msg = new Message();
                        msg.what = 103;
                        msg.arg1 = (int) duration;
                        msg.arg2 = (int) position;
                        handler.sendMessage(msg);
                    }
                }
            });
        }
    };

    public final void initViews() {
        // initViews has to run before registerListeners and before any progress message, because
        // the listeners and ProgressHandler dereference the fields assigned here.
        ImageView returnBtn = findViewById(2131296362);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 静音开关
        muteSwitch = findViewById(2131296678);
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The return happens after the switch has already toggled, so the new checked
                // state stays. o0 later reads that state and applies it when a device connects.
                if (connectedDevice == null) {
                    showToast("请先连接设备");
                    return;
                }
                if (isChecked){
                    s.e().l(0);
                }else {
                    // Unmuting resends whatever volumeBar currently shows, not a level saved at
                    // mute time.
                    s.e().l( volumeBar.getProgress());
                }
            }
        });

        // 进度条
        positionText = findViewById(2131296844);
        durationText = findViewById(2131296855);
        progressBar = findViewById(2131296792);
        volumeBar = findViewById(2131296793);
        // Both bars share one listener, which tells them apart by view id in onStopTrackingTouch.
        progressBar.setOnSeekBarChangeListener(seekBarListener);
        volumeBar.setOnSeekBarChangeListener(seekBarListener);


        // 设备操作按钮
        searchButton = findViewById(2131296840);
        stopSearchButton = findViewById(2131296853);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both search buttons repeat the h().s() check that onCreate uses before
                // registering listeners, and both empty the list before calling into s.
                if (!E4Aapplication.h().s()) {
                    showToast("投屏未初始化成功");
                    return;
                }
                devices.clear();
                deviceAdapter.notifyDataSetChanged();
                s.e().m();
                showToast("开始搜索");
            }
        });

        stopSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!E4Aapplication.h().s()) {
                    showToast("投屏未初始化成功");
                    return;
                }
                devices.clear();
                deviceAdapter.notifyDataSetChanged();
                s.e().p();
                showToast("停止搜索");
            }
        });


        // 投屏操作按钮

        playButton = findViewById(2131296715);
        stopButton = findViewById(R.id.stop);

        // URL 输入框
        urlInput = findViewById(2131296730);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        urlInput.setText(url);

        // 操作按钮
        castButton = findViewById(2131296726);
        castButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pushUrl passes connectedDevice to F, so this check makes sure o0 has set it
                // first. Play and stop apply the same check before calling g() and q().
                if (connectedDevice == null) {
                    showToast("请先连接设备");
                    return;
                }
                pushUrl();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectedDevice == null) {
                    showToast("请先连接设备");
                    return;
                }
                s.e().g();
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectedDevice == null) {
                    showToast("请先连接设备");
                    return;
                }
                s.e().q();

            }
        });

        // 状态文本
        statusText = findViewById(2131296847);
        deviceNameText = findViewById(2131296464);

        // 设备列表
        deviceList = findViewById(2131296465);

        // onConnect only starts the request; connectedDevice is set later by o0 when the
        // connection callback arrives. onDisconnect instead acts on the boolean that d returns: on
        // true it clears connectedDevice and updates the labels right here, on false it only shows
        // a toast.
        deviceAdapter = new DeviceAdapter(this, devices, new DeviceAdapter.OnDeviceActionListener() {
            @Override
            public void onConnect(int position) {
                // 连接设备
                s.e().c(devices.get(position));
            }

            @Override
            public void onDisconnect(int position) {
                // 断开连接
                boolean result = s.e().d(devices.get(position));
                if (result) {
                    connectedDevice = null;
                    statusText.setText("已断开");
                    deviceNameText.setText("请选择可投屏的设备");
                    showToast(devices.get(position).q() + "断开连接成功");
                }else {
                    showToast(devices.get(position).q() + "断开连接失败");
                }
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        deviceList.setLayoutManager(layoutManager);
        deviceList.setAdapter(deviceAdapter);
    }

    public final void pushUrl() {
        // 构建播放信息
        LelinkPlayerInfo playerInfo = new LelinkPlayerInfo();
        playerInfo.G(urlInput.getText().toString());
        playerInfo.I(102);
        playerInfo.F(connectedDevice);

        // 推送媒体到远端设备
        s.e().o(playerInfo);
    }



    public final void releaseCast() {
        // During onDestroy, q(), the call the stop button also makes, is issued before r().
        s.e().q();
        s.e().r();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because its findViewById calls need the
        // inflated views.
        setContentView(2131492912);
        StatusBarUtil.setColor(this, -1, 0);
        StatusBarUtil.setLightMode(this);
        // 初始化控件
        initViews();
        // The handler is created after initViews has assigned the views it updates, and before
        // registerListeners, so u0 finds it set.
        handler = new ProgressHandler(this);
        // If this check fails, no listeners are registered. No search results or connection
        // callbacks then reach the screen, connectedDevice is never set, and every guarded control
        // keeps refusing with a toast.
        if (E4Aapplication.h().s()){
            // 注册监听器
            registerListeners();
        }else {
            showToast("投屏初始化失败");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // releaseCast runs after super.onDestroy has returned.
        releaseCast();
    }

    // 进度条拖动监听
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seek and volume are sent once, when the finger lifts, and not on each
            // onProgressChanged. ProgressHandler sets the progress bar's max from the reported
            // duration, so h receives a value in the same unit u0 reports. For example, with
            // duration 300, releasing at mid-bar sends 150.
            int progress = seekBar.getProgress();
            if (seekBar.getId() == 2131296792) {
                if (connectedDevice == null) {
                    showToast("请先连接设备");
                    return;
                }
                s.e().h(progress);

            } else if (seekBar.getId() == 2131296793) {
                // 调节音量
                if (connectedDevice == null) {
                    showToast("请先连接设备");
                    return;
                }
                s.e().l(progress);
            }
        }
    };


    /**
     * The activity is held through a WeakReference so that a queued message does not keep a
     * finished activity reachable; once it is collected, messages are ignored.
     */
    public static class ProgressHandler extends Handler {

        public WeakReference<CastScreenActivity> activityRef;

        public ProgressHandler(CastScreenActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CastScreenActivity activity = activityRef.get();
            if (activity == null){
                return;
            }
            if (msg.what == 103) {
                // For code 103, arg1 sets the bar's max and the duration label, and arg2 sets the
                // position and the elapsed label, both formatted by TimeUtil.formatTime. For
                // example, arg1=300 and arg2=75 puts the bar at one quarter. Any other code only
                // reaches super.handleMessage.
                activity.progressBar.setMax(msg.arg1);
                activity.progressBar.setProgress(msg.arg2);
                activity.durationText.setText(TimeUtil.formatTime(msg.arg1));
                activity.positionText.setText(TimeUtil.formatTime(msg.arg2));
            }
            super.handleMessage(msg);
        }
    }


}
