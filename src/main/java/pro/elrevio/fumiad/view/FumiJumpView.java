/*
 * Shows a skip control that counts down and then closes an ad view. The control is the view
 * inflated from getLayout, which subclasses can override. show sizes the tap target and starts a
 * Timer that decrements countdown once a second, after a one-second delay, and posts each tick to
 * handler. On that thread the label is refreshed, and at zero the timer is cancelled and the
 * listener's onClose runs. Tapping the button also calls onClose and stops the timer.
 */
package pro.elrevio.fumiad.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sdk.core.support.DisplayUtil;

import java.util.Timer;
import java.util.TimerTask;

import pro.elrevio.fumiad.R;

/**
 * 跳过view
 */
public class FumiJumpView extends RelativeLayout {

	public TextView skipText;
	public View jumpButton;
	public CloseListener closeListener;
	public Timer timer;
	/**
	 * Seconds left. Starting from 5, ticks at 1 s through 5 s show "跳过 4" down to "跳过 0", and the
	 * close fires at the 5 s tick.
	 */
	public int countdown = 5;
	/**
	 * Bound to the looper of the thread that constructs the view, so the posted label updates run
	 * there.
	 */
	public Handler handler = new Handler();

	public FumiJumpView(Context context) {
		super(context);
		initViews();
	}

	public FumiJumpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Runs inside the superclass constructor, so an overriding getLayout must not rely on subclass
	 * fields.
	 */
	public final void initViews() {
		inflate(getContext(), getLayout(), this);
		skipText = findViewById(R.id.tv_jump);
		LinearLayout layout = findViewById(R.id.ll_jump);
		jumpButton = findViewById(R.id.v_jump);
	}

	public void show(int jumpX, int jumpY, CloseListener closeListener) {
		timer = new Timer();
		this.closeListener = closeListener;
		// jumpX and jumpY are in dp and are converted to pixels for the button size.
		jumpButton.getLayoutParams().width = DisplayUtil.dpToPx(getContext(), jumpX);
		jumpButton.getLayoutParams().height = DisplayUtil.dpToPx(getContext(), jumpY);
		jumpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FumiJumpView.this.closeListener.onClose();
				// The timer may already be cancelled and cleared by the countdown reaching zero,
				// hence the null check.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		});
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				countdown--;
				// TimerTask runs on the Timer's own thread, so the TextView update is handed to
				// handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						skipText.setText("跳过 " + countdown);
						if (countdown == 0) {
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							FumiJumpView.this.closeListener.onClose();
						}
					}
				});
			}
		}, 1000, 1000);
	}

	public int getLayout() {
		return R.layout.fumi_view_jump;
	}

	public interface CloseListener {
		void onClose();
	}
}
