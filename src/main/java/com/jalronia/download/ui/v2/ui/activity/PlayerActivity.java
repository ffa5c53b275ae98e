/*
 * Plays one ResourceInfo in a video view with a stack of controller components, and shows the
 * item's details with tap-to-copy fields. start stores the item in the static task field and
 * launches the screen. onCreate then reads that field through initViews, which fills the text
 * views and calls initPlayer. If playback fails, an error component offers VIP users a switch to
 * another player core, after which the screen closes so the next open uses it. The lifecycle
 * methods pause, resume and release the player, and a confirm dialog hands the item's uuid to
 * CastScreenActivity.
 */
package com.jalronia.download.ui.v2.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videocontroller.component.SecondsView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videocontroller.component.VodControlView;
import xyz.doikki.videoplayer.player.VideoView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.jalronia.download.R;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.bean.ResourceInfo;
import com.jalronia.download.task.TaskManager;
import com.jalronia.download.ui.v1.activity.CastScreenActivity;
import com.jalronia.download.util.ClipboardUtils;
import com.jalronia.download.util.PlayerManager;
import com.jalronia.download.util.StatusBarUtil;
import com.jalronia.download.util.ToastUtils;

/**
 * T lets a subclass declare a more specific VideoView type, and findViewById in initPlayer is
 * inferred to it.
 */
public class PlayerActivity<T extends VideoView> extends BaseActivity {

    private static String tag = PlayerActivity.class.getSimpleName();
    protected T videoView;
    private StandardVideoController videoController;
    /**
     * The field is static so that start can pass the item to the new instance without an Intent
     * extra. It holds the last item given to start and is read again by onDestroy and the cast
     * dialog.
     */
    private static ResourceInfo task;
    /**
     * Holds the cast confirm dialog. The popup callback reads this field, so it has to be assigned
     * before show() is called.
     */
    private ConfirmPopupView switchDialog;
    private ViewGroup localInfoTop;
    private ViewGroup localInfoMiddle;
    private View hashDivider;
    private View pathContainer;
    private TextView titleText;
    private TextView hashText;
    private TextView sizeText;
    private TextView sourceText;
    private TextView targetText;

