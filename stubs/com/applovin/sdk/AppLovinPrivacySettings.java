// Stand-in for the AppLovin SDK (not rebuilt): keeps the privacy flags the app sets.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static boolean ageRestrictedUser;
    private static boolean userConsent;

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        ageRestrictedUser = isAgeRestrictedUser;
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        userConsent = hasUserConsent;
    }

    public static boolean isAgeRestrictedUser(Context context) {
        return ageRestrictedUser;
    }

    public static boolean hasUserConsent(Context context) {
        return userConsent;
    }
}
