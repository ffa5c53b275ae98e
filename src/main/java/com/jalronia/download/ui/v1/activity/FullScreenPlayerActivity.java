/*
 * Plays one video URL full screen, with an optional map of request headers, and closes itself when
 * the user backs out, taps replay at the end, or picks a new player core. The static start methods
 * pack title, url and header into the intent. onCreate reads them back, builds a
 * StandardVideoController from completion, prepare, seconds, error, title, seek-bar and gesture
 * components, attaches it to the VideoView and starts playback. onPause, onResume and onDestroy
 * forward to the same VideoView, and onDestroy posts a PlayerClosedEvent after releasing it. The
 * title view's cast button opens a confirmation popup that hands the same URL to
 * CastScreenActivity.
 */
package com.jalronia.download.ui.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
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
import com.jalronia.download.event.PlayerClosedEvent;
import com.jalronia.download.util.PlayerManager;
import com.jalronia.download.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * onCreate always creates a plain VideoView and casts it to T, so videoView behaves as a VideoView
 * whatever T is.
 */
public class FullScreenPlayerActivity<T extends VideoView> extends BaseActivity {

    protected T videoView;

    /**
     * Assigned in showCastConfirmPopup; the popup's beforeShow callback reads it to recolour the
     * dialog text.
     */
    private ConfirmPopupView confirmPopup;

    /**
     * Built in onCreate; onBackPressed asks it first whether a back press is consumed.
     */
    private StandardVideoController videoController;

    /**
     * Opens the player without headers, so onCreate substitutes an empty map. The title shows in
     * the title bar, and url is both what gets played and what is sent to the cast screen.
     */
    public static void start(Context context, String title, String url) {
        Intent i = new Intent(context, FullScreenPlayerActivity.class);
        i.putExtra("title", title);
        i.putExtra("url", url);
        String titleLog = "player title " + title;
        String urlLog = "player url " + url;
        context.startActivity(i);
    }

    /**
     * Like start, but also stores header as a Serializable extra, which onCreate passes to setUrl
     * together with the url.
     */
    public static void startWithHeaders(Context context, String title, String url, HashMap header) {
        Intent i = new Intent(context, FullScreenPlayerActivity.class);
        i.putExtra("title", title);
        i.putExtra("url", url);
        i.putExtra("header", header);
        String titleLog = "player title " + title;
        String urlLog = "player url " + url;
        String headerLog = "player header " + header;
        context.startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity only when videoController.onBackPressed() returns false. Otherwise the
        // press is consumed and the player stays open.
        if (!videoController.onBackPressed()) {
            finish();
        }
    }

