// Stand-in for DKPlayer's ExoPlayer factory (xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory; its
// player-exo module would bring ExoPlayer 2.18.1 and its AARs): it hands playback on to Android's
// MediaPlayer through DKPlayer's AndroidMediaPlayerFactory.
package xyz.doikki.videoplayer.exo;

import android.content.Context;

import xyz.doikki.videoplayer.player.AndroidMediaPlayer;
import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;
import xyz.doikki.videoplayer.player.PlayerFactory;

public class ExoMediaPlayerFactory extends PlayerFactory<AndroidMediaPlayer> {

    public static ExoMediaPlayerFactory create() {
        return new ExoMediaPlayerFactory();
    }

    @Override
    public AndroidMediaPlayer createPlayer(Context context) {
        return AndroidMediaPlayerFactory.create().createPlayer(context);
    }
}
