/*
 * Centered dialog offered after a URL has been parsed, with three choices: play while downloading,
 * add to the download queue, or close. Play starts a download into AppConfig.downloadDir under the
 * title, shows a loader the user cannot dismiss and polls once per second for the file at
 * cachePath; when the file appears, the full-screen player opens on the local URL from
 * XLTaskHelper. Dismissing the popup and a PlayerClosedEvent arriving through EventBus both run
 * cancelTask, which stops the timer, stops the task and deletes the temporary files. The popup
 * registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.jalronia.download.offline.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;

import com.jalronia.download.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.jalronia.download.api.TaskCreator;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.event.PlayerClosedEvent;
import com.jalronia.download.task.TaskLauncher;
import com.jalronia.download.ui.v1.activity.FullScreenPlayerActivity;
import com.jalronia.download.util.ToastUtils;
import com.xunlei.downloadlib.XLTaskHelper;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParseSucceedPopup extends CenterPopupView {

    private String tag = ParseSucceedPopup.class.getSimpleName();
    private String title;
    private String url;
    /**
     * Set in onCreate; used by both the playback poll and the temporary-file cleanup.
     */
    private String cachePath;
    private String cookie;
    /**
     * Id of the task started by play; it stays 0 until play creates one.
     */
    private long taskId;
    private CountDownTimer countDownTimer;

    public ParseSucceedPopup(Context context, String title, String url, String cookie) {
        super(context);
        this.title = title;
        this.url = url;
        this.cookie = cookie;
    }

    private void deleteTempFiles() {
        // Each existing file is deleted on its own new thread, so the caller returns without
        // waiting; any error, such as a null cachePath, is only printed.
        try {
            File tempVideo = new File(cachePath);
            File tempDx = new File("." + cachePath + ".js");
            // 删除临时视频
            if (tempVideo.exists()) {
                new Thread(() -> deleteFile(tempVideo)).start();
            }
            // 删除临时文件
            if (tempDx.exists()) {
                new Thread(() -> deleteJsFile(tempDx)).start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void deleteFile(File file) {
        file.delete();
    }

    private void deleteJsFile(File file) {
        file.delete();
    }

    private void onPlayClick(View view) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("cookie", cookie);
        taskId = TaskLauncher.addDownloadTask(this.url, this.cookie, AppConfig.downloadDir, this.title);
        // Ids under 1000 count as a failed task; for example an id of 5 shows the toast, and no
        // loader or timer starts.
        if (taskId < 1000) {
            ToastUtils.showMessage("在线播放失败：任务创建失败");
            return;
        }

        // 创建一个loading view
        XPopup.Builder builder = new XPopup.Builder(getContext());
        // The loader cannot be closed by back or outside taps, so only the timer, on success or on
        // timeout, removes it.
        builder.dismissOnBackPressed(false);
        builder.dismissOnTouchOutside(false);
        final BasePopupView loadingPopup = builder.asLoading("正在加载视频中...");
        // 显示加载dialog
        loadingPopup.show();

        // 视频加载超时时间30秒
        countDownTimer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    File file = new File(cachePath);
                    if (file.exists()) {
                        if (loadingPopup.isShow()) {
                            loadingPopup.dismiss();
                        }
                        // The timer is cancelled before the player opens, so later ticks cannot
                        // open it a second time.
                        cancel();

                        // 开始播放
                        HashMap<String,String> mMapHeadData = new HashMap<>();
                        // The header map is empty, so the cookie is not passed to the player; it
                        // only reaches the download task.
                        FullScreenPlayerActivity.startWithHeaders(getContext(), title, XLTaskHelper.instance().getLoclUrl(cachePath), mMapHeadData);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                if (loadingPopup.isShow()) {
                    loadingPopup.dismiss();
                }
                cancel();
                ToastUtils.showMessage("在线播放失败：任务下载超时");
            }
        };
        countDownTimer.start();
    }

    private void onDownloadClick(View view) {
        // Queues the download with the cookie, then closes; closing runs cancelTask through
        // onDismiss.
        TaskCreator.addFileTaskWithPath(getContext(), this.url, this.title, this.cookie);
        dismiss();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void cancelTask() {
        // The timer is stopped first, so no tick can open the player while the task is being torn
        // down.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        XLTaskHelper.instance().stopTask(taskId);
        // 删除临时文件
        deleteTempFiles();
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // Registered here so the popup gets PlayerClosedEvent while it exists; paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

        findViewById(R.id.iv_parse_ui_bg).setBackground(XPopupUtils.createDrawable(Color.WHITE, 25));
        // Plain string joining, so a downloadDir of "/d/" and a title of "a.mp4" give "/d/a.mp4";
        // downloadDir needs its trailing separator.
        cachePath = AppConfig.downloadDir + this.title;
        // Removes files left over from an earlier attempt with the same title, so the playback
        // poll does not find a stale file.
        deleteTempFiles();
        findViewById(R.id.btn_play).setOnClickListener(view -> onPlayClick(view));
        findViewById(R.id.btn_parse).setOnClickListener(view -> onDownloadClick(view));
        findViewById(R.id.iv_parse_close).setOnClickListener(view -> onCancelClick(view));
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // 取消正在执行的任务
        cancelTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread; when the player closes, the download is stopped and its temporary
     * files are removed even though the popup may still be open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFullScreenPlayerFinishEvent(PlayerClosedEvent event) {
        cancelTask();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_parse_succeed;
    }
}
