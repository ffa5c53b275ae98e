// Stand-in for the SecondsView component of the DKPlayer build the app used (not in the served
// dkplayer-ui 3.3.7). Only its construction and addition to the controller are known, so it is a
// plain, empty control component that lets the players run.
package xyz.doikki.videocontroller.component;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

public class SecondsView extends FrameLayout implements IControlComponent {

    public SecondsView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
