/*
 * Lets the user change download and playback settings held in AppConfig and PlayerManager: the
 * concurrent task limit, download folder, notifications, auto-retry, picture-in-picture, autoplay,
 * player core and the battery-optimization exemption. initViews reads each current value into its
 * control before attaching most of the listeners. A single onCheckedChanged and a single onClick
 * then dispatch by view id to write changes back. Player-core changes, and raising the task limit
 * above the free cap, depend on UserSession.hasVipInfo(). A background thread started in onCreate
 * keeps the storage figures, download path and core name current, and onResume resyncs the battery
 * switch.
 */
package com.jalronia.download.ui.v2.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.SDCardUtils;
import com.norvetra.download.util.FileSizeFormatter;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.jalronia.download.R;
import com.jalronia.download.api.StorageHelper;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.manager.AppConfigManager;
import com.jalronia.download.ui.v1.activity.DownloadingNotSpeedActivity;
import com.jalronia.download.util.PlayerManager;
import com.jalronia.download.util.StatusBarUtil;
import com.jalronia.download.util.ToastUtils;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static String tag = SettingsActivity.class.getSimpleName();

    private TextView taskCountText;
    private SwitchMaterial core1Switch;
    private SwitchMaterial core4Switch;
    private SwitchMaterial batterySwitch;
    private TextView storageText;
    private TextView downloadPathText;
    private ProgressBar storageProgress;
    private TextView playerCoreText;

    private void onDownloadSettingsClicked(View view) {
        DownloadingNotSpeedActivity.launch(this);
    }

    /**
     * Launches this screen with no extras.
     */
    public static void start3(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the system request to exempt this package from battery optimization. The switch state
     * is read back in onResume.
     */
    public void requestIgnoreBatteryOptimization() {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Every second, refreshes the player core name, storage text, download path and storage bar,
     * so changes made in other screens show up. Stops once isFinishing() or isDestroyed() is true. An
     * interrupt is printed and the loop carries on. UI writes go through runOnUiThread.
     */
    public void startStorageMonitor() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    String logTag = tag;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playerCoreText.setText(PlayerManager.getPlayerIndexName());
                            storageText.setText("可用：" + FileSizeFormatter.format(SDCardUtils.getInternalAvailableSize()) + " 总共" + FileSizeFormatter.format(SDCardUtils.getInternalTotalSize()));
                            downloadPathText.setText(AppConfig.getDownloadPath());
                            // Integer arithmetic: if SDCardUtils.getInternalAvailableSize() is 30 and SDCardUtils.getInternalTotalSize() is 120, 30 * 100 / 120
                            // = 25, so the bar shows 75.
                            storageProgress.setProgress(100 - (int) (SDCardUtils.getInternalAvailableSize() * 100 / SDCardUtils.getInternalTotalSize()));
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void initViews() {
        findViewById(R.id.rl_dslr).setOnClickListener(view -> onDownloadSettingsClicked(view));

        findViewById(R.id.rl_version).setOnClickListener(view -> {
            ToastUtils.showMessage(AppConfigManager.getInstance().getChannel());
        });

        core1Switch = findViewById(R.id.core1);
        core4Switch = findViewById(R.id.core4);
        core1Switch.setOnCheckedChangeListener(this);
        core4Switch.setOnCheckedChangeListener(this);
        // The listeners are already attached at this point, so if this call changes core1's state
        // it runs the core1 case in onCheckedChanged, including its VIP check.
        core1Switch.setChecked(PlayerManager.getPlayerIndex() != 4);

        playerCoreText = findViewById(R.id.playerCore);
        playerCoreText.setText(PlayerManager.getPlayerIndexName());

        findViewById(R.id.switchDecode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vip验证
                if (!UserSession.hasVipInfo()) {
                    ToastUtils.showMessage("只允许会员用户切换播放器内核！");
                    return;
                }
                PlayerManager.showPlayerChooser(SettingsActivity.this, new PlayerManager.PlayerChooseListener() {
                    @Override
                    public void onPlayerChosen(String playerName) {
                        playerCoreText.setText(PlayerManager.getPlayerIndexName());
                        core1Switch.setChecked(PlayerManager.getPlayerIndex() != 4);
                        showToast("切换" + playerName + "成功");
                    }

                    @Override
                    public void onPlayerChooseFailed() {
                        showToast("切换播放内核失败");
                    }
                });
            }
        });

        // Clicks on the folder row and the add and reduce buttons go through onClick, dispatched
        // by view id.
        findViewById(R.id.rl_download_dir).setOnClickListener(this);
        downloadPathText = findViewById(R.id.downloadPath);
        downloadPathText.setText(AppConfig.getDownloadPath());
        taskCountText = findViewById(R.id.tv_num);
        taskCountText.setText(AppConfig.getTaskLimit()+"");

        findViewById(R.id.iv_add).setOnClickListener(this);
        findViewById(R.id.iv_reduce).setOnClickListener(this);

        SwitchMaterial silenceDownSwitch = findViewById(R.id.sc_notify_open);
        SwitchMaterial autoRetrySwitch = findViewById(R.id.sc_auto_retry);
        // These two switches show inverted settings: checked means notifications off or auto-retry
        // off, and onCheckedChanged writes the negation back. The state is set before the listener
        // is attached, so setting it up here writes nothing to the config.
        silenceDownSwitch.setChecked(!AppConfig.isNotifyEnabled());
        silenceDownSwitch.setOnCheckedChangeListener(this);
        autoRetrySwitch.setChecked(!AppConfig.isAutoRetry());
        autoRetrySwitch.setOnCheckedChangeListener(this);

        SwitchMaterial pipSwitch = findViewById(R.id.sc_player_pip_opne);
        pipSwitch.setChecked(AppConfig.isPipEnabled());
        pipSwitch.setOnCheckedChangeListener(this);

        SwitchMaterial autoNextSwitch = findViewById(R.id.sc_auto_next_open);
        autoNextSwitch.setChecked(AppConfig.isAutoPlayNext());
        autoNextSwitch.setOnCheckedChangeListener(this);

        batterySwitch = findViewById(R.id.sc_keep_running);
        // The checked state reflects the real system exemption; the listener attached next handles
        // only the user's toggles.
        batterySwitch.setChecked(isIgnoringBatteryOptimization());
        batterySwitch.setOnCheckedChangeListener(this);

        storageText = findViewById(R.id.storage);
        storageText.setText("可用：" + FileSizeFormatter.format(SDCardUtils.getInternalAvailableSize()) + " 总共" + FileSizeFormatter.format(SDCardUtils.getInternalTotalSize()));
        storageProgress = findViewById(R.id.storageProgress);
        // Uses the same formula as the monitor thread, so the bar is correct before the thread's
        // first tick.
        storageProgress.setProgress(100 - (int) (SDCardUtils.getInternalAvailableSize() * 100 / SDCardUtils.getInternalTotalSize()));
    }

    public boolean isIgnoringBatteryOptimization() {
        // The exemption API exists from API 23 (Android 6.0). Below that the app counts as already
        // exempt, so the switch shows on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ((PowerManager) getSystemService(Context.POWER_SERVICE))
                    .isIgnoringBatteryOptimizations(getPackageName());
        }
        return true;
    }

    public void setTaskLimit(int count) {
        // Zero is rejected, so reducing from 1 leaves the limit at 1. Values above
        // AppConfig.maxTaskLimit are rejected as well, so adding at the cap does nothing. Only
        // accepted values are saved and displayed.
        if (count == 0) {
            return;
        }
        if (count > AppConfig.maxTaskLimit) {
            return;
        }
        AppConfig.setTaskLimit(count);
        taskCountText.setText(AppConfig.getTaskLimit()+"");
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.sc_auto_next_open: {
                AppConfig.setAutoPlayNext(isChecked);
                break;
            }
            case R.id.sc_player_pip_opne: {
                AppConfig.setPipEnabled(isChecked);
                break;
            }
            case R.id.sc_auto_retry: {
                AppConfig.setAutoRetry(!isChecked);
                break;
            }
            case R.id.sc_notify_open: {
                AppConfig.setNotifyEnabled(!isChecked);
                break;
            }
            case R.id.sc_keep_running: {
                // The exemption cannot be turned off from this screen: when the app is already
                // exempt, any toggle shows a toast and forces the switch back on. When it is not
                // exempt, checking opens the system request and unchecking does nothing; onResume
                // corrects the switch afterwards.
                if (isIgnoringBatteryOptimization()) {
                    showToast("请去系统电池管理页面关闭");
                    batterySwitch.setChecked(true);
                } else {
                    if (isChecked) {
                        requestIgnoreBatteryOptimization();
                    }
                }
                break;
            }
            case R.id.core1: {
                // Vip验证
                if (!UserSession.hasVipInfo()) {
                    ToastUtils.showMessage("只允许会员用户切换播放器内核！");
                    // A non-VIP user's switch is put back to its previous state and the method
                    // returns, so core4 is left untouched.
                    core1Switch.setChecked(!isChecked);
                    return;
                }
                if (isChecked) {
                    // Only the core being checked saves its index. The other switch is then set to
                    // the opposite state, which runs its case with the inverse value. For example,
                    // checking core1 saves 1 and unchecks core4; core4's case then sets core1 to
                    // checked, which it already is, so the chain stops there.
                    PlayerManager.savePlayerIndex(1);
                }
                core4Switch.setChecked(!isChecked);
                break;
            }
            case R.id.core4: {
                // Vip验证
                if (!UserSession.hasVipInfo()) {
                    ToastUtils.showMessage("只允许会员用户切换播放器内核！");
                    core4Switch.setChecked(!isChecked);
                    return;
                }
                if (isChecked) {
                    PlayerManager.savePlayerIndex(4);
                }
                core1Switch.setChecked(!isChecked);
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add: {
                // 非Vip验证
                if (!UserSession.hasVipInfo()) {
                    // Non-VIP users can raise the limit only up to AppConfig.freeTaskLimit. With a
                    // free limit of 3 and a current limit of 3, 3 + 1 > 3, so the toast is shown.
                    // VIP users are bounded only by the maxTaskLimit check in setTaskLimit.
                    if (AppConfig.getTaskLimit()+1>AppConfig.freeTaskLimit) {
                        ToastUtils.showMessage("非会员用户仅可设置同时下载任务最多"+AppConfig.freeTaskLimit+"个!");
                        return;
                    }
                }
                setTaskLimit(AppConfig.getTaskLimit()+1);
                break;
            }
            case R.id.iv_reduce: {
                // Lowering the limit needs no VIP check, and setTaskLimit ignores a result of 0.
                setTaskLimit(AppConfig.getTaskLimit()-1);
                break;
            }
            case R.id.rl_download_dir: {
                // The monitor thread rereads AppConfig.getDownloadPath() every second, so the path
                // text follows any change saved there.
                StorageHelper.showStoragePicker(this);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magic_activity_settings);
        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this);
        initViews();
        // Started after initViews because the thread's UI updates use the views that initViews
        // assigns.
        startStorageMonitor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs the switch after the user returns from the system battery-optimization request,
        // whose result this screen does not receive directly.
        batterySwitch.setChecked(isIgnoringBatteryOptimization());
    }
}
