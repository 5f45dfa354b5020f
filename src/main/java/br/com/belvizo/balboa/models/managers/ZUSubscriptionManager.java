// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.models.managers;

import com.android.vending.billing.IInAppBillingService;

public class ZUSubscriptionManager {
    public interface OnRestorePurchasesListener {
        void onSuccess();
        void onFail();
    }
    private static ZUSubscriptionManager instance;
    public static ZUSubscriptionManager getInstance() { if (instance == null) instance = new ZUSubscriptionManager(); return instance; }
    public void restorePurchases(IInAppBillingService service, OnRestorePurchasesListener listener) { }
}
