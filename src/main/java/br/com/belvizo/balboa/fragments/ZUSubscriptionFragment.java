/*
 * Base class for a shop that sells both subscriptions and in-app products. onCreate loads the
 * details once per billing type into two maps keyed by productId, then posts the finish callback
 * to the main looper. buySubscription and buyInApp share one buy path: it waits for the parental
 * check, requests a buy intent with a fresh payload and acts on the store's code. onActivityResult
 * activates the SKU only when the returned payload matches the one kept in payLoad.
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
import java.util.HashMap;
import java.util.Map;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZURandomString;

/**
 * Shop of subscriptions and in-app products: asks the store for the details of both lists, keeps
 * them by SKU and calls didFinishLoadingProducts on the main thread. Details the store can't give
 * are simply missing from the maps.
 */
public abstract class ZUSubscriptionFragment extends Fragment {

    /**
     * The key is the productId inside each returned detail; a requested SKU the store did not
     * return has no entry, so a subclass lookup can yield null.
     */
    protected Map<String, JSONObject> subsInfoObjects = new HashMap<>();
    protected Map<String, JSONObject> inAppsInfoObjects = new HashMap<>();

    /**
     * Kept between buy and onActivityResult; a second purchase started before the first returns
     * replaces this token.
     */
    private String payLoad;

    protected abstract ArrayList<String> inappsSKUs();

    protected abstract ArrayList<String> subscriptionsSKUs();

    protected abstract void didFinishLoadingProducts();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscriptions are loaded before in-app items, and each call catches its own exceptions,
        // so a failure in one does not stop the other.
        loadDetails("subs", subscriptionsSKUs(), subsInfoObjects);
        loadDetails("inapp", inappsSKUs(), inAppsInfoObjects);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    didFinishLoadingProducts();
                }
            }
        });
    }

    /**
     * Fills infoObjects in place; if the third of five details fails to parse, the first two
     * entries stay and the rest are skipped.
     */
    private void loadDetails(String type, ArrayList<String> skus, Map<String, JSONObject> infoObjects) {
        try {
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skus);
            Bundle skuDetails = ZUActivity.mService.getSkuDetails(3, ZUApplication.getContext().getPackageName(), type, querySkus);

            // Any non-zero response code leaves the map unchanged.
            if (skuDetails.getInt("RESPONSE_CODE") == 0) {
                for (String details : skuDetails.getStringArrayList("DETAILS_LIST")) {
                    JSONObject object = new JSONObject(details);
                    infoObjects.put(object.getString("productId"), object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void buySubscription(String sku) {
        buy(sku, "subs");
    }

    protected void buyInApp(String sku) {
        buy(sku, "inapp");
    }

    /**
     * type is passed straight to the billing call and is either "subs" or "inapp".
     */
    private void buy(final String sku, final String type) {
        ((ZUActivity) getActivity()).showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                try {
                    payLoad = new ZURandomString(36).nextString();

                    Bundle buyIntentBundle = ZUActivity.mService.getBuyIntent(3, ZUApplication.getContext().getPackageName(), sku, type, payLoad);
                    int response = buyIntentBundle.getInt("RESPONSE_CODE");

                    // Same codes as the in-app shop: 0 opens the store with request code 1001, 7
                    // activates the SKU at once, 6 shows an alert, and other codes do nothing.
                    if (response == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        startIntentSenderForResult(pendingIntent.getIntentSender(),
                                1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                Integer.valueOf(0), null);
                    }

                    if (response == 7) {
                        didPurchase(sku);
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
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                JSONObject responseObject = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));

                // Only the purchase this fragment started counts
                if (!responseObject.getString("developerPayload").equals(payLoad)) return;

                // Unlike ZUPurchaseFragment, this path logs no revenue or screen.
                didPurchase(responseObject.getString("productId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Activates what was bought (a subscription or the lifetime product entitles every product),
     * reloads the home tiles and closes the shop.
     */
    private void didPurchase(String sku) {
        // activateProductWithID expands the SKU to every product it covers, so an unlockAll id
        // marks the whole catalog as purchased.
        ZUProductManager.getInstance().activateProductWithID(sku, true);

        if (getActivity() instanceof ZUMainActivity) {
            ((ZUMainActivity) getActivity()).loadCollection();
        }
        ((ZUActivity) getActivity()).closeFragments();
    }
}
