/*
 * Singleton that downloads a product's zip on a background AsyncTask and unpacks it into the
 * bundle folder. It reports start, progress, success or failure to a ZUProductView. The
 * downloading map ties each product id to its current view: downloadProduct adds the entry,
 * setProductView swaps the view while the entry exists, and onPostExecute removes it.
 * isDownloadingProduct is therefore true exactly between start and finish. doInBackground never
 * touches the map.
 */
package br.com.belvizo.balboa.models.managers;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUFileHelper;
import br.com.belvizo.balboa.support.ui.ZUProductView;

/**
 * Downloads a product's bundle (<downloadBaseURL>/<bundle>.zip) and unpacks it into
 * ZUFileHelper.getBlundesPath()/<bundle>/, telling the product view how it goes.
 */
public class ZUDownloadManager {

    private static ZUDownloadManager instance;

    /** product id -> the tile that shows the download */
    private Map<String, ZUProductView> downloading = new HashMap<>();

    public static ZUDownloadManager getInstance() {
        if (instance == null) {
            instance = new ZUDownloadManager();
        }
        return instance;
    }

    public boolean isDownloadingProduct(ZUProduct product) {
        return downloading.containsKey(product.getProductID());
    }

    /**
     * A tile rebuilt while its product downloads (the home screen reloads its tiles on resume)
     * takes over the download's callbacks.
     */
    public void setProductView(ZUProduct product, ZUProductView productView) {
        if (isDownloadingProduct(product)) {
            // This only replaces an existing entry, so calling it for an idle product does not
            // mark that product as downloading.
            downloading.put(product.getProductID(), productView);
        }
    }

    public void downloadProduct(final ZUProduct product, ZUProductView productView) {
        // The entry is registered before the task starts, so a tile rebuilt right away already
        // finds the download.
        downloading.put(product.getProductID(), productView);
        productView.onDownloadStarted();

        // The task takes the URL as its parameter, reports (bytes done, total bytes) as progress
        // and returns whether the video exists afterwards; THREAD_POOL_EXECUTOR lets several
        // downloads run at once.
        new AsyncTask<String, Long, Boolean>() {
            @Override
            protected Boolean doInBackground(String... args) {
                File folder = new File(ZUFileHelper.getBlundesPath(), product.getBundle());
                // The zip sits next to the bundle folder rather than inside it, and the finally
                // block deletes it whether or not unpacking worked.
                File zip = new File(ZUFileHelper.getBlundesPath(), product.getBundle() + ".zip");
                try {
                    folder.mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(args[0]).openConnection();
                    // A non-200 reply returns false, and the finally block still runs.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return false;
                    }
                    // getContentLength returns -1 when the server sends no length;
                    // onProgressUpdate then skips the view update.
                    long total = conn.getContentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                        for (int read; (read = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, read);
                            done += read;
                            publishProgress(done, total);
                        }
                    }

                    // the files are unpacked flat into the bundle folder
                    try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
                        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                            if (entry.isDirectory()) {
                                continue;
                            }
                            // Only the entry's last path component is kept, so "a/b/x_video.mp4"
                            // becomes "x_video.mp4", and entries with the same name in different
                            // zip folders overwrite each other.
                            try (OutputStream out = new FileOutputStream(new File(folder, new File(entry.getName()).getName()))) {
                                for (int read; (read = in.read(buffer)) > 0; ) {
                                    out.write(buffer, 0, read);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    zip.delete();
                }
                // Success is judged by what is on disk rather than by the absence of exceptions:
                // the result is true only if <bundle>_video.mp4 exists, or if the product is
                // embedded.
                return product.isDownloaded();
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                // With 1,250,000 of 5,000,000 bytes done, for example, the view receives (1250000,
                // 5000000) and computes the fraction itself.
                if (values[1] > 0) {
                    downloading.get(product.getProductID()).onProgress(values[0], values[1]);
                }
            }

            @Override
            protected void onPostExecute(Boolean downloaded) {
                // The entry is removed before the view is told, so isDownloadingProduct is already
                // false inside onDownloadFinished or onDownloadFailed.
                ZUProductView productView = downloading.remove(product.getProductID());
                if (downloaded) {
                    productView.onDownloadFinished();
                } else {
                    // A failed download removes whatever was unpacked, so no partial bundle is
                    // left in the folder.
                    product.deleteLocalContent();
                    productView.onDownloadFailed();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                ZUConfigManager.getInstance().getSetting("downloadBaseURL") + "/" + product.getBundle() + ".zip");
    }
}
