/*
 * Checks the classic and mini playlists on the home screen, using the static VideoTestSupport
 * helpers to download products, tap views, and catch and close the started player. Downloads
 * happen before the activity is built so the classic list includes them. The mini part switches
 * tabs inside try/finally, so the classic tab is restored even when an assertion fails.
 */
package br.com.belvizo.turmadagalinha.fragments;

import android.view.View;
import android.widget.ListView;

import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.turmadagalinha.MainActivity;
import br.com.belvizo.turmadagalinha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static br.com.belvizo.balboa.addons.videoplayer.VideoTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PlaylistFragmentsTest {

    @Test
    public void thePlaylistsPlayFromTheTappedRow() throws Exception {
        // A classic video in the current language; en1_1 is downloaded as one the classic list
        // must leave out.
        ZUProduct classic = download("pt1_3");
        download("en1_1");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = home.get();

        // Classic: the downloaded classic videos of the current language, the embedded one first
        click(activity, R.id.hm_bt_playlist);
        ListView rows = activity.findViewById(R.id.pl_listview);
        // Two rows: the embedded video at position 0 and pt1_3 at position 1, so en1_1 is not
        // listed.
        assertEquals(2, rows.getAdapter().getCount());
        // Row 1 must hand the player the very product instance returned by the download.
        rows.performItemClick(null, 1, 1);
        ActivityController<ZUVideoActivity> player = startedPlayer(activity);
        assertSame(classic, ZUPlaylistManager.getInstance().getProduct());
        close(player);
        click(activity, R.id.closeBt);

        // Mini: every downloaded mini video, or the "no videos" text
        click(activity, R.id.hm_classic_change);
        try {
            click(activity, R.id.hm_mini_bt_playlist);
            // No mini video has been downloaded yet, so the empty text shows.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoVideos).getVisibility());
            click(activity, R.id.closeBt);
            download("mini1_1");
            ZUProduct mini = download("mini3_2");
            // After the two mini downloads, the list has two rows, and row 1 must play mini3_2.
            click(activity, R.id.hm_mini_bt_playlist);
            assertEquals(View.GONE, activity.findViewById(R.id.txtNoVideos).getVisibility());
            rows = activity.findViewById(R.id.pl_mini_list);
            assertEquals(2, rows.getAdapter().getCount());
            rows.performItemClick(null, 1, 1);
            player = startedPlayer(activity);
            assertSame(mini, ZUPlaylistManager.getInstance().getProduct());
            close(player);
        } finally {
            click(activity, R.id.hm_tab_classic);
        }
    }
}
