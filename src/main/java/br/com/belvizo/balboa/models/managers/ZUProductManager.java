package br.com.belvizo.balboa.models.managers;

import android.content.Context;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZUPromo;

/**
 * The catalog's collections and products (from ZUConfigManager's catalog.json) and their purchases.
 */
public class ZUProductManager {

    public interface OnRestorePurchasesListener {
        void onSuccess();

        void onFail();
    }

    private static ZUProductManager instance;

    private ArrayList<ZUCollection> collections = new ArrayList<>();
    private ArrayList<ZUProduct> products = new ArrayList<>();

    public static ZUProductManager getInstance() {
        if (instance == null) {
            instance = new ZUProductManager();
        }
        return instance;
    }

    private ZUProductManager() {
        // Built once from the config. Without a "collections" array the catalog is empty.
        JSONArray array = ZUConfigManager.getInstance().config.optJSONArray("collections");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject c = array.optJSONObject(i);
            // Missing numbers read as 0 and missing flags as false.
            ZUCollection collection = new ZUCollection(c.optString("id"), c.optString("name"), c.optString("language"),
                    c.optString("group"), c.optInt("order"), c.optString("promo"));
            collections.add(collection);

            // Each collection entry needs a "products" array. Only the outer array may be absent.
            JSONArray items = c.optJSONArray("products");
            for (int j = 0; j < items.length(); j++) {
                JSONObject p = items.optJSONObject(j);
                products.add(new ZUProduct(p.optString("id"), collection, p.optString("name"), p.optString("assets"),
                        p.optString("bundle"), p.optInt("order"), p.optBoolean("free"), p.optBoolean("embedded")));
            }
        }
    }

    /**
     * This is the live list, not a copy, so changes reach every caller, including
     * ZUProduct.CREATOR.
     */
    public ArrayList<ZUProduct> getObjects() {
        return products;
    }

    public ArrayList<ZUCollection> getCollections() {
        return collections;
    }

    public ArrayList<ZUCollection> collectionsWithLanguage(String language) {
        return collectionsWithLanguage(language, null);
    }

    /**
     * Collections of the language (and group, when given) by their order.
     */
    public ArrayList<ZUCollection> collectionsWithLanguage(String language, String group) {
        ArrayList<ZUCollection> list = new ArrayList<>();
        for (ZUCollection collection : collections) {
            // A null group matches every group.
            if (collection.getLanguage().equals(language) && (group == null || collection.getGroup().equals(group))) {
                list.add(collection);
            }
        }
        // Collections.sort is stable, so collections with equal orders keep catalog order.
        Collections.sort(list, new Comparator<ZUCollection>() {
            @Override
            public int compare(ZUCollection c1, ZUCollection c2) {
                return c1.getOrder() - c2.getOrder();
            }
        });
        return list;
    }

    public ArrayList<ZUProduct> productsWithCollection(ZUCollection collection) {
        return productsWithCollection(collection.getCollectionID());
    }

    /**
     * Products of the collection by their order.
     */
    public ArrayList<ZUProduct> productsWithCollection(String collectionID) {
        ArrayList<ZUProduct> list = new ArrayList<>();
        for (ZUProduct product : products) {
            if (product.getCollection().getCollectionID().equals(collectionID)) {
                list.add(product);
            }
        }
        // Products with equal orders keep catalog order.
        Collections.sort(list, new Comparator<ZUProduct>() {
            @Override
            public int compare(ZUProduct p1, ZUProduct p2) {
                return p1.getOrder() - p2.getOrder();
            }
        });
        return list;
    }

    /**
     * Purchased and downloaded products of the language, collection after collection.
     */
    public ArrayList<ZUProduct> playableProductsWithLanguage(String language) {
        ArrayList<ZUProduct> list = new ArrayList<>();
        for (ZUCollection collection : collectionsWithLanguage(language)) {
            for (ZUProduct product : productsWithCollection(collection)) {
                // Both flags are checked per product, and isPurchased reads preferences each time.
                if (product.isPurchased() && product.isDownloaded()) {
                    list.add(product);
                }
            }
        }
        return list;
    }

    /**
     * Products whose content was downloaded (embedded ones can't be deleted, so they are left out).
     */
    public ArrayList<ZUProduct> downloadedProducts() {
        ArrayList<ZUProduct> list = new ArrayList<>();
        for (ZUProduct product : products) {
            if (!product.isEmbedded() && product.isDownloaded()) {
                list.add(product);
            }
        }
        return list;
    }

    /**
     * Counts products of every language and collection.
     */
    public int totalProductsWithFreeProducts(boolean withFree) {
        int total = 0;
        for (ZUProduct product : products) {
            if (withFree || !product.isFree()) {
                total++;
            }
        }
        return total;
    }

    public int totalProductsWithFreeProducts(String collectionID, boolean withFree) {
        int total = 0;
        for (ZUProduct product : productsWithCollection(collectionID)) {
            if (withFree || !product.isFree()) {
                total++;
            }
        }
        return total;
    }

    /**
     * Products under an id: a product, a collection, a promo (its collections) or one of the
     * catalog's "unlockAll" ids (the subscriptions and the lifetime purchase: every product).
     */
    private ArrayList<ZUProduct> productsWithID(String id) {
        // unlockAll ids are checked first and return the whole product list itself.
        JSONArray unlockAll = ZUConfigManager.getInstance().config.optJSONArray("unlockAll");
        for (int i = 0; unlockAll != null && i < unlockAll.length(); i++) {
            if (unlockAll.optString(i).equals(id)) {
                return products;
            }
        }
        // Current promos are tried before legacy ones.
        ZUPromo promo = ZUPromoManager.getInstance().getObjects().get(id);
        if (promo == null) {
            promo = ZUPromoManager.getInstance().getLegacyObjects().get(id);
        }
        ArrayList<ZUProduct> list = new ArrayList<>();
        // Without a promo the id is tried as a collection id. An unknown id adds nothing here.
        for (String collectionID : promo == null ? Collections.singletonList(id) : promo.getItems()) {
            list.addAll(productsWithCollection(collectionID));
        }
        // The id is also matched as a product id, so a collection and a product sharing one both
        // count.
        for (ZUProduct product : products) {
            if (product.getProductID().equals(id)) {
                list.add(product);
            }
        }
        return list;
    }

    /**
     * True when every product under the id (product, collection, promo or unlockAll id) is purchased.
     */
    public boolean checkPurchaseWithProductID(String productID) {
        ArrayList<ZUProduct> list = productsWithID(productID);
        for (ZUProduct product : list) {
            if (!product.isPurchased()) {
                return false;
            }
        }
        // An unknown id gives an empty list and counts as not purchased.
        return !list.isEmpty();
    }

    /**
     * Stores the purchase flag of every product under the id (product, collection, promo or
     * unlockAll id) where Authentication reads and clears it.
     *
     * @param fromStore true when the store has just sold it, false for restores and tests
     */
    public void activateProductWithID(String id, boolean fromStore) {
        Context context = ZUApplication.getContext();
        // An unknown id activates nothing and raises no error.
        ArrayList<ZUProduct> list = productsWithID(id);
        for (ZUProduct product : list) {
            // apply() updates the preferences in memory at once and writes them to disk later.
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(product.getProductID(), true).apply();
        }
    }

    /**
     * Ads and promos apply while nothing paid is owned.
     */
    public boolean shouldShowPromo() {
        // Free products always count as purchased, so they are skipped.
        for (ZUProduct product : products) {
            if (!product.isFree() && product.isPurchased()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Activates every in-app item and subscription the store says the user owns; nothing owned
     * (or no store) fails.
     */
    public void restorePurchases(IInAppBillingService service, OnRestorePurchasesListener listener) {
        ArrayList<String> owned = ZUSubscriptionManager.ownedPurchases(service, "inapp");
        // In-app and subscription ids are activated alike. productsWithID decides what each one
        // unlocks.
        owned.addAll(ZUSubscriptionManager.ownedPurchases(service, "subs"));

        // The listener gets exactly one call: onFail when nothing is owned, onSuccess otherwise.
        if (owned.isEmpty()) {
            listener.onFail();
            return;
        }
        for (String id : owned) {
            // fromStore false marks this as a restore rather than a new sale.
            activateProductWithID(id, false);
        }
        listener.onSuccess();
    }
}
