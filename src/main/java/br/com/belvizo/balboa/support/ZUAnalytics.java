// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.support;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZURevenue;

public class ZUAnalytics {
    public static void logClickedRestorePurchases() { }
    public static void logClickedMoreApps() { }
    public static void logPurchaseScreen(String screen) { }
    public static void logRevenue(ZURevenue revenue) { }
    public static void logVideoStartedWithZUVideoAsset(ZUProduct product) { }
    public static void logVideoEndedWithZUVideoAsset(ZUProduct product) { }
}
