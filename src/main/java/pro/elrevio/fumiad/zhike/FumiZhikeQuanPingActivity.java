/*
 * Runs a full-screen ad from a ZhikeAdBean passed as the KEY_bean parcelable extra. It uses a
 * video SurfaceView, a WebView, a time label, and skip and close buttons sized in dp from
 * AdSdk.config. Click and surface handling go to JumpClickListener, CloseClickListener,
 * SurfaceClickListener and SurfaceCallback, each given this activity. mediaPlayer, currentAd and
 * playedSeconds are static, so every instance shares them. The player is paused in onPause,
 * restarted in onResume, and released in onDestroy along with timer.
 */
package pro.elrevio.fumiad.zhike;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import sdk.core.config.AdSdk;
import sdk.core.config.ZhikeAd;
import sdk.core.support.CloseClickListener;
import sdk.core.support.DisplayUtil;
import sdk.core.support.JumpClickListener;
import sdk.core.support.SurfaceCallback;
import sdk.core.support.SurfaceClickListener;

import java.util.Timer;

import pro.elrevio.fumiad.R;
import pro.elrevio.fumiadrelease.ZhikeAdBean;

public class FumiZhikeQuanPingActivity extends AppCompatActivity {

	public ZhikeAdBean adBean;
	public String url;
	public SurfaceView surfaceView;
	public WebView webView;
	public TextView timeText;
	public View jumpButton;
	public RelativeLayout jumpLayout;
	public RelativeLayout adLayout;
	public RelativeLayout webLayout;
	public View closeButton;

	public Handler handler = new Handler();
	public Timer timer;
	public int counter = 0;
	/**
	 * Starts true; changed through setSurfaceReady.
	 */
	public boolean isSurfaceReady = true;
	/**
	 * Static, so one player outlives a single activity instance until onDestroy releases it.
	 */
	public static MediaPlayer mediaPlayer;
	public static ZhikeAd currentAd;
	public static int playedSeconds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fumi_activity_zhike_quan_ping);
		Intent intent = getIntent();
		// Must be present, since its url is read on the next line.
		adBean = intent.getParcelableExtra("KEY_bean");
		url = adBean.url;
		surfaceView = findViewById(R.id.surfaceView);
		webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		timeText = findViewById(R.id.tv_time);
		jumpLayout = findViewById(R.id.rl_jump);
		adLayout = findViewById(R.id.rl_ad);
		webLayout = findViewById(R.id.rl_web);
		closeButton = findViewById(R.id.v_jump_x);
		jumpButton = findViewById(R.id.v_jump);
		// Config values are in dp; the close button below is square, using one size for both
		// sides.
		jumpButton.getLayoutParams().width = DisplayUtil.dpToPx(this, AdSdk.config.getJumpWidth());
		jumpButton.getLayoutParams().height = DisplayUtil.dpToPx(this, AdSdk.config.getJumpHeight());
		jumpButton.setOnClickListener(new JumpClickListener(FumiZhikeQuanPingActivity.this));
		closeButton.getLayoutParams().width = DisplayUtil.dpToPx(this, AdSdk.config.getCloseSize());
		closeButton.getLayoutParams().height = DisplayUtil.dpToPx(this, AdSdk.config.getCloseSize());
		closeButton.setOnClickListener(new CloseClickListener(FumiZhikeQuanPingActivity.this));
		surfaceView.setOnClickListener(new SurfaceClickListener(FumiZhikeQuanPingActivity.this));

		SurfaceHolder surfaceViewHolder = surfaceView.getHolder();
		// SurfaceCallback receives surface lifecycle events for this activity.
		surfaceViewHolder.addCallback(new SurfaceCallback(FumiZhikeQuanPingActivity.this));
	}

	/**
	 * Writes the flag and returns the same value, so a caller can set it inside an expression.
	 */
	public static boolean setSurfaceReady(FumiZhikeQuanPingActivity activity, boolean surfaceReady) {
		activity.isSurfaceReady = surfaceReady;
		return surfaceReady;
	}

	/**
	 * Left empty so the back key does nothing while the ad is showing.
	 */
	@Override
	public void onBackPressed() {
		// block
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mediaPlayer != null) {
			// Released and nulled, because the static field would otherwise keep a released player
			// for the next instance.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			// Resumes playback where onPause stopped it.
			mediaPlayer.start();
		}
	}
}
