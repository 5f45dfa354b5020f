package br.com.belvizo.balboa.addons.videoplayer;

import android.app.Activity;
import android.content.Intent;

import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the video tests. */
public class VideoTestSupport {

    /**
     * Finds the catalog product with this assets name; get() throws if there is none, so a wrong
     * name fails the test at once.
     */
    public static ZUProduct product(String assets) {
        return ZUProductManager.getInstance().getObjects().stream().filter(p -> p.getAssets().equals(assets)).findFirst().get();
    }

    /** Puts the product's video where its download unpacks it. */
    public static ZUProduct download(String assets) throws Exception {
        ZUProduct product = product(assets);
        // The parent folder may not exist yet, so it is created before the write.
        File video = new File(product.getVideoPath());
        video.getParentFile().mkdirs();
        // The content is short text, not a playable video; the tests only compare bytes, e.g.
        // "video of pt1_2".
        Files.write(video.toPath(), ("video of " + assets).getBytes("UTF-8"));
        return product;
    }

    public static ArrayList<ZUProduct> list(ZUProduct... products) {
        return new ArrayList<>(Arrays.asList(products));
    }

    /** As MainActivity.openVideo does: the playlist, then the player. */
    public static ActivityController<ZUVideoActivity> openPlayer(ArrayList<ZUProduct> items, int index) {
        // setup() runs create, start and resume in one go, so the playlist has to be set before
        // the activity is built.
        ZUPlaylistManager.getInstance().setItems(items, index);
        return Robolectric.buildActivity(ZUVideoActivity.class).setup();
    }

    /** The player the activity started last, set up as the phone would. */
    public static ActivityController<ZUVideoActivity> startedPlayer(Activity from) {
        Intent intent;
        // Skips intents started for other activities. Each one read is taken off the queue.
        // Returns null when nothing started the player.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(ZUVideoActivity.class.getName()));
        return intent == null ? null : Robolectric.buildActivity(ZUVideoActivity.class, intent).setup();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted, so the caller sees its effects.
        shadowOf(activity.getMainLooper()).idle();
    }

    /** Leaves the player as a finished activity does, which resets its flags. */
    public static void close(ActivityController<ZUVideoActivity> player) {
        // finish() comes before destroy so the activity is already finishing when it is torn down.
        player.get().finish();
        player.pause().stop().destroy();
    }
}
