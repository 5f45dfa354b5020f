package br.com.belvizo.turmadagalinha.helper;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * AnimationDrawable with the frames of the given one that tells when a one-shot run ends.
 */
public abstract class ZUAnimationDrawable extends AnimationDrawable {

    /**
     * Uses the main looper, so onAnimationFinish runs on the UI thread whichever thread calls
     * start.
     */
    private Handler mAnimationHandler = new Handler(Looper.getMainLooper());

    /**
     * Only frames and durations are copied, not the one-shot flag, so callers set it themselves.
     */
    public ZUAnimationDrawable(AnimationDrawable drawable) {
        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
            addFrame(drawable.getFrame(i), drawable.getDuration(i));
        }
    }

    @Override
    public void start() {
        super.start();

        // A one-shot run ends once every frame has shown for its duration.
        if (isOneShot()) {
            // This is the sum of the frame durations in ms: 10 frames of 100 ms end after 1000 ms.
            int totalDuration = 0;
            for (int i = 0; i < getNumberOfFrames(); i++) {
                totalDuration += getDuration(i);
            }

            // Each start posts its own callback and none is removed, so stopping early still calls
            // onAnimationFinish, once per start.
            mAnimationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAnimationFinish();
                }
            }, totalDuration);
        }
    }

    /**
     * This is package-private, so subclasses must live in this package.
     */
    abstract void onAnimationFinish();
}