    /**
     * Lets the window draw into the display cutout on the short edges, so full-screen video can
     * use that area. The SDK check is needed because layoutInDisplayCutoutMode exists only from
     * API 28 (P).
     */
    private void enableCutoutMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast to T is unchecked; the object is always a plain VideoView.
        videoView = (T) new VideoView(this);
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.P) {
            enableCutoutMode();
        }

        // Full-screen mode is entered before the URL and controller are set; playback itself waits
        // for start() at the end of onCreate.
        videoView.startFullScreen();
        // A missing "header" extra becomes an empty map, so setUrl() always gets a non-null map.
        HashMap header = (HashMap) getIntent().getSerializableExtra("header");
        if (header == null) {
            header = new HashMap();
        }
        videoView.setUrl(getIntent().getStringExtra("url"), header);
        videoController = new StandardVideoController(this);

        CompleteView completeView = new CompleteView(this);

        // The replay text closes the player when videoView.isFullScreen() is true, instead of replaying.
        completeView.findViewById(R.id.replay_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isFullScreen()) finish();
            }
        });
        videoController.addControlComponent(completeView);
        videoController.addControlComponent(new PrepareView(this));
        videoController.addControlComponent(new SecondsView(this));

        ErrorView errorView = new ErrorView(this);
        errorView.findViewById(R.id.back).setVisibility(View.VISIBLE);
        // The error view shows its back button and a switch-player text. Switching is allowed only
        // when UserSession.hasVipInfo() is true; otherwise a toast says only members may switch
        // the player core.
        TextView switchPlayerText = (TextView) errorView.findViewById(R.id.switch_player_text);
        switchPlayerText.setVisibility(View.VISIBLE);
        switchPlayerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.hasVipInfo()) {
                    ToastUtils.showMessage("只允许会员用户切换播放器内核！");
                    return;
                }
                PlayerManager.showPlayerChooser(FullScreenPlayerActivity.this,
                        new PlayerManager.PlayerChooseListener() {
                            @Override
                            public void onPlayerChosen(String playerTypeStr) {
                                // After a successful choice the toast asks the user to reopen the
                                // video and the player finishes. setPlayerFactory is read only in
                                // onCreate, so the running player keeps its current core.
                                showToast("切换" + playerTypeStr + "成功,请重新打开视频");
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
        titleView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView.setTitle(getIntent().getStringExtra("title"));
        titleView.findViewById(R.id.cast_btn).setOnClickListener(view -> onCastButtonClick(view));
        videoController.addControlComponent(titleView);


        VodControlView vodControlView = new VodControlView(this);
        //将右边的完全屏幕按钮去掉
        vodControlView.findViewById(R.id.fullscreen).setVisibility(View.GONE);
        // The cast assumes total_time sits inside a LinearLayout. Its right margin is set to 16dp,
        // converted to pixels by the player library.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vodControlView.findViewById(R.id.total_time).getLayoutParams();
        params.rightMargin = xyz.doikki.videoplayer.util.PlayerUtils.dp2px(this, 16.0F);
        videoController.addControlComponent(vodControlView);
        GestureView gestureView = new GestureView(this);
        videoController.addControlComponent(gestureView);
        // The controller, the 16:9 scale and the player factory from PlayerManager are all set
        // before start(), so playback begins with them in place.
        videoView.setVideoController(videoController);
        videoView.setScreenScaleType(VideoView.SCREEN_SCALE_16_9);
        videoView.setPlayerFactory(com.jalronia.download.util.PlayerManager.getPlayerFactory());
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null checks keep these lifecycle calls from failing on a videoView that onCreate
        // never assigned.
        if (videoView != null)
            videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null)
            videoView.resume();
    }



    @Override
    protected void onDestroy() {
        // The player is released before the PlayerClosedEvent is posted, so subscribers act on an
        // already freed player.
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
        EventBus.getDefault().post(new PlayerClosedEvent());
    }

    private void onCastButtonClick(View view) {
        showCastConfirmPopup();
    }

    /**
     * confirmPopup is reset, then reassigned from builder.asConfirm before show(). beforeShow
     * depends on that order, because it reads the field to colour the content text black and the
     * confirm text with colorPrimary.
     */
    private void showCastConfirmPopup() {
        confirmPopup = null;
        XPopup.Builder builder = new XPopup.Builder(this);
        // The popup is capped at 400dp high and 250dp wide.
        builder.maxHeight(SizeUtils.dp2px(400.0F));
        builder.maxWidth(SizeUtils.dp2px(250.0F));
        builder.setPopupCallback(new com.lxj.xpopup.interfaces.XPopupCallback() {
            @Override
            public void beforeShow(BasePopupView popupView) {
                confirmPopup.getContentTextView().setTextColor(Color.BLACK);
                confirmPopup.getConfirmTextView().setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            @Override
            public void onCreated(BasePopupView popupView) {

            }

            // Returning false leaves back-press handling inside the popup to XPopup's default.
            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                return false;
            }

            @Override
            public void onShow(BasePopupView popupView) {

            }

            @Override
            public void onDismiss(BasePopupView popupView) {

            }
        });
        confirmPopup = builder.asConfirm("提示", "确定切换到投屏界面?",
                "取消", "确定", new com.lxj.xpopup.interfaces.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming launches CastScreenActivity with the URL from this activity's
                        // intent. This activity is not finished, so it stays beneath the cast
                        // screen; the cancel listener is null.
                        CastScreenActivity.launch(FullScreenPlayerActivity.this, getIntent().getStringExtra("url"));
                    }
                }, null, false);
        confirmPopup.show();
    }
}
