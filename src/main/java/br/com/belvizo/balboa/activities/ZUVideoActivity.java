/*
 * Runs a full-screen video screen that hosts controller, details and lock-overlay fragments around
 * a VideoView, which is played through the shared player helper singleton. Lifecycle callbacks
 * hand off to the helper: onCreate binds the view, onResume starts playback in landscape when no
 * interstitial is up, onPause saves the position, and finishing resets the static lock, shuffle
 * and loop flags. Tapping fades the controls in, and a repeating timer fades them out again.
 * Between videos an interstitial may be shown, and its close listener resumes playback through the
 * static activity handle.
 */
package br.com.belvizo.balboa.activities;

import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.addons.videoplayer.ZUVideoPlayerHelper;
import br.com.belvizo.balboa.addons.videoplayer.chromecast.ZUChromecastManager;
import br.com.belvizo.balboa.addons.videoplayer.fragments.ZUVideoControllerFragment;
import br.com.belvizo.balboa.addons.videoplayer.fragments.ZUVideoDetailsFragment;
import br.com.belvizo.balboa.addons.videoplayer.fragments.ZUVideoLockedFragment;
import br.com.belvizo.balboa.models.entities.ZUProduct;

import com.google.android.gms.ads.AdListener;

import java.util.Timer;
import java.util.TimerTask;

public class ZUVideoActivity extends ZUActivity {

    /**
     * Static handle to the most recently created instance. It is assigned in onCreate and cleared
     * when that instance is destroyed.
     */
    public static ZUVideoActivity activity;
    /**
     * Milliseconds; used both as the first delay and as the repeat period of the hide timer that
     * show schedules.
     */
    private static final int SHOW_UI_DURATION = 4000;

    /**
     * Only isLooping gets the initializer true; isLocked and isShuffling start false. They are
     * static so they outlive recreation and can be read by the helper, and onPause puts them back
     * to these values when the activity is finishing.
     */
    public static boolean isLocked, isShuffling, isLooping = true;

    public ZUVideoControllerFragment controllerFragment;
    public ZUVideoDetailsFragment detailsFragment;
    public ZUVideoLockedFragment lockedFragment;
    public ZUChromecastManager chromecastManager;

    /**
     * Checked by canShowAd, so setting it false suppresses both the between-videos and the
     * on-close interstitial.
     */
    public boolean showInterstialBetweenVideos = true;
    /**
     * While true, onResume does not start the video and onPause does not pass through to the
     * helper's pause, so the ad's close listener is what resumes playback.
     */
    public boolean isShowingInterstitial = false;

    /**
     * Doubles as the "interface already set up" marker in setupInterface and as the panel that
     * show and hide fade.
     */
    protected LinearLayout containers;
    protected BroadcastReceiver mReceiver;
    /**
     * Static so that any instance can cancel the running schedule; show cancels the old timer
     * before it creates a new one.
     */
    protected static Timer hideUiTimer;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.zu_activity_video;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        
        // Restore whether an interstitial was being shown
        if (savedState != null) {
            isShowingInterstitial = savedState.getBoolean("isShowingInterstitial", false);
        }
    
        activity = this;
        enableImmersiveMode(getWindow().getDecorView());

