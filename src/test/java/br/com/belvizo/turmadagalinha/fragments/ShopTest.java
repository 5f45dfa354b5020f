/*
 * Tests the shop screens reached from the home screen: the subscription shop, the special offer,
 * the new shop and the variable shop. Prices come from bindStore, and purchases are completed with
 * answerGate and answerPurchase. Each store entry reads type:id:price, and the shown price is the
 * last field divided by a million, e.g. 59900000 shows as BRL 59.90. start launches MainActivity
 * and idles. shop returns the view of the fragment with a given tag, or null. Each test binds the
 * store first, then starts or displays a fragment, then taps and checks the texts.
 */
package br.com.belvizo.turmadagalinha.fragments;

import static br.com.belvizo.balboa.fragments.ShopSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.vending.billing.StoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.Currency;

import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.turmadagalinha.MainActivity;
import br.com.belvizo.turmadagalinha.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ShopTest {

    /**
     * The yearly subscription whose 59.90 the subscription shop shows when nobody is signed in.
     */
    private static final String SUBS = "subs:subs.2:59900000";
    private static final String LIFETIME = "inapp:lifetime:99900000";
    /**
     * Three packs: classic at 14.90, mini at 9.90 and the combo at 19.90. The offer's old price,
     * 24.80, is 14.90 + 9.90.
     */
    private static final String[] PACKS = {"inapp:coletaneatodos:14900000", "inapp:mini.pt.all.2:9900000", "inapp:special.1:19900000"};

    private MainActivity activity;

    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private View shop(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when no fragment has the tag, e.g. after the shop has closed itself.
        return fragment == null ? null : fragment.getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String brl(double price) {
        // The currency symbol, a space, then the price with two decimals in the default locale,
        // e.g. 24.8 gives "<symbol> 24.80".
        return Currency.getInstance("BRL").getSymbol() + " " + new DecimalFormat("0.00").format(price);
    }

    private static boolean owns(String id) {
        return ZUProductManager.getInstance().checkPurchaseWithProductID(P + id);
    }

    /** Taps the home tile of "A fazenda" (coletanea4, not purchased). */
    private void tapUnpaidTile() {
        // Only the first row is searched, so the tile must sit there. The loop doesn't stop early,
        // so every tile with a matching title is tapped.
        ViewGroup row = activity.findViewById(R.id.hm_videos_container);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (text(row.getChildAt(i), R.id.hm_title).equals("A fazenda")) {
                row.getChildAt(i).findViewById(R.id.hm_thumb).performClick();
            }
        }
        // Idling commits the shop fragment the tap adds before it is looked up.
        idle();
    }

    @Test
    public void unpaidTileOpensTheSubscriptionShop() {
        // Two subscriptions and a lifetime item; with no login, the shop shows the 59.90 one.
        bindStore(SUBS, "subs:subs.30:29900000", LIFETIME);
        start();
        tapUnpaidTile();
        View shop = shop("subs");
        TextView buy = shop.findViewById(R.id.btn_shop);
        assertEquals("7 dias grátis, depois BRL 59.90 por ano", text(shop, R.id.txtTrialNPrice));
        assertEquals(activity.getString(R.string.subscription_info, "BRL 59.90"), text(shop, R.id.products_description));
        assertEquals("Experimente grátis", buy.getText().toString());

        // Choosing lifetime switches the description and button text, and its button is disabled
        // while it is the selected option.
        shop.findViewById(R.id.btn_lifetime).performClick();
        assertEquals(activity.getString(R.string.sh_mini_product_description_lifetime, "BRL 99.90"), text(shop, R.id.products_description));
        assertEquals("Continuar com a compra", buy.getText().toString());
        assertFalse(shop.findViewById(R.id.btn_lifetime).isEnabled());
        // Going back to yearly restores the trial button text.
        shop.findViewById(R.id.btn_yearly).performClick();
        assertEquals("Experimente grátis", buy.getText().toString());

        // unpaid: the store's purchase screen opens and nothing is activated
        buy.performClick();
        answerGate(activity, true);
        // A recorded intent-sender request means the store's purchase screen was launched; it is
        // never paid, so coletanea4 stays unowned.
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
        assertFalse(owns("coletanea4"));

        // signed in (the login screen's flag): the shop offers the other yearly subscription
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("isLoggedIn", true).commit();
        // Relaunched after the flag is written so the shop reads it; subs.30 at 29.90 is offered
        // instead.
        start();
        tapUnpaidTile();
        assertEquals("7 dias grátis, depois BRL 29.90 por ano", text(shop("subs"), R.id.txtTrialNPrice));

        // a store that can't give the details: the shop closes
        bindStore();
        // No entries are bound, so the details can't load, and the shop closes itself.
        start();
        tapUnpaidTile();
        assertNull(shop("subs"));
    }

    @Test
    public void specialOfferSumsThePacksAndBuysTheCombo() {
        StoreBillingService store = bindStore(PACKS);
        MainActivity home = start();
        // the offer button shows once Portuguese is picked in the language menu
        for (int i = 0; i < 2; i++) {
            home.findViewById(R.id.hm_lang_op1).performClick();
            // A second of idle time after each tap lets delayed work posted by the menu run before
            // the next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.hm_special).getVisibility());
        home.findViewById(R.id.hm_special).performClick();
        idle();
        View offer = shop("offer");
        // The old price sums the classic 14.90 and the mini 9.90; the offer itself is the combo's
        // 19.90.
        assertEquals(brl(24.80), text(offer, R.id.oldPrice));
        assertEquals(brl(19.90), text(offer, R.id.offerPrice));

        offer.findViewById(R.id.btnBuy).performClick();
        answerGate(activity, true);
        // The store's result for the purchase just started is handed to the activity, after which
        // special.1 is owned and the offer closes.
        answerPurchase(activity, store.payLastPurchase());
        assertTrue(owns("special.1"));
        assertNull(shop("offer"));
    }

    /**
     * Binds the store with the given classic promo price, launches the home screen and shows
     * NewShopFragment under the tag newshop.
     */
    private StoreBillingService newShopStore(String classicPromo) {
        StoreBillingService store = bindNewShopStore(classicPromo);
        start().displayFragment(new NewShopFragment(), "newshop", true);
        idle();
        return store;
    }

    @Test
    public void newShopShowsPagesPricesAndOwnedCollections() {
        // One collection is owned before the shop is built, so page two marks it as bought.
        ZUProductManager.getInstance().activateProductWithID(P + "coletanea1", true);
        StoreBillingService store = newShopStore("9900000");
        View shop = shop("newshop");

        // page one: the classic promo is the best offer (9.90 < 3 x 4.90), the mini one is not
        assertEquals("BRL 9.90", text(shop, R.id.sh_classic_bt));
        // 6 videos for 9.90 comes to 1.65 per video (9.90 / 6).
        assertEquals(activity.getString(R.string.sh_discount_desc, 6, Currency.getInstance("BRL").getSymbol(), new DecimalFormat("0.00").format(1.65)), text(shop, R.id.sh_classic_desc));
        assertEquals("Ver ofertas", text(shop, R.id.sh_mini_bt));
        shop.findViewById(R.id.sh_other_bt).performClick();

        // page two: a header and a row per collection, the owned one marked
        ViewGroup list = shop.findViewById(R.id.sh_col_list);
        // Index 0 is the header and the collections follow; row 1 is the owned collection.
        assertEquals(14, list.getChildCount());
        assertEquals("6 vídeos em Português", text(list.getChildAt(0), R.id.sh_desc));
        assertEquals("Coleção 1", text(list.getChildAt(1), R.id.sh_title));
        assertEquals("Comprado", text(list.getChildAt(1), R.id.sh_price));
        assertEquals("BRL 4.90", text(list.getChildAt(2), R.id.sh_price));
        assertEquals(View.GONE, list.getChildAt(5).findViewById(R.id.sh_bt).getVisibility());

        // Row 2, priced at 4.90, buys coletanea2 alone; coletanea3 stays unowned.
        list.getChildAt(2).performClick();
        answerGate(activity, true);
        answerPurchase(activity, store.payLastPurchase());
        assertTrue(owns("coletanea2"));
        assertFalse(owns("coletanea3"));
    }

    @Test
    public void variableShopOffersWhatIsMissing() {
        StoreBillingService store = bindStore(PACKS);
        start().displayFragment(new VariableShopFragment(), "variable", true);
        idle();
        View shop = shop("variable");
        // Nothing is owned yet, so the combo shows at 19.90 with 24 videos.
        assertEquals(brl(19.90), text(shop, R.id.btnBuyCombotxt));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.btnBuyCombo).getVisibility());
        assertEquals("24 vídeos", text(shop, R.id.qtdVideoCombo));

        shop.findViewById(R.id.btnBuyClassictxt).performClick();
        answerGate(activity, true);
        answerPurchase(activity, store.payLastPurchase());
        assertTrue(owns("coletaneatodos"));

        // with the classic pack owned, only the mini one is offered
        activity.displayFragment(new VariableShopFragment(), "variable", true);
        idle();
        shop = shop("variable");
        assertEquals(brl(9.90), text(shop, R.id.btnBuyMinitxt));
        assertEquals("16 vídeos em português", text(shop, R.id.qtdVideoMini));
    }

    @Test
    public void variableShopStopsOfferingTheOwnedMiniPack() {
        StoreBillingService store = bindStore(PACKS);
        start().displayFragment(new VariableShopFragment(), "variable", true);
        idle();
        shop("variable").findViewById(R.id.btnBuyMinitxt).performClick();
        answerGate(activity, true);
        answerPurchase(activity, store.payLastPurchase());

        // the pack is the four collections the mini page lists: only the classic one is offered now
        activity.displayFragment(new VariableShopFragment(), "variable", true);
        idle();
        View shop = shop("variable");
        assertEquals(brl(14.90), text(shop, R.id.btnBuyClassic));
        // Null means the mini button is absent from the rebuilt layout, not merely hidden.
        assertNull(shop.findViewById(R.id.btnBuyMinitxt));
    }

    @Test
    public void bestOfferOnlyWhenCheaperThanTheMissingItems() {
        // 9.80 for the two missing collections against 9.90 for the promo: not the best offer
        ZUProductManager.getInstance().activateProductWithID(P + "coletanea1", true);
        ZUProductManager.getInstance().activateProductWithID(P + "coletanea2", true);
        newShopStore("9900000");
        View shop = shop("newshop");
        // As it isn't the best offer, the classic button falls back to the generic text, and the
        // descriptions count the missing videos.
        assertEquals("Ver ofertas", text(shop, R.id.sh_classic_bt));
        assertEquals("4 vídeos novos", text(shop, R.id.sh_classic_desc));
        assertEquals("8 vídeos novos", text(shop, R.id.sh_mini_desc));
        assertEquals(View.GONE, ((ViewGroup) shop.findViewById(R.id.sh_col_list)).getChildAt(0).findViewById(R.id.sh_desc).getVisibility());

        // 9.70: cheaper than the missing items
        activity.closeFragments();
        // 9.70 is below the 9.80 of the two missing collections, so the promo becomes the best
        // offer and its price shows on the button.
        newShopStore("9700000");
        assertEquals("BRL 9.70", text(shop("newshop"), R.id.sh_classic_bt));
    }

    @Test
    public void pricesAndTrialComeFromTheSkuJson() {
        StoreBillingService store = bindStore(LIFETIME);
        // Adds subs.2 with the ISO 8601 trial period P1W3D, which is one week plus three days (10
        // days), priced at 5990000, shown as USD 5.99.
        store.addSku("subs", P + "subs.2", 5990000, "USD", "P1W3D");
        start();
        tapUnpaidTile();
        assertEquals("10 dias grátis, depois USD 5.99 por ano", text(shop("subs"), R.id.txtTrialNPrice));
    }
}
