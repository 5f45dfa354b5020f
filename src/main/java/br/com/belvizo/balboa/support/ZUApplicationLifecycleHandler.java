/*
 * Detects the app leaving and returning to the foreground by pairing two callbacks. onTrimMemory
 * with TRIM_MEMORY_UI_HIDDEN sets a flag, and the next activity resume clears it and logs the
 * return. Every other lifecycle and memory callback is left empty. The flag is static, so all
 * instances share it.
 */
package br.com.belvizo.balboa.support;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

/**
 * Tells when the app goes to the background (its UI is hidden) and comes back to the foreground.
 */
public class ZUApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private static boolean isInBackground = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the first resume after a hide logs; later resumes find the flag already cleared.
        if (isInBackground) {
            Log.d("balboa", "app went to foreground");
            isInBackground = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
        // Other trim levels leave the flag as it is.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Log.d("balboa", "app went to background");
            isInBackground = true;
        }
    }
}
