/*
 * Centred loading dialog shown while a DownloadTask2 buffers before playback. A Timer ticks once a
 * second on a background thread. It stops after 20 seconds, or when the displayed progress reaches
 * 100, and then opens the error popup. It hands off to PlayerLauncher once the task's info reports
 * more than 5 MB downloaded. The percentage on screen goes up by a random step each tick and does
 * not come from the task. cancelDownloadOnDismiss decides whether dismissing the dialog removes
 * temporary tasks from TaskManager.
 */
package com.jalronia.download.ui.v2.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.jalronia.download.api.PlayerLauncher;
import com.jalronia.download.bean.DownloadTask2;
import com.jalronia.download.task.TaskManager;
import com.jalronia.download.util.RandomUtil;
import com.jalronia.download.util.ThreadUtils;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.util.Timer;
import java.util.TimerTask;

public class ThunderPlayerLoadingPopup extends CenterPopupView {

    private DownloadTask2 task;

    @Override
    protected int getImplLayoutId() {
        return 2131493124;
    }

    private String logTag = ThunderPlayerLoadingPopup.class.getSimpleName();

    private int progress = 0;
    private int timeoutMillis = 20 * 1000; // 超时 20s
    private int elapsedMillis = 0; // 计时
    private Timer pollTimer = new Timer();
    private TimerTask pollTask = new TimerTask() {
        @Override
        public void run() {
            try {
                // Time is counted in whole ticks: with a 1000 ms period, the 20000 ms limit is
                // reached on the 20th tick unless progress gets to 100 first.
                elapsedMillis += 1000;
                if (elapsedMillis >= timeoutMillis || progress >= 100) {
                    // UI work is posted to the main thread because TimerTask.run executes on the
                    // Timer's own thread. cancel stops any further ticks.
                    ThreadUtils.runOnUi(() -> onTimeout());

                    pollTimer.cancel();
                    return;
                }

                // A task id of 0 or -1 is treated as having no download task yet, so only the
                // displayed progress advances.
                if (task != null && task.getTaskId() != 0 && task.getTaskId() != -1) {
                    XLTaskInfo xLTaskInfo = XLTaskHelper.instance().getTaskInfo(task.getTaskId());

                    if (xLTaskInfo != null) {
                        // Integer division of a byte count, so the check needs more than 5 whole
                        // MiB: 6291456 bytes gives 6 and starts playback, while 5.9 MiB gives 5
                        // and does not.
                        long downloadSize = xLTaskInfo.mDownloadSize / 1024 / 1024;

                        if (downloadSize > 5) {
                            ThreadUtils.runOnUi(() -> onDownloadReady());
                        }
                    }
                }

                progress += RandomUtil.randomInt(2, 5);

                ThreadUtils.runOnUi(() -> refreshProgressText());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void onTimeout() {
           // Leaving the flag true means the dismissal also removes the temporary tasks.
           cancelDownloadOnDismiss = true;
           dismiss();
           showErrorPopup();
        }

        private void onDownloadReady() {
            // Clearing the flag before dismiss keeps the temporary task alive for the player.
            cancelDownloadOnDismiss = false;
            dismiss();
            PlayerLauncher.startPlayer(getContext(), task);
        }

        private void refreshProgressText() {
            // For example, after steps of 3, 4 and 2 the text shows 9%.
            progressText.setText("解析进度：" + progress + "%");
        }
    };

    private TextView progressText;

    /**
     * Starts as true, so any way of closing the dialog other than the playback hand-off removes
     * the temporary tasks.
     */
    private boolean cancelDownloadOnDismiss = true;

    public ThunderPlayerLoadingPopup(Context context, DownloadTask2 task) {
        super(context);
        this.task = task;
    }

    private void showErrorPopup() {
        XPopup.Builder popupBuilder = new XPopup.Builder(getContext());
        popupBuilder.enableDrag(true);
        popupBuilder.moveUpToKeyboard(Boolean.FALSE);

        BasePopupView thunderPlayerErrorPopup = new ThunderPlayerErrorPopup(getContext());
        popupBuilder.asCustom(thunderPlayerErrorPopup);
        thunderPlayerErrorPopup.show();
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        findViewById(2131296901).setBackground(XPopupUtils.createDrawable(Color.parseColor("#CF000000"), popupInfo.borderRadius));

        TextView taskNameText = findViewById(2131297140);
        progressText = findViewById(2131297131);

        // The first tick comes after 1 s, then one every second. A java.util.Timer cannot be
        // scheduled again once it has been cancelled, so this popup instance cannot restart
        // polling after it is dismissed.
        pollTimer.schedule(pollTask, 1000, 1000);
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();

        // The timer is cancelled here and again in onDestroy; Timer.cancel may be called more than
        // once.
        if(pollTimer != null)
            pollTimer.cancel();

        if(cancelDownloadOnDismiss)
            TaskManager.getInstance().removeTempTasks();
    }

    @Override
    public void onDestroy() {
        if(pollTimer != null)
            pollTimer.cancel();

        if(cancelDownloadOnDismiss)
            TaskManager.getInstance().removeTempTasks();

        super.onDestroy();
    }
}
