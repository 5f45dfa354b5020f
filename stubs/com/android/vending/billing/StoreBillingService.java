// Stand-in for the store's billing service (the store app is not rebuilt): the Binder a phone's
// store hands to the app for "com.android.vending.billing.InAppBillingService.BIND". It answers
// unpaid: it owns nothing and a purchase it starts is never paid. Only a test's (or a run's) own
// call sets what it sells (addSku), what the user owns (setOwned), a purchase paid
// (payLastPurchase) or the store's error answer (setError).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreBillingService extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private final Context context;
    private final Map<String, JSONObject> skus = new LinkedHashMap<>();
    private final Map<String, String> owned = new LinkedHashMap<>();
    private Intent lastPurchase;
    private boolean error;

    public StoreBillingService(Context context) {
        this.context = context;
    }

    /** What the store sells: type "inapp" or "subs"; freeTrialPeriod is an ISO 8601 period or null. */
    public void addSku(String type, String sku, long priceAmountMicros, String currencyCode, String freeTrialPeriod) {
        try {
            JSONObject details = new JSONObject();
            details.put("productId", sku);
            details.put("type", type);
            details.put("title", sku);
            details.put("price_amount_micros", priceAmountMicros);
            details.put("price_currency_code", currencyCode);
            details.put("price", String.format(java.util.Locale.US, "%s %.2f", currencyCode, priceAmountMicros / 1000000.0));
            if (freeTrialPeriod != null) {
                details.put("freeTrialPeriod", freeTrialPeriod);
            }
            skus.put(sku, details);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Marks an item or subscription as owned by the user. */
    public void setOwned(String type, String sku) {
        owned.put(sku, type);
    }

    /** Makes the store answer each purchase with its error code. */
    public void setError(boolean error) {
        this.error = error;
    }

    /**
     * The store's purchase screen paid: the item of the last purchase it started becomes owned, and
     * this returns the data the screen hands back to the app with RESULT_OK.
     */
    public Intent payLastPurchase() {
        String sku = lastPurchase.getStringExtra("ITEM_ID");
        owned.put(sku, lastPurchase.getStringExtra("ITEM_TYPE"));
        try {
            String data = new JSONObject().put("productId", sku).put("packageName", context.getPackageName())
                    .put("purchaseState", 0).put("developerPayload", lastPurchase.getStringExtra("DEVELOPER_PAYLOAD")).toString();
            // The signature is empty, unlike the store's, which signs the purchase data.
            return new Intent().putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", data)
                    .putExtra("INAPP_DATA_SIGNATURE", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle response = new Bundle();
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (asked != null) {
            for (String sku : asked) {
                JSONObject object = skus.get(sku);
                if (object != null && type.equals(object.optString("type"))) {
                    details.add(object.toString());
                }
            }
        }
        response.putInt("RESPONSE_CODE", RESULT_OK);
        response.putStringArrayList("DETAILS_LIST", details);
        return response;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle response = new Bundle();
        if (error) {
            response.putInt("RESPONSE_CODE", RESULT_ERROR);
        } else if (owned.containsKey(sku)) {
            response.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
        } else if (!skus.containsKey(sku)) {
            response.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        } else {
            // The store's purchase screen; the purchase it starts is never paid.
            lastPurchase = new Intent("com.android.vending.billing.PURCHASE")
                    .setPackage("com.android.vending")
                    .putExtra("ITEM_ID", sku)
                    .putExtra("ITEM_TYPE", type)
                    .putExtra("DEVELOPER_PAYLOAD", developerPayload);
            response.putInt("RESPONSE_CODE", RESULT_OK);
            response.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, lastPurchase, PendingIntent.FLAG_IMMUTABLE));
        }
        return response;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, String> entry : owned.entrySet()) {
            if (entry.getValue().equals(type)) {
                items.add(entry.getKey());
                try {
                    // This data has no purchaseToken or purchaseTime, unlike the store's.
                    data.add(new JSONObject().put("productId", entry.getKey()).put("packageName", packageName)
                            .put("purchaseState", 0).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                signatures.add("");
            }
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", RESULT_OK);
        response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return response;
    }
}
