/*
 * Keeps one shared player that owns the current screen's VideoView and plays whatever product the
 * playlist manager points at. startVideo either loads a new source, when no position is saved, or
 * seeks back to the saved one. It then refreshes the controller buttons and the details panel.
 * nextVideo and prevVideo move the playlist and clear the position first. onPause records the
 * position that the next startVideo resumes from, and onDestroy clears the position and the view.
 * A completion listener decides whether to finish the screen, show an interstitial or advance.
 */
package br.com.belvizo.balboa.addons.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUAnalytics;
import br.com.belvizo.balboa.support.ZUUIHelper;

import java.io.IOException;

public class ZUVideoPlayerHelper {

    private static ZUVideoPlayerHelper instance;
    /**
     * Bound by onCreate to the current activity's view and set to null by onDestroy; pauseVideo
     * and playVideo catch the exception when it is absent.
     */
    public VideoView videoView;
    /**
     * A position of 0 doubles as "nothing saved", so a pause at exactly 0 ms makes the next start
     * reload the source.
     */
    public static final int INVALID_IDENTIFIER = 0;
    /**
     * Milliseconds recorded by onPause; INVALID_IDENTIFIER means the source is loaded from
     * scratch.
     */
    private int currentPosition;

    private ZUVideoPlayerHelper() {
    }

    public static ZUVideoPlayerHelper getInstance() {
        // Created on the first call; the static field is not cleared anywhere in this class.
        if (instance == null) {
            instance = new ZUVideoPlayerHelper();
        }
        return instance;
    }

    public void pauseVideo() {
        try {
            videoView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playVideo() {
        try {
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLayoutChanges(ZUVideoActivity context) {
        // Hide and show the buttons accordingly
        if (ZUVideoActivity.isShuffling) {
            context.controllerFragment.firstVideoLayout();
        } else if (ZUPlaylistManager.getInstance().isSingleProduct()) {
            context.detailsFragment.singleVideoLayout();
            context.controllerFragment.singleVideoLayout();
        } else if (ZUPlaylistManager.getInstance().isLast()) {
            context.controllerFragment.lastVideoLayout();
        } else if (ZUPlaylistManager.getInstance().isFirst()) {
            context.controllerFragment.firstVideoLayout();
        } else {
            context.controllerFragment.middleVideoLayout();
        }
    }

    private void setVideoSource(Context context, ZUProduct product) throws IOException {
        if (product.isEmbedded()) {
            // Set the source of the video
            Uri video = Uri.parse(String.format("android.resource://%s/raw/%s_video",
                    context.getPackageName(), product.getBundle()));
            // A failure is handed on, so startVideo reports it
            videoView.setVideoURI(video);
        } else {
            // Set the source of the video
            videoView.setVideoPath(product.getVideoPath());
        }
    }

    public void nextVideo(ZUVideoActivity context) {
        ZUPlaylistManager.getInstance().setNext();
        currentPosition = INVALID_IDENTIFIER;
        startVideo(context);
    }

    public void prevVideo(ZUVideoActivity context) {
        ZUPlaylistManager.getInstance().setPrev();
        currentPosition = INVALID_IDENTIFIER;
        startVideo(context);
    }

    public boolean startVideo(final ZUVideoActivity videoActivity) {
        ZUProduct product = ZUPlaylistManager.getInstance().getProduct();
        ZUAnalytics.logVideoStartedWithZUVideoAsset(product);
        try {
            // A saved position means the earlier source is still set on the view, so only a seek
            // is needed.
            if (currentPosition == INVALID_IDENTIFIER) {
                setVideoSource(videoActivity, product);
                videoView.setOnCompletionListener(onCompleteVideo(videoActivity));

                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Just start the video if it has NOT been paused, paused videos
                        // should have the same current position as they had before the pause
                        if (currentPosition == INVALID_IDENTIFIER) {
                            videoView.start();
                        }
                        else {
                            // Reached only when onPause saved a position before preparation
                            // finished; the position is cleared, and the video stays paused with
                            // the play button shown.
                            currentPosition = INVALID_IDENTIFIER;
                            videoView.pause();
                            videoActivity.controllerFragment.setPlayButton();
                        }
                        // Removes itself so that later prepares on this view do not rerun this
                        // logic.
                        videoView.setOnPreparedListener(null);
                    }
                });
            } else {
                videoView.seekTo(currentPosition);
            }
            // Change all buttons appearance just in case of the first or last video
            setLayoutChanges(videoActivity);

            // Change the UI accordingly
            videoActivity.detailsFragment.updateProductDetails(videoActivity, product);

            return true;
        } catch (Exception e) {
            // Any failure here, including one raised while setting the source, shows a toast and
            // returns false.
            ZUUIHelper.showToast(videoActivity.getString(R.string.video_fail));
            e.printStackTrace();
            return false;
        }
    }

    private MediaPlayer.OnCompletionListener onCompleteVideo(final ZUVideoActivity context) {
        return new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    ZUAnalytics.logVideoEndedWithZUVideoAsset(ZUPlaylistManager.getInstance().getProduct());
                    // The screen finishes only at the end of the last video with looping and
                    // shuffling both off; otherwise an interstitial plays if allowed, or the next
                    // video starts.
                    if (!ZUVideoActivity.isLooping && !ZUVideoActivity.isShuffling && ZUPlaylistManager.getInstance().isLast()) {
                        context.finish();
                    }
                    else if (context.canShowAd() && context.showInterstialBetweenVideos) {
                        context.showInterstialBetweenVideos(true);
                    } else {
                        nextVideo(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void onCreate(ZUVideoActivity context) {
        videoView = (VideoView) context.findViewById(R.id.video_view);
    }

    public void onWindowFocusChanged(ZUVideoActivity context, boolean hasFocus) {
        if (!hasFocus) {
            pauseVideo();
            context.controllerFragment.setPlayButton();
        }
    }

    public void onPause() {
        try {
            // Pause the video and remember the position it was playing at
            if (videoView.isPlaying()) {
                pauseVideo();
            }
            // Recorded even when the video was already paused, so the next startVideo seeks back
            // here instead of reloading.
            currentPosition = videoView.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        // Clears the saved position so the next session reloads its source, and lets the
        // finished activity's VideoView go.
        currentPosition = INVALID_IDENTIFIER;
        videoView = null;
    }
}
