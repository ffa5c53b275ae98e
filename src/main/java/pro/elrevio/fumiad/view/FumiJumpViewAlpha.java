/*
 * Same skip countdown as FumiJumpView, with all behavior inherited; only the inflated layout
 * differs.
 */
package pro.elrevio.fumiad.view;

import android.content.Context;
import android.util.AttributeSet;

import pro.elrevio.fumiad.R;

public class FumiJumpViewAlpha extends FumiJumpView {
	public FumiJumpViewAlpha(Context context) {
		super(context);
	}

	public FumiJumpViewAlpha(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Called from the base constructor before this class's own setup.
	 */
	@Override
	public int getLayout() {
		return R.layout.fumi_view_jump_alpha;
	}
}
