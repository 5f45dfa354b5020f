/*
 * Application subclass that, at process start, initializes ads when no consent is recorded yet,
 * rechecks a stored active subscription, caches the current language in mLanguage for activities,
 * and pings a server with the stored user ID. Its persistent state lives in the SharedPreferences
 * file named after the package, with keys prefixed by the package name.
 */
package br.com.belvizo.turmadagalinha;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDex;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.turmadagalinha.helper.Authentication;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class Application extends ZUApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // setConsent runs before startAds, so after the first start hasConsent is true and
        // startAds is no longer called from here.
        if (!ZUConfigManager.getInstance().hasConsent()) {
            ZUConfigManager.getInstance().setConsent();
            startAds();
        }

        // The subscription is checked only when an earlier run stored activeSubscription as true.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        if (prefs.getBoolean(getPackageName() + ".activeSubscription", false)) {
            Authentication authentication = new Authentication(this);
            authentication.checkSubscriptionStatus();
        }

        mLanguage = ZUConfigManager.getInstance().getCurrentLanguage();

        ping();
    }

    public void ping() {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // -1 means no stored ID; only positive IDs are sent, as the u query parameter.
        int userID = prefs.getInt(getPackageName() + ".userID", -1);
        if (userID > 0) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.get("https://id.app-service.example/register/ping/?u=" + userID, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }
    }

    /**
     * Privacy flags are set before the ad SDKs initialize: the user is marked age-restricted with
     * no consent, and the GDPR and COPPA frameworks are required. The base startAds runs last.
     */
    @Override
    public void startAds() {
        Context context = getApplicationContext();
        AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context);
        AppLovinPrivacySettings.setHasUserConsent(false, context);

        AppLovinSdk.initializeSdk(context);

        AdColonyAppOptions appOptions = new AdColonyAppOptions()
                .setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true)
                .setPrivacyConsentString(AdColonyAppOptions.GDPR, "0")
                .setPrivacyFrameworkRequired(AdColonyAppOptions.COPPA, true);

        AdColony.configure(this, appOptions, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");

        super.startAds();
    }

    public boolean hasSeenOnBoard() {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(getPackageName() + ".seenOnboard", false);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
