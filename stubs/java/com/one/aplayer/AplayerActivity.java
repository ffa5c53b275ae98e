// Stand-in for the APlayer player screen (com.one.aplayer, not served): plays the URL full screen
// through Android's VideoView (MediaPlayer), titled with the name.
package com.one.aplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.VideoView;

public class AplayerActivity extends Activity {
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_URL = "url";

    /** The handler receives nothing from this stand-in. */
    public static void start(Context context, String name, String url, String extra, Handler handler) {
        Intent intent = new Intent(context, AplayerActivity.class)
                .putExtra(EXTRA_NAME, name).putExtra(EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_NAME));
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_URL)));
        videoView.start();
    }
}
