// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.addons.videoplayer.chromecast;

import android.app.Activity;

import br.com.belvizo.balboa.activities.ZUVideoActivity;

public class ZUChromecastManager {
    public static boolean isCasting;
    public ZUChromecastManager(ZUVideoActivity activity) { }
    public void onResume(Activity activity) { }
    public void onPause(Activity activity) { }
    public static void loadMediaChromecast(Activity activity) { }
}
