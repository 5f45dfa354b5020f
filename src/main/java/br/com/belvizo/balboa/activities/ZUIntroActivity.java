package br.com.belvizo.balboa.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.belvizo.balboa.R;

/**
 * Plays the intro video once per run and returns to the home screen.
 */
public class ZUIntroActivity extends AppCompatActivity {

    /**
     * Static, so it lasts for the whole process. Once it is set, the intro is not started again
     * until the process restarts.
     */
    public static boolean hasPlayedIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zu_activity_intro);

        VideoView videoView = (VideoView) findViewById(R.id.zu_intro_video);
        // The video is the raw resource intro, reached through an android.resource URI of this
        // package.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finishIntro();
            }
        });
        // A video the device can't play must not hold the app at the intro.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                finishIntro();
                // Returning true keeps VideoView from showing its error dialog.
                return true;
            }
        });
        videoView.start();
    }

    private void finishIntro() {
        // Set on both completion and error, so a recreated home screen does not start the intro
        // again.
        hasPlayedIntro = true;
        finish();
    }
}
