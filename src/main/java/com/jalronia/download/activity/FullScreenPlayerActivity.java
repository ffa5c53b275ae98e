/*
 * Plays one video full screen, using the title and URL extras that start() puts into the intent.
 * onCreate builds the VideoView in code and assembles a StandardVideoController from completion,
 * prepare, seconds, error, title, on-demand control and gesture components. It then attaches the
 * controller, takes the player core from PlayerManager and starts playback; the lifecycle
 * callbacks pause, resume and release that same view. From the error view, members can switch the
 * player core, and a successful switch closes the screen. The title bar's cast button opens a
 * confirmation popup whose confirm action hands the same URL to CastScreenActivity.
 */
package com.jalronia.download.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videocontroller.component.SecondsView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videocontroller.component.VodControlView;
import xyz.doikki.videoplayer.player.VideoView;
import com.e4a.runtime.android.E4Aapplication;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.jalronia.download.R;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.util.PlayerManager;
import com.jalronia.download.util.ToastUtils;

import d.c.a.a.g_2;
import xyz.doikki.videoplayer.util.PlayerUtils;
import d.q.b.a;
import d.q.b.e.h_2;

public class FullScreenPlayerActivity<T extends VideoView> extends BaseActivity {
    public T videoView;
    public StandardVideoController videoController;
    public ConfirmPopupView confirmPopup;

    /**
     * Puts the two extras under the keys "title" and "url" that onCreate reads back: the title
     * goes to the TitleView, and the URL goes both to the player and to the cast screen.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, FullScreenPlayerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        String titleLog = "player title " + title;
        String urlLog = "player url " + url;
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The screen finishes only when the controller's onBackPressed() returns false. Otherwise the back
        // press is left to the controller.
        if (!videoController.onBackPressed()) {
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The player view is built in code with no layout inflated. enableCutoutMode runs before
        // startFullScreen, so the short-edge cutout setting is already on the window when full
        // screen begins.
        videoView = (T) new VideoView(this);
        enableCutoutMode();
        videoView.startFullScreen();
        // If the "url" extra is missing, getStringExtra returns null, and that null is what the
        // player is given.
        videoView.setUrl(getIntent().getStringExtra("url"));

        videoController = new StandardVideoController(this);

        CompleteView completeView = new CompleteView(this);
        View iv = completeView.findViewById(R.id.stop_fullscreen);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing happens only while the view is in full screen and the activity found
                // from this context is not already finishing, so a second tap after finish() does
                // nothing.
                if (videoView.isFullScreen()) {
                    Activity activity = PlayerUtils.scanForActivity(FullScreenPlayerActivity.this);
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        });
        videoController.addControlComponent(completeView);

        PrepareView prepareView = new PrepareView(this);
        videoController.addControlComponent(prepareView);

        SecondsView secondsView = new SecondsView(this);
        videoController.addControlComponent(secondsView);

        ErrorView errorView = new ErrorView(this);
        View backView = errorView.findViewById(R.id.back);
        backView.setVisibility(View.VISIBLE);
        TextView switchBtn = (TextView) errorView.findViewById(R.id.switch_player_btn);
        switchBtn.setVisibility(View.VISIBLE);
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-members get a toast and return here; PlayerManager is never called for them.
                if (!E4Aapplication.isMember()) {
                    ToastUtils.show("只允许会员用户切换播放器内核！");
                    return;
                }
                // On success the screen finishes, because the player factory is applied only once,
                // in onCreate, so the new core takes effect only when the video is opened again.
                // On failure only a message is shown.
                PlayerManager.switchPlayer(FullScreenPlayerActivity.this, new PlayerManager.SwitchListener() {
                    @Override
                    public void onFailure() {
                        showMessage("切换播放内核失败");
                    }

                    @Override
                    public void onSuccess(String playerName) {
                        showMessage("切换" + playerName + "成功,请重新打开视频");
                        FullScreenPlayerActivity.this.finish();
                    }
                });
            }
        });
        videoController.addControlComponent(errorView);

        TitleView titleView = new TitleView(this);
        // This back button finishes directly, without first asking videoController.onBackPressed()
        // as the system back path does.
        titleView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setTitle(getIntent().getStringExtra("title"));
        titleView.findViewById(R.id.cast_btn).setOnClickListener(v -> onCastClick(v));
        videoController.addControlComponent(titleView);

        VodControlView vodControlView = new VodControlView(this);
        //是否显示底部进度条。默认显示
        vodControlView.findViewById(R.id.bottom_progress).setVisibility(View.GONE);
        // The cast assumes the fullscreen button's parent is a LinearLayout; any other parent
        // would throw ClassCastException. The 16 dp right margin is converted to pixels for this
        // screen's density.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vodControlView.findViewById(R.id.fullscreen).getLayoutParams();
        layoutParams.rightMargin = PlayerUtils.dp2px(this, 16.0F);
        videoController.addControlComponent(vodControlView);

        GestureView gestureView = new GestureView(this);
        videoController.addControlComponent(gestureView);

        // The controller is attached only after every component has been added. The factory is set
        // before start() so that playback uses the core PlayerManager currently selects.
        videoView.setVideoController(videoController);
        videoView.setScreenScaleType(1);
        videoView.setPlayerFactory(PlayerManager.getPlayerFactory());
        videoView.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }

    public final void enableCutoutMode() {
        //9.0才能使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    private void onCastClick(View view) {
        showCastConfirm();
    }

    public final void showCastConfirm() {
        // The field is cleared first because the listener reads the confirmPopup field, not a
        // local. Its a() recolours the content text black and the confirm text with the primary
        // colour, so a() must only run after builder.i has assigned the field.
        confirmPopup = null;
        h_2 popupStateListener = new h_2() {
            @Override
            public void a(BasePopupView basePopupView) {
                confirmPopup.getContentTextView().setTextColor(Color.BLACK);
                confirmPopup.getConfirmTextView().setTextColor(getResources().getColor(R.color.userColorPrimary));
            }

            @Override
            public boolean b(BasePopupView basePopupView) {
                return false;
            }

            @Override
            public void c(BasePopupView basePopupView) {

            }

            @Override
            public void f(BasePopupView basePopupView) {

            }

            @Override
            public void h(BasePopupView basePopupView) {

            }
        };

        a.a_2 builder = new a.a_2(this);
        builder.v(g_2.b(400.0F));
        builder.w(g_2.b(250.0F));
        builder.A(popupStateListener);
        // builder.i receives the title, message, cancel and confirm labels and a confirm callback;
        // the returned popup is stored in confirmPopup before D() is called on it.
        confirmPopup = builder.i("提示", "确定切换到投屏界面?", "取消", "确定", new d.q.b.e.c_2() {
            @Override
            public void onConfirm() {
                // Confirm opens the cast screen with the URL from this activity's intent; the
                // player screen itself is not finished.
                CastScreenActivity.launch(FullScreenPlayerActivity.this, getIntent().getStringExtra("url"));
            }
        }, null, false);
        confirmPopup.D();
    }
}
