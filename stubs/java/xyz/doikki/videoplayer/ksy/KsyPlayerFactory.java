// Stand-in for the KSYPlayer factory of DKPlayer (package ksy, not served): it hands playback
// on to Android's MediaPlayer through DKPlayer's AndroidMediaPlayerFactory.
package xyz.doikki.videoplayer.ksy;

import android.content.Context;

import xyz.doikki.videoplayer.player.AndroidMediaPlayer;
import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;
import xyz.doikki.videoplayer.player.PlayerFactory;

public class KsyPlayerFactory extends PlayerFactory<AndroidMediaPlayer> {

    public static KsyPlayerFactory create() {
        return new KsyPlayerFactory();
    }

    @Override
    public AndroidMediaPlayer createPlayer(Context context) {
        return AndroidMediaPlayerFactory.create().createPlayer(context);
    }
}