    private void initPlayer() {
        videoView = findViewById(R.id.videoView);
        // The item's uuid is used as the play URL, with no headers.
        videoView.setUrl(task.getUuid(), null);
        videoController = new StandardVideoController(this);
        CompleteView completeView = new CompleteView(this);
        // Tapping the complete view's button closes the screen only in full screen; otherwise the
        // tap does nothing.
        completeView.findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isFullScreen()) {
                    finish();
                }
            }
        });
        videoController.addControlComponent(completeView);
        PrepareView prepareView = new PrepareView(this);
        videoController.addControlComponent(prepareView);
        SecondsView secondsView = new SecondsView(this);
        videoController.addControlComponent(secondsView);
        ErrorView errorView = new ErrorView(this);
        // Both views are made visible here so that a failed play offers a way back and a core
        // switch.
        errorView.findViewById(R.id.leftIcon).setVisibility(View.VISIBLE);
        TextView switchDecode = errorView.findViewById(R.id.switchDecode);
        switchDecode.setVisibility(View.VISIBLE);
        switchDecode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vip验证
                if (!UserSession.hasVipInfo()) {
                    // Non-VIP users get a toast and the chooser never opens.
                    ToastUtils.showMessage("只允许会员用户切换播放器内核！");
                    return;
                }
                PlayerManager.showPlayerChooser(PlayerActivity.this, new PlayerManager.PlayerChooseListener() {
                    @Override
                    public void onPlayerChosen(String playerName) {
                        showToast("切换" + playerName + "成功,请重新打开视频");
                        // The screen finishes because initPlayer reads
                        // PlayerManager.getPlayerFactory() only when playback starts, so the new
                        // core takes effect when the video is reopened.
                        finish();
                    }

                    @Override
                    public void onPlayerChooseFailed() {
                        showToast("切换播放内核失败");
                    }
                });
            }
        });
        videoController.addControlComponent(errorView);
        TitleView titleView = new TitleView(this);
        titleView.setTitle(task.getTitle());
        // The cast button asks for confirmation before switching to the casting screen.
        titleView.findViewById(R.id.cast).setOnClickListener(view -> onCastClicked(view));
        videoController.addControlComponent(titleView);
        VodControlView vodControlView = new VodControlView(this);
        videoController.addControlComponent(vodControlView);
        GestureView gestureControlView = new GestureView(this);
        videoController.addControlComponent(gestureControlView);
        // The controller is attached after all components are added. The factory is set just
        // before start() so that playback uses the core currently chosen in PlayerManager.
        videoView.setVideoController(videoController);
        videoView.setScreenScaleType(1);
        videoView.setPlayerFactory(PlayerManager.getPlayerFactory());
        videoView.start();
    }

    private void initViews() {
        localInfoTop = findViewById(R.id.localInfoTop);
        localInfoMiddle = findViewById(R.id.localInfoMiddle);
        hashDivider = findViewById(R.id.hashDivider);
        pathContainer = findViewById(R.id.pathContainer);
        titleText = findViewById(R.id.title);
        hashText = findViewById(R.id.hash);
        sizeText = findViewById(R.id.size);
        sourceText = findViewById(R.id.source);
        targetText = findViewById(R.id.target);
        // initPlayer is inside this try as well. Any exception in this block is printed, a toast
        // is shown and the screen finishes, with videoView possibly null.
        try {
            titleText.setText(task.getTitle());
            String hash = task.getReferer();
            if (hash != null && (hash.startsWith("http://") || hash.startsWith("https://"))) {
                localInfoTop.setVisibility(View.GONE);
                localInfoMiddle.setVisibility(View.GONE);
                hashDivider.setVisibility(View.GONE);
                pathContainer.setVisibility(View.GONE);
            }
            // The labels follow the code as written: the hash line shows getReferer(), target
            // shows getPassword(), size shows getToken() and source shows getCookie().
            hashText.setText("任务Hash：" + task.getReferer());
            targetText.setText(task.getPassword());
            sizeText.setText("任务大小：" + task.getToken());
            sourceText.setText(task.getCookie());
            initPlayer();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showMessage("播放失败");
            finish();
        }
    }

    private void onCastClicked(View view) {
        showCastDialog();
    }

    private void onSourceCopyClicked(View view) {
        // Copies only when the field has text, so an empty field produces no toast.
        if (!TextUtils.isEmpty(sourceText.getText())) {
            ClipboardUtils.copyText(this, sourceText.getText().toString());
            ToastUtils.showMessage("复制成功");
        }
    }

    private void onTargetCopyClicked(View view) {
        if (!TextUtils.isEmpty(targetText.getText())) {
            ClipboardUtils.copyText(this, targetText.getText().toString());
            ToastUtils.showMessage("复制成功");
        }
    }

    private void initCopyListeners() {
        sourceText.setOnClickListener(view -> onSourceCopyClicked(view));
        targetText.setOnClickListener(view -> onTargetCopyClicked(view));
    }

    private void showCastDialog() {
        // The field is cleared here, and beforeShow below reads it only when show() runs, after
        // asConfirm has assigned it.
        switchDialog = null;
        XPopup.Builder builder = new XPopup.Builder(this);
        builder.maxHeight(com.blankj.utilcode.util.SizeUtils.dp2px(400));
        builder.maxWidth(com.blankj.utilcode.util.SizeUtils.dp2px(250));
        builder.setPopupCallback(new com.lxj.xpopup.interfaces.XPopupCallback() {
            @Override
            public void beforeShow(BasePopupView popupView) {
                // Runs at show time, once switchDialog is set. It makes the content text black and
                // the confirm button purple.
                switchDialog.getContentTextView().setTextColor(Color.BLACK);
                switchDialog.getConfirmTextView().setTextColor(getResources().getColor(R.color.purple_500));
            }

            @Override
            public void onCreated(BasePopupView popupView) {

            }

            @Override
            public void onDismiss(BasePopupView popupView) {

            }

            @Override
            public void onShow(BasePopupView popupView) {

            }

            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                // Returning false leaves the back press to the popup's own handling.
                return false;
            }
        });
        switchDialog = builder.asConfirm("提示", "确定切换到投屏界面?", "取消", "确定", new com.lxj.xpopup.interfaces.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Passes the same uuid that the player used as its URL.
                CastScreenActivity.launch(PlayerActivity.this, task.getUuid());
            }
        }, null, false);
        switchDialog.show();
    }

    public static void start(Context context, ResourceInfo task) {
        // A null item gives a toast and returns without launching, so the static task keeps its
        // previous value.
        if (task == null) {
            ToastUtils.showMessage("播放失败");
            return;
        }
        PlayerActivity.task = task;
        Intent player = new Intent(context, PlayerActivity.class);
        context.startActivity(player);
    }

    @Override
    public void onBackPressed() {
        // When onBackPressed() returns true the press is consumed and the activity stays open. Without a
        // controller, back always finishes.
        if (videoController != null) {
            if (!videoController.onBackPressed()) {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magic_activity_player);
        StatusBarUtil.setColor(this, Color.BLACK, 0);
        StatusBarUtil.setTransparent(this);
        // initViews also starts playback. initCopyListeners still runs after it even when
        // initViews has called finish() because of an error.
        initViews();
        initCopyListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // videoView stays null when the try in initViews fails before initPlayer assigns it, which
        // is why it is checked here and in onPause and onResume.
        if (videoView != null) {
            videoView.release();
        }
        // For THUNDER items, TaskManager's temporary tasks are removed when this screen is
        // destroyed.
        if (task != null && task.getEngine() == ResourceInfo.EngineType.THUNDER) {
            TaskManager.getInstance().removeTempTasks();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }

}
