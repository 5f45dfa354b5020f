// Stand-in for the AdColony SDK (not rebuilt): takes the privacy frameworks and consent strings.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";
    public static final String COPPA = "COPPA";

    /**
     * Arguments are dropped here.
     */
    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        return this;
    }
}
