/*
 * Event hooks called by the app. Each writes one debug line through Log.d under a single tag. The
 * revenue line uses the ZURevenue's string form, and the video events name the product by its id.
 */
package br.com.belvizo.balboa.support;

import android.util.Log;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZURevenue;

/**
 * App events. No analytics service is wired: each event is logged.
 */
public class ZUAnalytics {

    private static final String TAG = "balboa.analytics";

    public static void logClickedRestorePurchases() {
        Log.d(TAG, "clicked restore purchases");
    }

    public static void logClickedMoreApps() {
        Log.d(TAG, "clicked more apps");
    }

    public static void logPurchaseScreen(String screen) {
        Log.d(TAG, "purchase on screen " + screen);
    }

    public static void logRevenue(ZURevenue revenue) {
        Log.d(TAG, "revenue " + revenue);
    }

    /**
     * The product must be non-null, since its id is read for the message.
     */
    public static void logVideoStartedWithZUVideoAsset(ZUProduct product) {
        Log.d(TAG, "video started " + product.getProductID());
    }

    public static void logVideoEndedWithZUVideoAsset(ZUProduct product) {
        Log.d(TAG, "video ended " + product.getProductID());
    }
}
