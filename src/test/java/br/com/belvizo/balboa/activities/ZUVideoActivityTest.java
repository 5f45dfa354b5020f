/*
 * Robolectric tests of the video player screen, driven from outside: opening it from a home tile,
 * every on-screen control, and surviving a recreation. Products and player control come from the
 * imported video test helpers. The video is a ShadowVideoView whose state, path and duration the
 * tests read or set. Ads are replaced by anonymous InterstitialAd subclasses that count or capture
 * calls.
 */
package br.com.belvizo.balboa.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.turmadagalinha.MainActivity;
import br.com.belvizo.turmadagalinha.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import static br.com.belvizo.balboa.addons.videoplayer.VideoTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ZUVideoActivityTest {

    @Test
    public void aTileOpensThePlayerOnItsVideo() throws Exception {
        // The downloaded product is the one expected behind the first tile.
        ZUProduct tiled = download("pt4_1");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The last classic collection is the one on screen at start
        View tile = ((ViewGroup) home.get().findViewById(R.id.hm_videos_container)).getChildAt(0);
        tile.findViewById(R.id.hm_thumb).performClick();
        // The player is the activity that the tile's click started from the home screen.
        ActivityController<ZUVideoActivity> player = startedPlayer(home.get());
        ZUVideoActivity activity = player.get();
        assertEquals(tiled.getVideoPath(), shadowOf((VideoView) activity.findViewById(R.id.video_view)).getVideoPath());
        assertEquals(tiled.getName(), text(activity, R.id.vi_name));
        // The collection label is checked as literal text.
        assertEquals("Coleção 4", text(activity, R.id.vi_collection));
        assertEquals(activity.getImageResouce(tiled),
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.vi_thumb)).getDrawable()).getCreatedFromResId());
        close(player);
    }

    @Test
    public void theControlsDriveTheVideo() throws Exception {
        ZUProduct last = download("pt1_3");
        // Three products, with the player opened on index 1 (the middle one), so both next and
        // previous have somewhere to go.
        ActivityController<ZUVideoActivity> player = openPlayer(list(product("lottiedottiechicken"), download("pt1_2"), last), 1);
        ZUVideoActivity activity = player.get();
        VideoView video = activity.findViewById(R.id.video_view);
        ShadowVideoView shadowVideo = shadowOf(video);
        // The prepared callback is fired by hand before any control is used.
        shadowVideo.getOnPreparedListener().onPrepared(null);

        // The play button toggles: the first tap pauses the playing video, and the second starts
        // it again.
        click(activity, R.id.vi_bt_play);
        assertEquals(ShadowVideoView.PAUSE, shadowVideo.getCurrentVideoState());
        click(activity, R.id.vi_bt_play);
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());

        // Next and previous, through the interstitial stand-in while ads apply
        int[] shown = {0};
        // Counts each show call; super.show still runs.
        activity.interstitialAdMob = new InterstitialAd(activity) {
            @Override
            public void show() {
                shown[0]++;
                super.show();
            }
        };
        activity.interstitialAdMob.loadAd(activity.getAdRequest());
        // Next moves from index 1 to the last product and shows the interstitial exactly once.
        click(activity, R.id.vi_bt_next);
        assertEquals(last.getVideoPath(), shadowVideo.getVideoPath());
        assertEquals(1, shown[0]);
        // Two previous taps go back to index 0, the product that was not downloaded. Its video is
        // addressed as a raw resource URI instead of a file path.
        click(activity, R.id.vi_bt_prev);
        click(activity, R.id.vi_bt_prev);
        assertEquals("android.resource://" + activity.getPackageName() + "/raw/lottiedottiechicken_video",
                shadowVideo.getVideoURIString());

        SeekBar seekBar = activity.findViewById(R.id.vi_seekbar);
        shadowVideo.setDuration(10000);
        // A user change to 4000 on a 10000 ms video seeks the video to 4000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4000, true);
        assertEquals(4000, video.getCurrentPosition());

        // Locked: the controls hide and back is swallowed until a long press unlocks
        click(activity, R.id.vi_bt_lock);
        assertTrue(activity.controllerFragment.isHidden() && activity.detailsFragment.isHidden());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.vi_bt_unlock).performLongClick();
        // Runs the main-looper work posted by the long press before the fragment is checked.
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(activity.controllerFragment.isHidden());

        // The overlay hides itself after four seconds; a tap brings it back
        View overlay = activity.findViewById(R.id.vi_containers_container);
        // Waits 4.3 s of real time and then advances the looper one second, so a hide scheduled
        // four seconds ahead has run on either clock.
        Thread.sleep(4300);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, overlay.getVisibility());
        // A tap on the video shows the overlay again within 100 ms of looper time.
        video.performClick();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Once unlocked, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        player.pause().stop().destroy();
    }

    /** A lock, and an ad still on screen, outlive a recreation of the player (e.g. a rotation). */
    @Test
    public void aLockAndAnAdOnScreenOutliveARecreation() throws Exception {
        ZUProduct next = download("pt1_2");
        ActivityController<ZUVideoActivity> player = openPlayer(list(product("lottiedottiechicken"), next), 0);
        click(player.get(), R.id.vi_bt_lock);
        // The recreated player keeps the locked fragment shown and the controller hidden.
        player.recreate();
        ZUVideoActivity activity = player.get();
        assertFalse(activity.lockedFragment.isHidden());
        assertTrue(activity.controllerFragment.isHidden());
        activity.findViewById(R.id.vi_bt_unlock).performLongClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(activity.controllerFragment.isHidden());

        // an interstitial that stays up until it is closed
        AdListener[] onScreen = {null};
        // This ad keeps its listener and never closes by itself, so it stays on screen until the
        // test calls onAdClosed.
        activity.interstitialAdMob = new InterstitialAd(activity) {
            @Override
            public void setAdListener(AdListener listener) {
                onScreen[0] = listener;
            }

            @Override
            public void show() {
            }
        };
        activity.interstitialAdMob.loadAd(activity.getAdRequest());
        click(activity, R.id.vi_bt_next);
        // The player is recreated while the ad is up; closing the ad afterwards must still move on
        // to the next video.
        player.recreate();
        onScreen[0].onAdClosed();
        // After the ad closes, the recreated player reports no interstitial showing and plays the
        // next product.
        assertFalse(player.get().isShowingInterstitial);
        assertEquals(next.getVideoPath(), shadowOf((VideoView) player.get().findViewById(R.id.video_view)).getVideoPath());
        close(player);
        // The static field that held the player is cleared once the player is closed.
        assertNull(ZUVideoActivity.activity); // the closed player is not kept
    }

    /**
     * Reads a TextView's text as a plain string.
     */
    private static String text(ZUVideoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
