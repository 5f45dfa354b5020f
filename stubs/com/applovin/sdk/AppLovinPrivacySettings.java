// Stand-in for the AppLovin SDK (not rebuilt): takes the privacy flags the app sets.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    /**
     * Stores nothing here.
     */
    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
