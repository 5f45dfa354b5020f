// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.models.managers;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;

public class ZUProductManager {
    public interface OnRestorePurchasesListener {
        void onSuccess();
        void onFail();
    }
    private static ZUProductManager instance;
    public static ZUProductManager getInstance() { if (instance == null) instance = new ZUProductManager(); return instance; }
    public ArrayList<ZUProduct> getObjects() { return new ArrayList<>(); }
    public ArrayList<ZUCollection> getCollections() { return new ArrayList<>(); }
    public ArrayList<ZUCollection> collectionsWithLanguage(String language) { return new ArrayList<>(); }
    public ArrayList<ZUCollection> collectionsWithLanguage(String language, String group) { return new ArrayList<>(); }
    public ArrayList<ZUProduct> productsWithCollection(ZUCollection collection) { return new ArrayList<>(); }
    public ArrayList<ZUProduct> productsWithCollection(String collectionID) { return new ArrayList<>(); }
    public ArrayList<ZUProduct> playableProductsWithLanguage(String language) { return new ArrayList<>(); }
    public ArrayList<ZUProduct> downloadedProducts() { return new ArrayList<>(); }
    public int totalProductsWithFreeProducts(boolean withFree) { return 0; }
    public int totalProductsWithFreeProducts(String collectionID, boolean withFree) { return 0; }
    public boolean checkPurchaseWithProductID(String productID) { return false; }
    public void activateProductWithID(String id, boolean activate) { }
    public boolean shouldShowPromo() { return true; }
    public void restorePurchases(IInAppBillingService service, OnRestorePurchasesListener listener) { }
}
