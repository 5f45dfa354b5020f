// Stand-in for the AdColony SDK (not rebuilt): keeps the privacy frameworks and consent strings.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";
    public static final String COPPA = "COPPA";

    private final Map<String, Boolean> frameworks = new HashMap<>();
    private final Map<String, String> consents = new HashMap<>();

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        frameworks.put(framework, required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        consents.put(framework, consent);
        return this;
    }

    public boolean getPrivacyFrameworkRequired(String framework) {
        return Boolean.TRUE.equals(frameworks.get(framework));
    }

    public String getPrivacyConsentString(String framework) {
        return consents.get(framework);
    }
}
