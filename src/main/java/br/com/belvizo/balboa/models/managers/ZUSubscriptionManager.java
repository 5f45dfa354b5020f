package br.com.belvizo.balboa.models.managers;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import br.com.belvizo.balboa.ZUApplication;

/**
 * Store subscriptions: an owned subscription of the catalog entitles every product.
 */
public class ZUSubscriptionManager {

    public interface OnRestorePurchasesListener {
        void onSuccess();

        void onFail();
    }

    private static ZUSubscriptionManager instance;

    /**
     * Created on the first call, then the same instance every time.
     */
    public static ZUSubscriptionManager getInstance() {
        if (instance == null) {
            instance = new ZUSubscriptionManager();
        }
        return instance;
    }

    /**
     * Ids of the items of the type ("inapp" or "subs") the store says the user owns; none without a store.
     */
    static ArrayList<String> ownedPurchases(IInAppBillingService service, String type) {
        // Any exception, a nonzero response code or a missing item list all give an empty list.
        ArrayList<String> owned = new ArrayList<>();
        try {
            if (service != null) {
                // API version 3, and a null continuation token, so only the first page of owned
                // items is read.
                Bundle purchases = service.getPurchases(3, ZUApplication.getContext().getPackageName(), type, null);
                ArrayList<String> items = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                if (purchases.getInt("RESPONSE_CODE") == 0 && items != null) {
                    owned = items;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return owned;
    }

    /**
     * Every owned id is activated in store order until one checks as purchased. onSuccess is
     * called at most once, and onFail when no id checks, including when the store returns none.
     */
    public void restorePurchases(IInAppBillingService service, OnRestorePurchasesListener listener) {
        ArrayList<String> owned = ownedPurchases(service, "subs");

        // a subscription id of the catalog activates every product; other ids activate nothing
        for (String subscription : owned) {
            ZUProductManager.getInstance().activateProductWithID(subscription, false);
            if (ZUProductManager.getInstance().checkPurchaseWithProductID(subscription)) {
                listener.onSuccess();
                return;
            }
        }
        listener.onFail();
    }
}
