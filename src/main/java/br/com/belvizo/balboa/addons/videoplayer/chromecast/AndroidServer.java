package br.com.belvizo.balboa.addons.videoplayer.chromecast;

import android.content.Context;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUFileHelper;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Small web server of the phone, from which the cast device fetches the videos: the path of a
 * request is a file under the bundles folder, or an embedded product's video path there.
 */
public class AndroidServer extends NanoHTTPD {

    /**
     * Listens on the Wi-Fi address ZUApplication found, the one sent to the cast device.
     */
    public AndroidServer(int port) {
        // The server binds to that address only.
        super(ZUApplication.getIpAddress(), port);
    }

    /**
     * Without a Wi-Fi address (ZUApplication's placeholder) no device can reach the phone, so
     * nothing is started.
     */
    @Override
    public void start() throws IOException {
        if (!ZUApplication.getIpAddress().equals("000.000.0.000")) {
            super.start();
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            File root = new File(ZUFileHelper.getBlundesPath());
            // The request path is joined under the root, so "/abc/v.mp4" becomes root/abc/v.mp4.
            File file = new File(root, session.getUri());
            // Only files inside the bundles folder are served
            if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                        new FileInputStream(file), file.length());
            }
            // An embedded product's video is the raw resource ZUVideoPlayerHelper plays
            String path = file.getCanonicalPath();
            for (ZUProduct product : ZUProductManager.getInstance().getObjects()) {
                if (product.isEmbedded() && path.equals(new File(product.getVideoPath()).getCanonicalPath())) {
                    Context context = ZUApplication.getContext();
                    // The resource is named after the bundle: bundle "abc" looks up raw
                    // "abc_video".
                    int id = context.getResources().getIdentifier(product.getBundle() + "_video", "raw", context.getPackageName());
                    // Sent chunked because no length is taken from the raw resource.
                    return newChunkedResponse(Response.Status.OK, "video/mp4", context.getResources().openRawResource(id));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any other path, and any IOException, gets a 404.
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }
}
