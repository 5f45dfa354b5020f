/*
 * Creates a bundle directory holding one video file under the bundles path, then opens
 * DeleteActivity and checks that the list shows one row and hides the empty-state view. Tapping
 * that row's delete button must remove the directory from disk, empty the list and show the
 * empty-state view.
 */
package br.com.belvizo.turmadagalinha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import br.com.belvizo.balboa.support.ZUFileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The delete screen lists the downloaded products and deletes one with its row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class DeleteActivityTest {

    @Test
    public void deletesDownloadedContent() throws Exception {
        // a downloaded bundle, as the download unpacks it
        File bundle = new File(ZUFileHelper.getBlundesPath(), "pt1_2");
        assertTrue(bundle.mkdirs());
        assertTrue(new File(bundle, "pt1_2_video.mp4").createNewFile());

        DeleteActivity activity = Robolectric.buildActivity(DeleteActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.del_listview);
        // The shadow's populateItems builds the row views from the adapter, so getChildCount
        // reflects the adapter's entries and not an unlaid-out list.
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.del_no_content).getVisibility());
        list.getChildAt(0).findViewById(R.id.del_button).performClick();
        // Repopulating after the click makes the row count reflect the adapter's state after the
        // deletion.
        shadowOf(list).populateItems();
        assertFalse(bundle.exists());
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.del_no_content).getVisibility());
    }
}
