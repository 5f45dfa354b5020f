/*
 * Checks ZUProductManager, the app-wide singleton, against the catalog loaded at start and its
 * activation rules. The first test reads counts and orders from the catalog queries; the second
 * activates products, a collection and a mini bundle and reads the result both through
 * checkPurchaseWithProductID and through the boolean flags in the package-named shared
 * preferences.
 */
package br.com.belvizo.balboa.models.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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

    /**
     * Prefix of every product and collection id in the catalog.
     */
    private static final String P = "br.com.belvizo.turmadagalinha.";

    /**
     * The singleton's catalog loaded at start, shared with the rest of the app.
     */
    private final ZUProductManager manager = ZUProductManager.getInstance();

    /**
     * Maps products to their ids in list order, so whole lists compare with equals.
     */
    private List<String> ids(List<ZUProduct> products) {
        List<String> ids = new ArrayList<>();
        for (ZUProduct product : products) {
            ids.add(product.getProductID());
        }
        return ids;
    }

    /**
     * Reads the flag keyed by the full product id from the preferences named after the package; it
     * is false when never written.
     */
    private boolean flag(String productID) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(productID, false);
    }

    @Test
    public void catalogQueriesAndOrder() {
        // The four pt classic collections come in order, so index i holds coletanea(i+1).
        ArrayList<ZUCollection> classic = manager.collectionsWithLanguage("pt", "classic");
        assertEquals(4, classic.size());
        for (int i = 0; i < classic.size(); i++) {
            assertEquals(P + "coletanea" + (i + 1), classic.get(i).getCollectionID());
        }
        // Twelve pt collections in all when no kind is given.
        assertEquals(12, manager.collectionsWithLanguage("pt").size());

        // The first classic collection holds the embedded product first, then pt1_2 and pt1_3.
        assertEquals(List.of(P + "lottiedottiechicken", P + "pt1_2", P + "pt1_3"), ids(manager.productsWithCollection(classic.get(0))));
        assertEquals(2, manager.totalProductsWithFreeProducts(classic.get(1).getCollectionID(), false));
        // The boolean changes the catalog count from 34 to 27.
        assertEquals(34, manager.totalProductsWithFreeProducts(true));
        assertEquals(27, manager.totalProductsWithFreeProducts(false));

        // only the embedded free product is on the device at first
        assertEquals(List.of(P + "lottiedottiechicken"), ids(manager.playableProductsWithLanguage("pt")));
        // The embedded product is playable without being downloaded, so the downloaded list stays
        // empty.
        assertTrue(manager.downloadedProducts().isEmpty());
    }

    @Test
    public void activationByProductCollectionAndPromo() {
        // The promo shows while nothing is bought; a single product purchase hides it.
        assertTrue(manager.shouldShowPromo());
        assertFalse(manager.checkPurchaseWithProductID(P + "pt2_2"));

        // Activating one product writes its flag but does not unlock its collection.
        manager.activateProductWithID(P + "pt2_2", true);
        assertTrue(flag(P + "pt2_2"));
        assertTrue(manager.checkPurchaseWithProductID(P + "pt2_2"));
        assertFalse(manager.checkPurchaseWithProductID(P + "coletanea2"));
        assertFalse(manager.shouldShowPromo());

        // Activating a collection writes the flags of its products, e.g. pt2_3, but not of the
        // all-collections promo.
        manager.activateProductWithID(P + "coletanea2", true);
        assertTrue(manager.checkPurchaseWithProductID(P + "coletanea2"));
        assertTrue(flag(P + "pt2_3"));
        assertFalse(manager.checkPurchaseWithProductID(P + "coletaneatodos"));

        // The mini bundle counts for both its own id and mini.pt.all, and writes flags for mini
        // products only, not for classic ones like pt3_2.
        manager.activateProductWithID(P + "mini.pt.all.2", false);
        assertTrue(manager.checkPurchaseWithProductID(P + "mini.pt.all.2"));
        assertTrue(manager.checkPurchaseWithProductID(P + "mini.pt.all"));
        assertTrue(flag(P + "mini4_2"));
        assertFalse(flag(P + "pt3_2"));
    }
}
