/*
 * Base class for an in-app product shop. onCreate queries the billing service synchronously and
 * passes the raw detail JSON strings to the subclass. It then posts the finish callback to the
 * main looper so it runs after the subclass's views exist. buyProduct opens the store only after
 * the parental check passes. The store's answer returns through onActivityResult, and payLoad and
 * mRevenue carry state from the request to that result.
 */
package br.com.belvizo.balboa.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.models.entities.ZURevenue;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUAnalytics;
import br.com.belvizo.balboa.support.ZURandomString;

/**
 * Shop of in-app products: asks the store for the details of productsID(), hands them to
 * readResponseList and then calls didFinishLoadingProducts on the main thread, once the views exist.
 */
public abstract class ZUPurchaseFragment extends Fragment {

    protected ZURevenue revenueLanguageBundle;
    /**
     * Random 36-character token sent as the developer payload; onActivityResult accepts only a
     * purchase whose returned payload equals it.
     */
    protected String payLoad;
    /**
     * Price of the product being bought; it is set just before the buy intent and logged only when
     * the purchase is confirmed in onActivityResult.
     */
    protected ZURevenue mRevenue;

    protected abstract ArrayList<String> productsID();

    protected abstract void readResponseList(ArrayList<String> responseList);

    protected abstract void didFinishLoadingProducts();

    protected abstract String fragmentName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A store that can't answer leaves the list empty; didFinishLoadingProducts still runs so
        // the shop can close itself.
        ArrayList<String> responseList = new ArrayList<>();
        try {
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", productsID());
            // This uses billing API version 3 with the "inapp" type; mService is the activity's
            // static billing binding, and any failure in this call, including a missing binding,
            // lands in the catch below.
            Bundle skuDetails = ZUActivity.mService.getSkuDetails(3, ZUApplication.getContext().getPackageName(), "inapp", querySkus);

            // Any non-zero response code also leaves the list empty.
            if (skuDetails.getInt("RESPONSE_CODE") == 0) {
                responseList = skuDetails.getStringArrayList("DETAILS_LIST");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        readResponseList(responseList);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The fragment may be removed before the posted runnable runs, and isAdded skips
                // the callback in that case.
                if (isAdded()) {
                    didFinishLoadingProducts();
                }
            }
        });
    }

    protected void buyProduct(final String productID, final ZURevenue revenue) {
        ((ZUActivity) getActivity()).showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                try {
                    String packageName = ZUApplication.getContext().getPackageName();
                    // Each attempt gets a new payload, so a result that belongs to an earlier
                    // attempt no longer matches.
                    payLoad = new ZURandomString(36).nextString();
                    mRevenue = revenue;

                    Bundle buyIntentBundle = ZUActivity.mService.getBuyIntent(3, packageName, productID, "inapp", payLoad);
                    int response = buyIntentBundle.getInt("RESPONSE_CODE");

                    // These are Play billing codes: 0 opens the store's purchase screen, 7 (item
                    // already owned) activates the product directly, 6 (error) shows an alert, and
                    // any other code is ignored.
                    if (response == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        // Request code 1001 is the one that onActivityResult checks.
                        startIntentSenderForResult(pendingIntent.getIntentSender(),
                                1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                Integer.valueOf(0), null);
                    }

                    if (response == 7) {
                        didPurchaseProduct(productID);
                    }

                    if (response == 6) {
                        ((ZUActivity) getActivity()).showAlertDialog(getString(R.string.error), getString(R.string.shop_fail), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled purchase, a missing intent or another request code is ignored.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                JSONObject responseObject = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));

                // Only the purchase this fragment started counts
                if (!responseObject.getString("developerPayload").equals(payLoad)) return;

                // Revenue and the purchase screen are logged only on this path, not when the store
                // reports that the item is already owned.
                ZUAnalytics.logRevenue(mRevenue);
                ZUAnalytics.logPurchaseScreen(fragmentName());
                didPurchaseProduct(responseObject.getString("productId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Activates what was bought, reloads the home tiles and closes the shop.
     */
    private void didPurchaseProduct(String productID) {
        // fromStore is true both for a fresh purchase and for an item the store reports as already
        // owned.
        ZUProductManager.getInstance().activateProductWithID(productID, true);

        if (getActivity() instanceof ZUMainActivity) {
            ((ZUMainActivity) getActivity()).loadCollection();
        }
        ((ZUActivity) getActivity()).closeFragments();
    }
}
