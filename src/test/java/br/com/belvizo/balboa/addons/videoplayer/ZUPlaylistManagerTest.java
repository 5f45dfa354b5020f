/*
 * Drives the video player activity under Robolectric through a playlist and checks how the
 * position in the list, looping and shuffling decide which buttons show and what happens when a
 * video ends. Each scenario fills the shared ZUPlaylistManager through openPlayer with products
 * whose video files download has written, presses buttons with click, which idles the main looper
 * so the handlers run, and reads the result back from view visibility and from the manager's
 * current product.
 */
package br.com.belvizo.balboa.addons.videoplayer;

import android.view.View;
import android.widget.VideoView;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static br.com.belvizo.balboa.addons.videoplayer.VideoTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ZUPlaylistManagerTest {

    @Test
    public void theButtonsFollowThePlaceInTheList() throws Exception {
        // Three products opened at index 0, so the player starts on the first item.
        ActivityController<ZUVideoActivity> player = openPlayer(list(download("pt1_2"), download("pt1_3"), download("pt2_1")), 0);
        ZUVideoActivity activity = player.get();
        // Shown or not: previous, next, shuffle, the collection line
        assertEquals("first", "-+++", shown(activity));
        // Next moves from index 0 to 1, and then to 2, the last item, where next hides.
        click(activity, R.id.vi_bt_next);
        assertEquals("middle", "++++", shown(activity));
        click(activity, R.id.vi_bt_next);
        assertEquals("last", "+-++", shown(activity));
        // With shuffle on, the expected pattern matches the first item's even though the index is
        // still the last one.
        click(activity, R.id.vi_bt_shuffle);
        assertEquals("shuffling", "-+++", shown(activity));
        close(player);

        // A one-item list hides previous, next and shuffle, and only the collection line stays.
        player = openPlayer(list(download("pt1_2")), 0);
        assertEquals("single", "---+", shown(player.get()));
        close(player);
    }

    @Test
    public void theEndOfTheLastVideoClosesThePlayerUnlessLoopingOrShuffling() throws Exception {
        ArrayList<ZUProduct> items = list(download("pt1_2"), download("pt1_3"));
        // Opening at index 1 makes the first video the last of the list, so each completion here
        // exercises the end-of-list rule.
        ActivityController<ZUVideoActivity> player = openPlayer(items, 1);
        ZUVideoActivity activity = player.get();
        VideoView video = activity.findViewById(R.id.video_view);

        // Looping is on at start: the list starts over
        end(video);
        // assertSame checks that the very instance passed to setItems is current, so the wrap goes
        // back to index 0.
        assertSame(items.get(0), ZUPlaylistManager.getInstance().getProduct());
        end(video);
        assertSame(items.get(1), ZUPlaylistManager.getInstance().getProduct());
        // Looping off and shuffle on: the end of the last video still moves on, here to the first
        // item, instead of closing.
        click(activity, R.id.vi_bt_loop);
        click(activity, R.id.vi_bt_shuffle);
        end(video);
        assertSame(items.get(0), ZUPlaylistManager.getInstance().getProduct());
        // Shuffle off again, then next from the first item reaches the last with neither mode on,
        // so its end must finish the activity.
        click(activity, R.id.vi_bt_shuffle);
        click(activity, R.id.vi_bt_next);
        assertFalse(activity.isFinishing());
        end(video);
        assertTrue(activity.isFinishing());
        // The player has already called finish, so only the remaining lifecycle steps are run.
        player.pause().stop().destroy();
    }

    /**
     * Simulates the end of playback by calling the completion listener the activity set on its
     * VideoView; the listener receives null for the MediaPlayer.
     */
    private static void end(VideoView video) {
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    /**
     * Builds a four-character mask in the order previous, next, shuffle, collection, with "+" for
     * VISIBLE and "-" for INVISIBLE or GONE; "-+++" means only previous is hidden.
     */
    private static String shown(ZUVideoActivity activity) {
        String shown = "";
        for (int id : new int[]{R.id.vi_bt_prev, R.id.vi_bt_next, R.id.vi_bt_shuffle, R.id.vi_collection}) {
            shown += activity.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
        }
        return shown;
    }
}
