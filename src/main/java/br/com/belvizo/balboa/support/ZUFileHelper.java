package br.com.belvizo.balboa.support;

import br.com.belvizo.balboa.ZUApplication;

/**
 * Paths inside the app's private files dir.
 */
public class ZUFileHelper {

    /**
     * Folder of the downloaded bundles, one subfolder each, in the app's files dir.
     */
    public static String getBlundesPath() {
        // There is no trailing slash, so callers append "/<bundle>".
        return ZUApplication.getContext().getFilesDir().getAbsolutePath() + "/bundles";
    }
}
