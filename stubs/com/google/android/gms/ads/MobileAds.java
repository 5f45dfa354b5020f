// Stand-in for the Google Mobile Ads SDK (not rebuilt): takes the request configuration and
// reports initialisation complete at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static RequestConfiguration getRequestConfiguration() {
        return new RequestConfiguration();
    }

    /**
     * Dropped; getRequestConfiguration never returns what was set.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }
}
