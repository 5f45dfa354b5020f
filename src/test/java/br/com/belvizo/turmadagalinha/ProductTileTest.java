/*
 * Checks how home-screen product tiles download, show progress and failure, and open the player or
 * the shop, against a local HTTP server that serves bundles. setUp builds one zip in memory and
 * serves it only at /bundles/pt4_1.zip, with 404 for every other path. It then writes the server's
 * address into the download base URL preference, binds store products and launches MainActivity;
 * tearDown stops the server. Each test taps a tile, polls the download manager while idling the
 * main looper until the download ends, then reads the outcome from the tile's views and the files
 * on disk.
 */
package br.com.belvizo.turmadagalinha;

import static br.com.belvizo.balboa.addons.videoplayer.VideoTestSupport.product;
import static br.com.belvizo.balboa.fragments.ShopSupport.bindStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUFileHelper;

/**
 * The product tiles of the home screen (last classic collection: pt4_1 free, pt4_2 and pt4_3 paid)
 * with bundles served from a loopback server the download base URL setting points at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ProductTileTest {

    /**
     * Prefix joined to a collection name to form the ID passed to activateProductWithID.
     */
    private static final String P = "br.com.belvizo.turmadagalinha.";

    private HttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // the content server: pt4_1.zip is a bundle of placeholder files, other bundles are missing
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Three small files for each of items 1 to 8, plus a 20000-byte video, so a finished
        // download can be checked by item 8's file and the video's length.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int n = 1; n <= 8; n++) {
                for (String file : new String[]{"_th.png", "_pb.png", "_col.jpg"}) {
                    out.putNextEntry(new ZipEntry("pt4_1_" + n + file));
                    out.write(new byte[]{1, 2, 3});
                }
            }
            out.putNextEntry(new ZipEntry("pt4_1_video.mp4"));
            out.write(new byte[20000]);
        }
        // Port 0 lets the system pick a free port; the real one is read back into the preference
        // below, so no fixed port can collide.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bundles/", exchange -> {
            // Only the exact path of the one bundle succeeds; any other bundle name gets a 404,
            // which the failure test relies on.
            boolean found = exchange.getRequestURI().getPath().equals("/bundles/pt4_1.zip");
            // With a 200, the length is the zip's exact size; -1 tells HttpServer that the 404 has
            // no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? zip.size() : -1);
            if (found) {
                exchange.getResponseBody().write(zip.toByteArray());
            }
            // Closing ends the exchange; without it the client would keep waiting for the response
            // to finish.
            exchange.close();
        });
        server.start();

        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(app.getPackageName() + ".downloadBaseURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/bundles")
                .commit();
        // Store entries are bound before launch; unpaid tiles open the subscription shop that uses
        // them.
        bindStore("subs:subs.2:59900000", "subs:subs.30:29900000", "inapp:lifetime:99900000");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs queued main-thread work so the tiles exist before any test searches for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Searches the three tile rows in order for the first tile whose title equals name. Absent
     * rows are skipped, and no match fails the test with the name as its message.
     */
    private View tile(String name) {
        for (int id : new int[]{R.id.hm_videos_container, R.id.hm_videos_container2, R.id.hm_videos_container3}) {
            ViewGroup row = activity.findViewById(id);
            for (int i = 0; row != null && i < row.getChildCount(); i++) {
                if (((TextView) row.getChildAt(i).findViewById(R.id.hm_title)).getText().toString().equals(name)) {
                    return row.getChildAt(i);
                }
            }
        }
        throw new AssertionError(name);
    }

    /** Taps the tile and waits for its download to end. */
    private View download(String name, String assets) throws InterruptedException {
        View tile = tile(name);
        // The tap starts the download, so the progress bar must show at once.
        tile.findViewById(R.id.hm_thumb).performClick();
        assertEquals(View.VISIBLE, tile.findViewById(R.id.download_progressbar).getVisibility());
        // At most 500 rounds of 10 ms, about five seconds. Each round idles the main looper so the
        // download's main-thread callbacks run, and the loop stops as soon as the manager no
        // longer reports the product.
        for (int i = 0; i < 500 && ZUDownloadManager.getInstance().isDownloadingProduct(product(assets)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the five-second budget ran out with the download still running.
        assertFalse(ZUDownloadManager.getInstance().isDownloadingProduct(product(assets)));
        assertEquals(View.INVISIBLE, tile.findViewById(R.id.download_progressbar).getVisibility());
        return tile;
    }

    @Test
    public void purchasedTileDownloadsItsBundleThenPlays() throws Exception {
        ZUProduct product = product("pt4_1");
        // pt4_1 is the only bundle the server answers, so this download succeeds.
        View tile = download("Os números", "pt4_1");

        File folder = new File(ZUFileHelper.getBlundesPath(), "pt4_1");
        // Item 8's file is the last of the small files, so its presence shows the zip was unpacked
        // into a folder named after the bundle.
        assertTrue(new File(folder, "pt4_1_8_col.jpg").exists());
        // 20000 is the size of the video entry in the zip, so the video was written in full.
        assertEquals(20000, new File(product.getVideoPath()).length());
        assertEquals(View.INVISIBLE, tile.findViewById(R.id.hm_downloading).getVisibility());
        assertTrue(ZUProductManager.getInstance().downloadedProducts().contains(product));

        tile.findViewById(R.id.hm_thumb).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZUVideoActivity.class.getName(), video.getComponent().getClassName());

        // Deleting the content removes the folder and clears the downloaded state, so later tests
        // start without it.
        product.deleteLocalContent();
        assertFalse(folder.exists());
        assertFalse(product.isDownloaded());
    }

    @Test
    public void aTileRebuiltWhileDownloadingShowsTheDownloadsEnd() throws Exception {
        tile("Os números").findViewById(R.id.hm_thumb).performClick();
        // The collection is reloaded right after the tap, so the tile checked below is one built
        // while the download was already running.
        activity.loadCollection();
        View tile = tile("Os números");
        assertEquals(View.VISIBLE, tile.findViewById(R.id.download_progressbar).getVisibility());
        for (int i = 0; i < 500 && ZUDownloadManager.getInstance().isDownloadingProduct(product("pt4_1")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The rebuilt tile, not the tapped one, must hide its progress bar when the download ends.
        assertEquals(View.INVISIBLE, tile.findViewById(R.id.download_progressbar).getVisibility());
        product("pt4_1").deleteLocalContent();
    }

    @Test
    public void unpaidTileOpensTheShopAndAFailedDownloadShowsOnTheTile() throws Exception {
        // While the collection is unpaid, the tap opens the fragment tagged subs and starts no
        // download.
        tile("A fazenda").findViewById(R.id.hm_thumb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("subs"));
        assertFalse(ZUDownloadManager.getInstance().isDownloadingProduct(product("pt4_2")));

        // a missing bundle, then the server down
        ZUProductManager.getInstance().activateProductWithID(P + "coletanea4", true);
        // Now owned, the tile downloads, but the server has no pt4_2.zip, so the 404 ends it as a
        // failure.
        View tile = download("A fazenda", "pt4_2");
        assertEquals(View.VISIBLE, tile.findViewById(R.id.hm_downloading).getVisibility());
        assertFalse(product("pt4_2").isDownloaded());

        // With the server stopped, the next download can't connect; the tile shows the same
        // failure and no bundle folder is left.
        server.stop(0);
        tile = download("O circo", "pt4_3");
        assertEquals(View.VISIBLE, tile.findViewById(R.id.hm_downloading).getVisibility());
        assertFalse(new File(ZUFileHelper.getBlundesPath(), "pt4_3").exists());
    }
}
