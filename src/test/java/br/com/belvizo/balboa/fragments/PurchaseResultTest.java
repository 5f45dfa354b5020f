/*
 * Checks how the subscription shop and the new shop react to the store's answers to a purchase: an
 * error, a payment, data with another payload and an item already owned. Each test binds a store
 * with bindStore or bindNewShopStore, opens a shop fragment on MainActivity, presses buy and
 * passes the parental gate with answerGate, then reads the error dialog or sends a purchase result
 * with answerPurchase. Ownership is checked through ZUProductManager with full product ids built
 * from P.
 */
package br.com.belvizo.balboa.fragments;

import static br.com.belvizo.balboa.fragments.ShopSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.StoreBillingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.turmadagalinha.MainActivity;
import br.com.belvizo.turmadagalinha.R;
import br.com.belvizo.turmadagalinha.fragments.NewShopFragment;
import br.com.belvizo.turmadagalinha.fragments.SubscriptionFragment;

/** The store's answers to a purchase, for both kinds of shop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PurchaseResultTest {

    /**
     * Set by open, so open must run before any helper that needs the activity.
     */
    private MainActivity activity;

    /**
     * Idles after building MainActivity and again after displayFragment so the fragment
     * transaction has run and getView returns the shop's view.
     */
    private View open(androidx.fragment.app.Fragment shop, String tag) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.displayFragment(shop, tag, true);
        idle();
        return shop.getView();
    }

    /**
     * Takes the id without its package prefix, e.g. "coletanea4", and prefixes P.
     */
    private static boolean owns(String id) {
        return ZUProductManager.getInstance().checkPurchaseWithProductID(P + id);
    }

    /**
     * Reads the message of the latest alert dialog; it fails if no alert dialog has been shown.
     */
    private String errorShown() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void paidSubscriptionActivatesEverythingAndErrorShowsTheDialog() {
        // A subscription subs.2 at 59900000 micros (59.90 BRL, with the weekly period bindStore
        // gives subs) and a lifetime item.
        StoreBillingService store = bindStore("subs:subs.2:59900000", "inapp:lifetime:99900000");
        View shop = open(new SubscriptionFragment(), "subs");

        // With the error set, the buy request fails, so after the gate the shop_fail dialog shows
        // and nothing is activated.
        store.setError(true);
        shop.findViewById(R.id.btn_shop).performClick();
        answerGate(activity, true);
        assertEquals(activity.getString(R.string.shop_fail), errorShown());
        assertFalse(owns("coletanea4"));

        store.setError(false);
        shop.findViewById(R.id.btn_shop).performClick();
        answerGate(activity, true);
        // Home's first tile is kept before payment, so a different view after it proves home was
        // rebuilt.
        View tile = ((ViewGroup) activity.findViewById(R.id.hm_videos_container)).getChildAt(0);
        // payLastPurchase gives the result data of the paid request, which answerPurchase delivers
        // as RESULT_OK.
        answerPurchase(activity, store.payLastPurchase());
        // One subscription unlocks both a classic collection and a mini.
        assertTrue(owns("coletanea4") && owns("mini.pt.8"));
        assertNotSame(tile, ((ViewGroup) activity.findViewById(R.id.hm_videos_container)).getChildAt(0));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("subs"));
    }

    @Test
    public void purchaseWithAnotherPayloadIsIgnored() throws Exception {
        bindStore("subs:subs.2:59900000", "inapp:lifetime:99900000");
        View buy = open(new SubscriptionFragment(), "subs").findViewById(R.id.btn_shop);
        buy.performClick();
        answerGate(activity, true);
        // Purchase data for the right product but with the payload "other", which the app does not
        // accept: nothing activates and the shop stays open.
        String data = new JSONObject().put("productId", P + "subs.2").put("developerPayload", "other").toString();
        answerPurchase(activity, new Intent().putExtra("INAPP_PURCHASE_DATA", data));
        assertFalse(owns("coletanea4"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("subs"));
    }

    @Test
    public void responseCodesOfTheStore() {
        // The classic promo costs 9900000 micros, i.e. 9.90 BRL.
        StoreBillingService store = bindNewShopStore("9900000");
        View shop = open(new NewShopFragment(), "newshop");
        // Child 2 of the collection list is the row whose purchase concerns coletanea2, as the
        // ownership checks below show.
        View row = ((ViewGroup) shop.findViewById(R.id.sh_col_list)).getChildAt(2);

        // 0: the purchase screen opens, nothing is activated until it answers paid
        row.performClick();
        answerGate(activity, true);
        // A last intent sender request shows that the app launched the store's purchase screen.
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
        assertFalse(owns("coletanea2"));

        // 6: the error dialog
        store.setError(true);
        row.performClick();
        answerGate(activity, true);
        assertEquals(activity.getString(R.string.shop_fail), errorShown());
        assertFalse(owns("coletanea2"));

        // 7: already owned, activated at once
        store.setError(false);
        // The store now reports coletanea2 as owned, so the app activates it straight after the
        // gate, without a purchase screen, and closes the shop.
        store.setOwned("inapp", P + "coletanea2");
        row.performClick();
        answerGate(activity, true);
        assertTrue(owns("coletanea2"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("newshop"));
    }
}
