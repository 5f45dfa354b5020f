/*
 * Robolectric tests, on a landscape 640x360 dp configuration, of how store ownership reaches the
 * app. They cover restore from the options screen, a purchases-updated broadcast on the home
 * screen, and interstitial ads. Each test first binds the test store through the shop support
 * helpers.
 */
package br.com.belvizo.balboa.activities;

import static br.com.belvizo.balboa.fragments.ShopSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.billing.StoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.turmadagalinha.MainActivity;
import br.com.belvizo.turmadagalinha.OptionsActivity;
import br.com.belvizo.turmadagalinha.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ZUActivityBillingTest {

    @Test
    public void restoreAndPurchasesUpdatedActivateWhatTheStoreOwns() {
        StoreBillingService store = bindStore();
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        // The screen is let settle with idle before it is driven.
        idle();
        options.findViewById(R.id.op_btn_restore).performClick();
        // With nothing owned, restore fails: the failure message is shown and the options screen
        // stays open.
        assertEquals(options.getString(R.string.balboa_restore_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(options.isFinishing());

        // a subscription alone restores every product, and options closes
        store.setOwned("subs", P + "subs.2");
        // The same button, pressed again, now finds a subscription owned in the store.
        options.findViewById(R.id.op_btn_restore).performClick();
        assertTrue(options.isFinishing());
        // Two other products become purchased, which shows that the subscription grants more than
        // its own id.
        assertTrue(ZUProductManager.getInstance().checkPurchaseWithProductID(P + "coletanea4"));
        assertTrue(ZUProductManager.getInstance().checkPurchaseWithProductID(P + "mini.pt.8"));

        // the store tells of it while the home screen is shown: success, and no failure beside it
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Sent through the application. Only the latest dialog is read, so a failure dialog shown
        // after the success one would fail the assertion.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
        assertEquals(home.getString(R.string.balboa_promocode_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void interstitialsOnlyWhileNothingPaidIsOwned() {
        bindStore();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While nothing paid is owned, an interstitial loads and may be shown, and showing it uses
        // it up, so it is no longer loaded.
        activity.loadInterstitial();
        assertTrue(activity.canShowAd());
        activity.showInterstitial();
        assertFalse(activity.interstitialAdMob.isLoaded());

        // Once a paid product is activated, a fresh activity never creates the ad object and
        // reports that ads can't be shown.
        ZUProductManager.getInstance().activateProductWithID(P + "coletanea2", true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.loadInterstitial();
        assertNull(activity.interstitialAdMob);
        activity.showInterstitial();
        assertFalse(activity.canShowAd());
    }
}
