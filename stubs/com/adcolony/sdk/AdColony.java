// Stand-in for the AdColony SDK (not rebuilt): configuring keeps the options it was given.
package com.adcolony.sdk;

import android.app.Application;

public class AdColony {
    private static AdColonyAppOptions appOptions;

    public static boolean configure(Application application, AdColonyAppOptions options, String appId, String... zoneIds) {
        appOptions = options;
        return true;
    }

    public static AdColonyAppOptions getAppOptions() {
        return appOptions;
    }
}
