package br.com.belvizo.balboa.addons.videoplayer.chromecast;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.turmadagalinha.Application;
import br.com.belvizo.turmadagalinha.MainActivity;
import br.com.belvizo.turmadagalinha.R;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import static br.com.belvizo.balboa.addons.videoplayer.VideoTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land", application = ZUChromecastManagerTest.LoopbackApplication.class)
public class ZUChromecastManagerTest {

    /** The phone's Wi-Fi address is this machine's loopback when the app starts. */
    public static class LoopbackApplication extends Application {
        /**
         * The connection info must be set before super.onCreate, because the address is read when
         * the app starts.
         */
        @Override
        public void onCreate() {
            WifiInfo wifi = ShadowWifiInfo.newInstance();
            shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
            shadowOf((WifiManager) getSystemService(WIFI_SERVICE)).setConnectionInfo(wifi);
            super.onCreate();
        }
    }

    @Test
    public void aRowTappedWhileCastingGoesToTheDevice() throws Exception {
        // download writes a known text into each video path, so the bytes the server returns can
        // be compared with the file.
        ZUProduct first = download("pt1_2"), second = download("pt1_3");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Opens the playlist from home; row 1 is pt1_2, since row 0 is the embedded video, as the
        // later click on row 0 shows.
        click(home.get(), R.id.hm_bt_playlist);
        ListView rows = home.get().findViewById(R.id.pl_listview);
        rows.performItemClick(null, 1, 1);
        // The player built from the intent home queued, so it plays pt1_2 when the session starts.
        ActivityController<ZUVideoActivity> player = startedPlayer(home.get());

        // A person picks the cast device while the video plays: it moves there
        SessionManager device = CastContext.getSharedInstance(home.get()).getSessionManager();
        // Starting the session makes the app hand the playing video to the device, whose media
        // info then holds the URL.
        device.startSession();
        String url = device.getCurrentCastSession().getRemoteMediaClient().getMediaInfo().getContentId();
        // The URL is the loopback, the port from getIpPort, then the assets folder and
        // "<assets>_video.mp4", so pt1_2 gives "/pt1_2/pt1_2_video.mp4".
        assertEquals("http://127.0.0.1:" + ZUApplication.getIpPort() + "/pt1_2/pt1_2_video.mp4", url);
        assertArrayEquals(Files.readAllBytes(Paths.get(first.getVideoPath())), get(url, 200));

        // Now a playlist row goes to the device instead of the player
        rows.performItemClick(null, 2, 2);
        // startedPlayer returns null when no ZUVideoActivity intent is queued, which proves no new
        // player opened for the row.
        assertNull(startedPlayer(home.get()));
        url = device.getCurrentCastSession().getRemoteMediaClient().getMediaInfo().getContentId();
        assertArrayEquals(Files.readAllBytes(Paths.get(second.getVideoPath())), get(url, 200));

        // the embedded video ("A Galinha") comes from its raw resource
        rows.performItemClick(null, 0, 0);
        url = device.getCurrentCastSession().getRemoteMediaClient().getMediaInfo().getContentId();
        // The embedded video gets the same URL shape, with lottiedottiechicken as both folder and
        // file prefix.
        assertEquals("http://127.0.0.1:" + ZUApplication.getIpPort() + "/lottiedottiechicken/lottiedottiechicken_video.mp4", url);
        // The path is relative to the module directory, where the raw resource lives in the source
        // tree.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/lottiedottiechicken_video.mp4")), get(url, 200));

        // Ending the session must clear the static isCasting flag that sent rows to the device
        // instead of the player.
        device.endCurrentSession(true);
        assertFalse(ZUChromecastManager.isCasting);
        close(player);
    }

    @Test
    public void theServerAnswersNotFoundForAMissingFile() throws Exception {
        get("http://127.0.0.1:" + ZUApplication.getIpPort() + "/pt1_2/pt1_2_video.mp4", 404);
    }

    /**
     * Polls the port up to 100 times at 20 ms, about two seconds, breaking on the first connection
     * that succeeds; a refused connection just waits and retries.
     */
    private static byte[] get(String url, int status) throws Exception {
        // ZUApplication starts the server on a thread of its own: wait until it listens
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(ZUApplication.getIpPort()))) {
                break;
            } catch (ConnectException e) {
                Thread.sleep(20);
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(status, connection.getResponseCode());
        if (status == 200) {
            // The content type is checked only on success, where the body is the video.
            assertEquals("video/mp4", connection.getContentType());
        }
        // HttpURLConnection throws from getInputStream on an error status, so an error body is
        // read from getErrorStream instead.
        try (InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream()) {
            return in.readAllBytes();
        }
    }
}
