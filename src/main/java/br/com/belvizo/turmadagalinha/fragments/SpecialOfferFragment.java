/*
 * Sells a special-offer bundle by showing its price next to a struck-through old price, which is
 * the sum of the other listed packages' prices. productsID names three products, readResponseList
 * turns their JSON price responses into the price, currency and revenue fields, and
 * didFinishLoadingProducts shows the prices and sets up the buy button. A purchase passes a
 * parental check, then requests a buy intent carrying a random payload. onActivityResult activates
 * the product only when the payload that comes back matches the stored one.
 */
package br.com.belvizo.turmadagalinha.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.fragments.ZUParentalControl;
import br.com.belvizo.balboa.fragments.ZUPurchaseFragment;
import br.com.belvizo.balboa.models.entities.ZURevenue;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUAnalytics;
import br.com.belvizo.balboa.support.ZURandomString;
import br.com.belvizo.turmadagalinha.MainActivity;
import br.com.belvizo.turmadagalinha.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialOfferFragment extends ZUPurchaseFragment {

    private TextView remainingCupons;
    private TextView newPrice;
    private TextView olderPrice;

    private View btnBuy;

    private MainActivity activity;

    /**
     * Holds micros while readResponseList adds up the other packages, and whole currency units
     * after it converts the total at the end.
     */
    private double packageOldPrice;
    private double packageNewPrice;

    private String packgeCurrency;

    /**
     * Revenue captured when the purchase flow starts, and logged only after a successful result
     * whose payload matches.
     */
    private ZURevenue mRevenue;

    private String currencyCode;

    /**
     * Random 36-character token sent with the buy intent; onActivityResult drops any result whose
     * developerPayload differs from it.
     */
    private String payLoad;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_special_offer, container, false);

        olderPrice = (TextView) v.findViewById(R.id.oldPrice);
        // OR-ing keeps the view's existing paint flags and adds strike-through, so the old price
        // shows crossed out.
        olderPrice.setPaintFlags(olderPrice.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);

        newPrice = (TextView) v.findViewById(R.id.offerPrice);
        remainingCupons = (TextView) v.findViewById(R.id.ticketsLeft);

        btnBuy = v.findViewById(R.id.btnBuy);

        return v;
    }

    /**
     * The order here does not affect readResponseList, which picks the special offer by its ID and
     * adds every other product to the old price.
     */
    @Override
    protected ArrayList<String> productsID() {
        ArrayList<String> products = new ArrayList<>();
        products.add("br.com.belvizo.turmadagalinha.coletaneatodos");
        products.add("br.com.belvizo.turmadagalinha.mini.pt.all.2");
        products.add("br.com.belvizo.turmadagalinha.special.1");
        return products;
    }

    @Override
    protected void didFinishLoadingProducts(){

        updateTotalCupons();
        updatePrices();

        // The buy listener is set only here, so this class gives the button no action until
        // products have loaded; revenueLanguageBundle is read at click time.
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyProduct("br.com.belvizo.turmadagalinha.special.1", revenueLanguageBundle);
            }
        });
    }

    @Override
    protected void readResponseList(ArrayList<String> responseList) {
        try{
            for (String responseStr : responseList){
                JSONObject responseObject = new JSONObject(responseStr);

                String currentProductId = responseObject.getString("productId");
                // Every response overwrites the currency fields, so the symbol shown comes from
                // the last response in the list.
                packgeCurrency = responseObject.getString("price_currency_code");
                // Currency.getInstance throws for an unknown code, and the catch below then skips
                // the rest of the list.
                Currency currency = Currency.getInstance(packgeCurrency);

                currencyCode = currency.getSymbol();

                if (currentProductId.equals("br.com.belvizo.turmadagalinha.special.1")) {

                    // Example: 4990000 micros gives packageNewPrice 4.99.
                    packageNewPrice = getPriceFormated(responseObject.getInt("price_amount_micros"));

                    int currencyValue = (int) getPriceFormated(packageNewPrice);

                    revenueLanguageBundle = new ZURevenue(currencyValue,packgeCurrency);

                }else{

                    // Old price is the sum of the other packages, kept in micros until the loop ends
                    packageOldPrice += responseObject.getInt("price_amount_micros");

                }
            }

            // Converts the summed micros once, after the loop: 9990000 + 14990000 = 24980000
            // micros becomes 24.98.
            packageOldPrice = getPriceFormated(packageOldPrice);

        } catch (Exception e) {
            // A parsing failure is only printed, and prices parsed before it are kept.
            e.printStackTrace();

        }

    }

    @Override
    protected void buyProduct(String productID, final ZURevenue revenueBundle) {

        MainActivity mainActivity = (MainActivity)getActivity();
        // The purchase request is made only inside the success callback of the parental check.
        mainActivity.showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess(){

            @Override
            public void onParentalControlSuccess() {
                try {
                    String packageName = ZUApplication.getContext().getPackageName();
                    // A fresh payload for each attempt, stored so onActivityResult can match the
                    // result to this purchase.
                    payLoad = new ZURandomString(36).nextString();
                    mRevenue = revenueBundle;

                    // Arguments are API version 3, this app's package, the product ID, the in-app
                    // type and the payload.
                    Bundle buyIntentBundle = ZUActivity.mService.getBuyIntent(3, packageName, productID, "inapp", payLoad);

                    int response = buyIntentBundle.getInt("RESPONSE_CODE");
                    // Code 0 launches the store's purchase screen, and its result returns to
                    // onActivityResult under request code 1001.
                    if (response == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        startIntentSenderForResult(pendingIntent.getIntentSender(),
                                1001, new Intent(), 0, 0,
                                0,
                                null);
                    }

                    // Code 7 activates the product locally and closes the fragments without
                    // opening a purchase screen.
                    if (response == 7){

                        ZUProductManager.getInstance().activateProductWithID(productID, true);
                        ((MainActivity)getActivity()).closeFragments();

                    }

                    // Code 6 shows the shop-failure alert; any other code is not handled.
                    if (response == 6){
                        ((MainActivity)getActivity()).showAlertDialog(getString(R.string.error), getString(R.string.shop_fail), false);
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 matches the request code passed to startIntentSenderForResult in buyProduct.
        if (requestCode == 1001) {
            try {
                if (data != null) {
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

                    // Cancelled or failed results are ignored; purchase data is parsed only for
                    // RESULT_OK.
                    if (resultCode == Activity.RESULT_OK) {

                        JSONObject responseObject = new JSONObject(purchaseData);

                        String currentProductId = responseObject.getString("productId");
                        String receivedPayLoad = responseObject.getString("developerPayload");

                        // A payload different from the one made in buyProduct ends handling before
                        // anything is logged or activated.
                        if (!receivedPayLoad.equals(payLoad)) return;

                        subtractCupomTotal();

                        // Revenue is logged before activation, using the bundle captured when this
                        // purchase began.
                        ZUAnalytics.logRevenue(mRevenue);
                        ZUProductManager.getInstance().activateProductWithID(currentProductId, true);

                        ZUAnalytics.logPurchaseScreen(fragmentName());

                        // Has its own catch because the outer one handles only JSONException; the
                        // product is already active by this point.
                        try {
                            if (getActivity() instanceof ZUMainActivity){
                                ((ZUMainActivity) getActivity()).loadCollection();
                            }
                            ((ZUMainActivity)getActivity()).closeFragments();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }


    private void updatePrices(){
        olderPrice.setText(String.format("%s", formatPrices(packageOldPrice)));
        newPrice.setText(String.format("%s", formatPrices(packageNewPrice)));

        // animate().alpha(1f) fades each price view from its current alpha to fully opaque.
        olderPrice.animate().alpha(1f);
        newPrice.animate().alpha(1f);
    }

    /**
     * Converts micros to currency units: 2500000 becomes 2.5.
     */
    public double getPriceFormated(double priceAmountMicros){

        return (priceAmountMicros / 1000000);

    }

    /**
     * Puts the currency symbol from readResponseList before the amount and forces two decimals:
     * 2.5 with symbol $ gives "$ 2.50", with the default locale's decimal separator.
     */
    private String formatPrices(double price) {
        DecimalFormat df = new DecimalFormat("0.00");

        return String.format("%s %s", currencyCode, df.format(price));
    }

    private void subtractCupomTotal(){
    }

    private void updateTotalCupons() {
    }

    @Override
    protected String fragmentName() {
            return "specialOfferFragment";
    }
}
