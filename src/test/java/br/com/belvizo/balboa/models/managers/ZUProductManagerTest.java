package br.com.belvizo.balboa.models.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.vending.billing.StoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;

/**
 * The catalog as the app loads it at start (assets/catalog.json) and the purchases kept where
 * Authentication reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class ZUProductManagerTest {

    private static final String P = "br.com.belvizo.turmadagalinha.";

    private final ZUProductManager manager = ZUProductManager.getInstance();

    private List<String> ids(List<ZUProduct> products) {
        List<String> ids = new ArrayList<>();
        for (ZUProduct product : products) {
            ids.add(product.getProductID());
        }
        return ids;
    }

    private boolean flag(String productID) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(productID, false);
    }

    @Test
    public void catalogQueriesAndOrder() {
        ArrayList<ZUCollection> classic = manager.collectionsWithLanguage("pt", "classic");
        assertEquals(4, classic.size());
        for (int i = 0; i < classic.size(); i++) {
            assertEquals(P + "coletanea" + (i + 1), classic.get(i).getCollectionID());
            assertEquals(i + 1, classic.get(i).getOrder());
        }
        assertEquals(8, manager.collectionsWithLanguage("pt", "mini").size());
        assertEquals(12, manager.collectionsWithLanguage("pt").size());
        for (String language : ZUConfigManager.getInstance().getAvailableLanguages()) {
            assertFalse(manager.collectionsWithLanguage(language, "classic").isEmpty());
        }

        List<ZUProduct> products = manager.productsWithCollection(classic.get(0));
        assertEquals(List.of(P + "lottiedottiechicken", P + "pt1_2", P + "pt1_3"), ids(products));
        assertEquals(2, products.get(2).getOrder());
        assertEquals(P + "coletaneatodos", products.get(1).getPromo().getPromoID());
        assertEquals(8, products.get(1).getPromo().getTotalProducts());
        assertEquals(3, classic.get(1).getTotalProducts(true));
        assertEquals(2, classic.get(1).getTotalProducts(false));
        assertEquals(34, manager.totalProductsWithFreeProducts(true));
        assertEquals(27, manager.totalProductsWithFreeProducts(false));

        // only the embedded free product is on the device at first
        assertEquals(List.of(P + "lottiedottiechicken"), ids(manager.playableProductsWithLanguage("pt")));
        assertTrue(manager.playableProductsWithLanguage("en").isEmpty());
        assertTrue(manager.downloadedProducts().isEmpty());
    }

    @Test
    public void activationByProductCollectionAndPromo() {
        assertTrue(manager.shouldShowPromo());
        assertFalse(manager.checkPurchaseWithProductID(P + "pt2_2"));

        manager.activateProductWithID(P + "pt2_2", true);
        assertTrue(flag(P + "pt2_2"));
        assertTrue(manager.checkPurchaseWithProductID(P + "pt2_2"));
        assertFalse(manager.checkPurchaseWithProductID(P + "coletanea2"));
        assertFalse(manager.shouldShowPromo());

        manager.activateProductWithID(P + "coletanea2", true);
        assertTrue(manager.checkPurchaseWithProductID(P + "coletanea2"));
        assertTrue(flag(P + "pt2_3"));
        assertFalse(manager.checkPurchaseWithProductID(P + "coletaneatodos"));

        manager.activateProductWithID(P + "mini.pt.all.2", false);
        assertTrue(manager.checkPurchaseWithProductID(P + "mini.pt.all.2"));
        assertTrue(manager.checkPurchaseWithProductID(P + "mini.pt.all"));
        assertTrue(flag(P + "mini4_2"));
        assertFalse(flag(P + "pt3_2"));
    }

    @Test
    public void restoreWithOwnedAndWithNothingOwned() {
        final List<String> results = new ArrayList<>();
        ZUProductManager.OnRestorePurchasesListener listener = new ZUProductManager.OnRestorePurchasesListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFail() {
                results.add("fail");
            }
        };
        ZUSubscriptionManager.OnRestorePurchasesListener subsListener = new ZUSubscriptionManager.OnRestorePurchasesListener() {
            @Override
            public void onSuccess() {
                results.add("subs success");
            }

            @Override
            public void onFail() {
                results.add("subs fail");
            }
        };
        StoreBillingService store = new StoreBillingService(RuntimeEnvironment.getApplication());

        manager.restorePurchases(store, listener);
        manager.restorePurchases(null, listener);
        ZUSubscriptionManager.getInstance().restorePurchases(store, subsListener);
        assertEquals(List.of("fail", "fail", "subs fail"), results);
        assertTrue(manager.shouldShowPromo());

        store.setOwned("inapp", P + "coletanea3");
        manager.restorePurchases(store, listener);
        assertEquals("success", results.get(3));
        assertTrue(manager.checkPurchaseWithProductID(P + "coletanea3"));
        assertFalse(manager.checkPurchaseWithProductID(P + "coletanea4"));

        store.setOwned("subs", P + "subs.2");
        ZUSubscriptionManager.getInstance().restorePurchases(store, subsListener);
        assertEquals("subs success", results.get(4));
        assertTrue(manager.checkPurchaseWithProductID(P + "special.1"));
        assertTrue(manager.checkPurchaseWithProductID(P + "classic.it.all"));
    }
}