        chromecastManager = new ZUChromecastManager(this);
        // Binds the helper's VideoView from this layout; the startVideo call in onResume depends
        // on it being set here first.
        ZUVideoPlayerHelper.getInstance().onCreate(this);
        // Looks up the fragments before loadInterstitial, and before onResume needs
        // controllerFragment and detailsFragment.
        setupInterface();
        loadInterstitial();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback and casting resume only in landscape; in portrait nothing starts here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            chromecastManager.onResume(this);
            if(!isShowingInterstitial) {
                ZUVideoPlayerHelper.getInstance().startVideo(this);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(hasFocus) {
            // Regaining focus brings the controls back and restarts the hide countdown, then
            // reapplies the immersive flags.
            show();
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // When focus is lost, the helper pauses the video and the controller switches to its play
        // button.
        ZUVideoPlayerHelper.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save whether an interstitial is being shown
        outState.putBoolean("isShowingInterstitial", isShowingInterstitial);
    
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        chromecastManager.onPause(this);

        // Stops the hide timer so it cannot fire hide on a paused activity.
        try {
            if (hideUiTimer != null) {
                hideUiTimer.cancel();
                hideUiTimer.purge();
                hideUiTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // During an interstitial the video is already paused, and skipping the helper's pause
        // leaves its saved position as it was.
        if (!isShowingInterstitial) {
            ZUVideoPlayerHelper.getInstance().onPause();
        }

        // On finishing, the helper drops its view and position, and the static flags return to
        // their defaults, so the next screen starts unlocked, unshuffled, looping and with no ad
        // pending.
        if (isFinishing()) {
            ZUVideoPlayerHelper.getInstance().onDestroy();
            isLocked = false;
            isShuffling = false;
            isLooping = true;
            isShowingInterstitial = false;
        }
    }

    @Override
    public void onDestroy() {
       
        // Nulling after unregistering keeps a second onDestroy from unregistering twice.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // Clears the static handle only if it still points here, so a newer instance that has
        // already taken it keeps it.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While locked, back does nothing; onClickClose goes through here, so the close button is
        // ignored as well.
        if (!isLocked) {
            super.onBackPressed();
        }
    }

    /**
     * Toggles the controls; with no container bound yet it falls through to hide.
     */
    public void onClickShow(View v) {
        if (containers != null) {
            if (containers.getVisibility() == View.GONE) {
                show();
            } else {
                hide();
            }
        } else {
            hide();
        }
    }

    @Override
    public void onClickClose(View v) {
        onBackPressed();
    }

    /**
     * The close button is hidden at once and the controller and details are swapped for the lock
     * overlay; isLocked becomes true only if the transaction does not throw.
     */
    public void switchToLocked() {
        try {
            findViewById(R.id.vi_bt_close).setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().hide(controllerFragment)
                    .hide(detailsFragment)
                    .show(lockedFragment)
                    .commit();
            isLocked = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The close button is not restored here; the next show makes it visible again now that
     * isLocked is false.
     */
    public void switchToUnlocked() {
        getSupportFragmentManager().beginTransaction().show(controllerFragment)
                .show(detailsFragment)
                .hide(lockedFragment)
                .commit();
        isLocked = false;
    }

    /**
     * Cancelling the timer here means that once hidden, the controls stay hidden until show runs
     * again.
     */
    public void hide() {
        try {
            if (hideUiTimer != null) {
                hideUiTimer.cancel();
                hideUiTimer.purge();
                hideUiTimer = null;
            }

            final View closeBt = findViewById(R.id.vi_bt_close);
            // Only runs the fade when the controls are showing, so hiding twice does not replay
            // it.
            if(containers.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.
                        loadAnimation(ZUVideoActivity.this, android.R.anim.fade_out);

                // Views are set GONE only when the fade ends, so the fade-out stays visible; the
                // same animation and listener also drive the close button.
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            containers.setVisibility(View.GONE);
                            closeBt.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
                containers.startAnimation(animation);

                // When locked, the close button was already hidden by switchToLocked, so it is
                // hidden without animating.
                if (!isLocked) {
                    closeBt.startAnimation(animation);
                } else {
                    closeBt.setVisibility(View.GONE);
                }

                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        try {
            final View closeBt = findViewById(R.id.vi_bt_close);
            Animation animation = AnimationUtils.
                    loadAnimation(this, android.R.anim.fade_in);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    try {
                        // Visibility is set when the fade starts, so the views are drawn while
                        // they fade in.
                        containers.setVisibility(View.VISIBLE);
                        if (!isLocked) {
                            closeBt.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            if (!isLocked) {
                closeBt.startAnimation(animation);
            }

            containers.startAnimation(animation);

            // Replacing the timer restarts the countdown: a tap at 0 ms schedules a hide at 4000
            // ms, and a second tap at 3000 ms cancels that and moves the hide to 7000 ms.
            if (hideUiTimer != null) {
                hideUiTimer.cancel();
                hideUiTimer.purge();
                hideUiTimer = null;
            }

            hideUiTimer = new Timer();
            TimerTask hideTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the view changes are posted to
                    // the UI thread.
                    ZUVideoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips hiding while the lock overlay is being undone or the seek bar
                            // is dragged; the repeating schedule tries again every 4000 ms, and a
                            // successful hide cancels it.
                            if (!ZUVideoLockedFragment.isUnlocking && !controllerFragment.isDragging) {
                                hide();
                            }
                        }
                    });
                }
            };

            hideUiTimer.schedule(hideTask, SHOW_UI_DURATION, SHOW_UI_DURATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a drawable named "pl_th_" plus the product's assets value, e.g. assets "x" gives
     * "pl_th_x"; getIdentifier returns 0 when no such drawable exists.
     */
    public int getImageResouce(ZUProduct product) {
        return ZUApplication.getContext().getResources().
                getIdentifier("pl_th_" + product.getAssets(), "drawable",
                        ZUApplication.getContext().getPackageName());
    }

    public String getVideoName(ZUProduct product) {
    	return product.getName();
    }

    public String getCollectionName(ZUProduct product) {
    	// Fills the vi_col string with the collection's order number as text.
    	return getString(R.string.vi_col, String.valueOf(product.getCollection().getOrder()));
    }

    public void showInterstialBetweenVideos(final boolean next) {
        // With an ad available, the video is paused and the move to the next or previous video
        // waits for the ad to close; otherwise an ad is reloaded if needed and the move happens at
        // once.
        if (canShowAd()) {
            ZUVideoPlayerHelper.getInstance().pauseVideo();
            isShowingInterstitial = true;
            interstitialAdMob.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // The player may have been recreated while the ad was up: the current
                    // instance is the one that resumes.
                    activity.isShowingInterstitial = false;
                    activity.resumeVideoPlayer(next);
                    activity.controllerFragment.setPauseButton();
                    // Requests another ad once this one closes, for the next transition.
                    reloadAd();
                }
            });

            interstitialAdMob.show();
        } else {
            if (shouldLoadAd()) {
                reloadAd();
            }
            resumeVideoPlayer(next);
        }
    }

    /**
     * true advances and false steps back; both clear the helper's saved position and load the new
     * source.
     */
    public void resumeVideoPlayer(boolean next) {
        if (next) {
            ZUVideoPlayerHelper.getInstance().nextVideo(this);
        } else {
            ZUVideoPlayerHelper.getInstance().prevVideo(this);
        }
    }

    public void showInterstitialOnClose() {
        if (canShowAd()) {
            ZUVideoPlayerHelper.getInstance().pauseVideo();

            // Make sure there are no extra ad listeners from previous videos
            interstitialAdMob.setAdListener(null);
            interstitialAdMob.show();
        }
    }

    @Override
    public boolean canShowAd() {
        // Adds this activity's switch to the base class's own check.
        return super.canShowAd() && showInterstialBetweenVideos;
    }

    protected void setupInterface() {
        // containers is assigned last below, so a non-null value means this instance is already
        // set up and the lookups are skipped.
        if (containers == null) {
            controllerFragment = (ZUVideoControllerFragment) getSupportFragmentManager().
                    findFragmentById(R.id.vi_controller_container);
            detailsFragment = (ZUVideoDetailsFragment) getSupportFragmentManager().
                    findFragmentById(R.id.vi_details_container);
            lockedFragment = (ZUVideoLockedFragment) getSupportFragmentManager().
                    findFragmentById(R.id.vi_locked_container);
            // The lock overlay starts hidden; switchToLocked is what reveals it, also again when a
            // locked player is recreated.
            if (isLocked) {
                switchToLocked();
            } else {
                getSupportFragmentManager().beginTransaction().hide(lockedFragment).commit();
            }
            containers = (LinearLayout) findViewById(R.id.vi_containers_container);
        }
    }
}
