package br.com.belvizo.balboa.addons.videoplayer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.activities.ZUVideoActivity;

/**
 * Shown while the player is locked: only a long press on its button unlocks, so a child tapping
 * the screen can't leave the video.
 */
public class ZUVideoLockedFragment extends Fragment {

    /**
     * True while a finger is on the unlock button, so the overlay is not hidden under it.
     */
    public static boolean isUnlocking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zu_fragment_video_locked, container, false);
        View unlockBt = view.findViewById(R.id.vi_bt_unlock);

        unlockBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isUnlocking = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isUnlocking = false;
                }
                // Not consumed, so the button still sees the long press
                return false;
            }
        });

        unlockBt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Cleared here too, because the long press fires while the finger is still down.
                isUnlocking = false;
                ZUVideoActivity activity = (ZUVideoActivity) getActivity();
                activity.switchToUnlocked();
                // Brings back the close button that locking hid
                activity.show();
                // Consumed, so no click follows the long press.
                return true;
            }
        });
        return view;
    }
}
