/*
 * Drives the player's bottom bar. Its buttons act on the shared ZUVideoPlayerHelper video view and
 * on ZUVideoActivity's static shuffle and loop flags, or call back into the hosting
 * ZUVideoActivity for previous, next and lock. A runnable on the main thread keeps the seek bar on
 * the video's position while the fragment is resumed, and stands aside while the user drags it.
 * The activity picks which navigation buttons show through the first, middle, last and single
 * layout methods, and sets the play/pause icon through setPlayButton and setPauseButton.
 */
package br.com.belvizo.balboa.addons.videoplayer.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUVideoPlayerHelper;

/**
 * Bottom bar of the player: previous, play/pause, next, the seek bar, shuffle, loop and lock.
 */
public class ZUVideoControllerFragment extends Fragment {

    /**
     * True while the seek bar is held, so neither the overlay timer nor the progress update moves
     * it.
     */
    public boolean isDragging;

    /**
     * Kept as fields because the layout methods and icon setters change them after onCreateView;
     * they are null until it runs.
     */
    private ImageButton mPlayButton, mPrevButton, mNextButton, mShuffleButton;
    private SeekBar mSeekBar;
    /**
     * Bound to the main looper, so the updater runs on the UI thread, where the seek bar may be
     * touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // Keeps the seek bar on the position of the video, twice a second
    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            VideoView videoView = ZUVideoPlayerHelper.getInstance().videoView;
            if (!isDragging && videoView != null) {
                // VideoView reports a negative duration before the video is prepared; clamping it
                // to 0 keeps the bar's maximum valid.
                mSeekBar.setMax(Math.max(videoView.getDuration(), 0));
                mSeekBar.setProgress(videoView.getCurrentPosition());
            }
            // Reposts itself every 500 ms whether or not it updated, so the loop only stops when
            // onPause removes it.
            mHandler.postDelayed(this, 500);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zu_fragment_video_controller, container, false);
        mPlayButton = (ImageButton) view.findViewById(R.id.vi_bt_play);
        mPrevButton = (ImageButton) view.findViewById(R.id.vi_bt_prev);
        mNextButton = (ImageButton) view.findViewById(R.id.vi_bt_next);
        mShuffleButton = (ImageButton) view.findViewById(R.id.vi_bt_shuffle);
        ImageButton loopButton = (ImageButton) view.findViewById(R.id.vi_bt_loop);
        mSeekBar = (SeekBar) view.findViewById(R.id.vi_seekbar);

        // The flags are static and outlive a rotation, so the buttons start from them
        mShuffleButton.setSelected(ZUVideoActivity.isShuffling);
        loopButton.setSelected(ZUVideoActivity.isLooping);

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon follows the new state: pausing shows play, and playing shows pause.
                if (ZUVideoPlayerHelper.getInstance().videoView.isPlaying()) {
                    ZUVideoPlayerHelper.getInstance().pauseVideo();
                    setPlayButton();
                } else {
                    ZUVideoPlayerHelper.getInstance().playVideo();
                    setPauseButton();
                }
            }
        });

        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ZUVideoActivity) getActivity()).showInterstialBetweenVideos(false);
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ZUVideoActivity) getActivity()).showInterstialBetweenVideos(true);
            }
        });

        view.findViewById(R.id.vi_bt_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ZUVideoActivity) getActivity()).switchToLocked();
            }
        });

        mShuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This static flag is what ZUPlaylistManager.setNext reads to choose a random step
                // instead of the next video.
                ZUVideoActivity.isShuffling = !ZUVideoActivity.isShuffling;
                v.setSelected(ZUVideoActivity.isShuffling);
                // Shuffling has no previous video, so the buttons change with it
                ZUVideoPlayerHelper.getInstance().setLayoutChanges((ZUVideoActivity) getActivity());
            }
        });

        loopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag and the button's selected state change here.
                ZUVideoActivity.isLooping = !ZUVideoActivity.isLooping;
                v.setSelected(ZUVideoActivity.isLooping);
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the updater's own setProgress calls arrive with fromUser
                // false, so without this check every tick would seek the video to where it already
                // is.
                if (fromUser) {
                    ZUVideoPlayerHelper.getInstance().videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Set when the touch starts and cleared on release, so the updater leaves the
                // thumb where the finger holds it.
                isDragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isDragging = false;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started on resume and removed on pause, so the handler stops posting once the fragment
        // is off screen.
        mHandler.post(mProgressUpdater);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mProgressUpdater);
    }

    /**
     * The first video has nothing before it, so only next shows; the last video mirrors this.
     */
    public void firstVideoLayout() {
        showButtons(false, true);
    }

    public void middleVideoLayout() {
        showButtons(true, true);
    }

    public void lastVideoLayout() {
        showButtons(true, false);
    }

    /**
     * One video has no other to go to or to shuffle with.
     */
    public void singleVideoLayout() {
        showButtons(false, false);
        mShuffleButton.setVisibility(View.GONE);
    }

    private void showButtons(boolean prev, boolean next) {
        // GONE rather than INVISIBLE, so hidden buttons take no room in the bar.
        mPrevButton.setVisibility(prev ? View.VISIBLE : View.GONE);
        mNextButton.setVisibility(next ? View.VISIBLE : View.GONE);
    }

    // Shows the play button, for a paused video
    public void setPlayButton() {
        mPlayButton.setImageResource(R.drawable.vi_bt_play);
    }

    // Shows the pause button, for a playing video
    public void setPauseButton() {
        mPlayButton.setImageResource(R.drawable.vi_bt_pause);
    }
}
