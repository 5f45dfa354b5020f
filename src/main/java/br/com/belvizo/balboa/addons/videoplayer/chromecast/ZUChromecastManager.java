package br.com.belvizo.balboa.addons.videoplayer.chromecast;

import android.app.Activity;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.addons.videoplayer.ZUVideoPlayerHelper;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUFileHelper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.io.File;

/**
 * Plays the playlist on a cast device: the device is sent the URL of the video on this phone's
 * AndroidServer, at the address and port ZUApplication chose.
 */
public class ZUChromecastManager {

    /**
     * True while a session with a device is on; the playlists then send the tapped video to it.
     */
    public static boolean isCasting;

    private ZUVideoActivity mActivity;
    private SessionManager mSessionManager;

    /**
     * Registered only between onResume and onPause.
     */
    private final SessionManagerListener<CastSession> mSessionManagerListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            isCasting = true;
            // The video moves from the phone to the device
            ZUVideoPlayerHelper.getInstance().pauseVideo();
            // The phone's video is now paused, so the controller shows play.
            mActivity.controllerFragment.setPlayButton();
            loadMediaChromecast(mActivity);
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            // Only the flag changes; the phone player is not resumed.
            isCasting = false;
        }
    };

    public ZUChromecastManager(ZUVideoActivity activity) {
        mActivity = activity;
        // Uses the process-wide CastContext.
        mSessionManager = CastContext.getSharedInstance(activity).getSessionManager();
    }

    public void onResume(Activity activity) {
        mSessionManager.addSessionManagerListener(mSessionManagerListener, CastSession.class);
        // The listener was off while paused, so a session that started or ended meanwhile is
        // picked up here.
        isCasting = mSessionManager.getCurrentCastSession() != null;
    }

    public void onPause(Activity activity) {
        mSessionManager.removeSessionManagerListener(mSessionManagerListener, CastSession.class);
    }

    /**
     * Sends the playlist's current video to the device, as a path under the bundles folder.
     */
    public static void loadMediaChromecast(Activity activity) {
        // Static, so the session is read from the shared context rather than from an instance.
        CastSession session = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession();
        if (session == null) {
            // The session ended while no player listened
            isCasting = false;
            return;
        }
        ZUProduct product = ZUPlaylistManager.getInstance().getProduct();
        // With the bundles folder B and the video B/abc/v.mp4, this gives "abc/v.mp4". The raw
        // path keeps the percent-encoding.
        String path = new File(ZUFileHelper.getBlundesPath()).toURI()
                .relativize(new File(product.getVideoPath()).toURI()).getRawPath();
        // Address and port come from ZUApplication, the same ones AndroidServer listens on.
        String url = "http://" + ZUApplication.getIpAddress() + ":" + ZUApplication.getIpPort() + "/" + path;
        // The type is fixed to mp4 for every video sent.
        session.getRemoteMediaClient().load(new MediaInfo.Builder(url).setContentType("video/mp4").build());
    }
}
