/*
 * Shows a shop screen that offers whichever Portuguese video package the user does not yet fully
 * own, shows store prices and starts an in-app purchase behind a parental check. onCreate counts
 * fully purchased collections to pick one of three layouts, and onCreateView inflates that layout
 * and fills it with thumbnails or video counts. productsID, readResponseList and
 * didFinishLoadingProducts override the purchase base class; the prices readResponseList stores
 * are what didFinishLoadingProducts writes on the buy buttons. A buy click saves a random payload
 * and the revenue, launches the billing intent, and onActivityResult checks that payload before
 * activating the product.
 */
package br.com.belvizo.turmadagalinha.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.fragments.ZUParentalControl;
import br.com.belvizo.balboa.fragments.ZUPurchaseFragment;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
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

public class VariableShopFragment extends ZUPurchaseFragment {

    /**
     * These IDs are compile-time constants, which lets readResponseList use them as switch case
     * labels; productsID returns all three.
     */
    private final String COMBO_ID = "br.com.belvizo.turmadagalinha.special.1";
    private final String CLASSIC_ID = "br.com.belvizo.turmadagalinha.coletaneatodos";
    private final String MINI_ID = "br.com.belvizo.turmadagalinha.mini.pt.all.2";


    /**
     * Prices in currency units, already divided down from micros by readResponseList; they stay 0
     * until a matching store entry arrives.
     */
    private double packageComboPrice;
    private double packageClassicPrice;
    private double packageMiniPrice;
    /**
     * Holds the ISO currency code from the store response, while currencyCode below holds that
     * currency's display symbol used by formatPrices.
     */
    private String packgeCurrency = "";
    private String currencyCode = "";

    /**
     * One of "combo", "mini" or "classic"; set in onCreate and read by onCreateView and
     * didFinishLoadingProducts, so onCreate must run first.
     */
    private String layoutType;
    private boolean hasClassic;
    private boolean hasMini;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills hasClassic and hasMini, which the branch below depends on.
        checkPurchases();

        // Owning neither full package shows the combo offer; owning the full classic package shows
        // the mini offer, even when mini is owned too; owning only the full mini package shows the
        // classic offer.
        if(hasClassic == false && hasMini == false){
            layoutType = "combo";
        }
        else if(hasClassic){
            layoutType = "mini";
        }
        else{
            layoutType = "classic";
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Each case inflates its own layout, so the view IDs looked up below must exist in that
        // layout.
        switch (layoutType){
            case "classic":
                view = inflater.inflate(R.layout.variable_shop_classic, container, false);
                // Joins the four classic collections in order so one horizontal list shows every
                // classic video.
                ArrayList<ZUProduct> listFull = new ArrayList<>();
                listFull.addAll(ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.turmadagalinha.coletanea1"));
                listFull.addAll(ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.turmadagalinha.coletanea2"));
                listFull.addAll(ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.turmadagalinha.coletanea3"));
                listFull.addAll(ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.turmadagalinha.coletanea4"));

                RecyclerView recyclerViewfull = (RecyclerView) view.findViewById(R.id.recycler_view);
                recyclerViewfull .setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                recyclerViewfull .setAdapter(new VariableShopAdapter(listFull, true));
                // Starts the list in the middle so items show on both sides, e.g. 20 products
                // scroll to position 10.
                recyclerViewfull .scrollToPosition(listFull .size()/2);

                TextView qtdclassic = (TextView) view.findViewById(R.id.qtdVideoClassic);
                // The count comes from getQtdVideosGroup, which counts only paid Portuguese
                // products in the group.
                qtdclassic.setText(getQtdVideosGroup("classic") + " v\u00eddeos em portugu\u00eas");


                break;
            case "mini":
                view = inflater.inflate(R.layout.variable_shop_mini, container, false);
                ArrayList<ZUProduct> list = new ArrayList<>();
                list.addAll(ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.turmadagalinha.mini.pt.1"));
                list.addAll(ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.turmadagalinha.mini.pt.2"));
                list.addAll(ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.turmadagalinha.mini.pt.3"));
                list.addAll(ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.turmadagalinha.mini.pt.4"));

                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                // Passing false makes the adapter hide item borders and use the icon drawables
                // instead of the classic thumbnails.
                recyclerView.setAdapter(new VariableShopAdapter(list, false));
                recyclerView.scrollToPosition(list.size()/2);

                TextView qtdmini = (TextView) view.findViewById(R.id.qtdVideoMini);
                qtdmini.setText(getQtdVideosGroup("mini") + " v\u00eddeos em portugu\u00eas");
                break;
            case "combo":
                view = inflater.inflate(R.layout.variable_shop_combo, container, false);

                TextView olPrice = (TextView) view.findViewById(R.id.oldPrice);
                olPrice.setText("De R$ 24,80 por");

                TextView qtdText = (TextView) view.findViewById(R.id.qtdVideoClassic);
                String qtd = getQtdVideosGroup("classic") + " v\u00eddeos";
                qtdText.setText(qtd);

                TextView qtdTextMini = (TextView) view.findViewById(R.id.qtdVideoMini);
                String qtdMini = getQtdVideosGroup("mini") + " v\u00eddeos";
                qtdTextMini.setText(qtdMini);

                TextView qtdTextCombo = (TextView) view.findViewById(R.id.qtdVideoCombo);
                // The two ints are added before the text is appended, because Java evaluates left
                // to right, e.g. 10 mini and 12 classic give "22 vídeos".
                String qtdCombo = getQtdVideosGroup("mini") + getQtdVideosGroup("classic") + " v\u00eddeos";
                qtdTextCombo.setText(qtdCombo);
                break;
        }

        return view;
    }



    @Override
    protected ArrayList<String> productsID() {
        // The order here is the order the IDs are handed to the base class; the IDs must match
        // those handled in readResponseList.
        ArrayList<String> mArray = new ArrayList<>();
        mArray.add(CLASSIC_ID);
        mArray.add(MINI_ID);
        mArray.add(COMBO_ID);
        return mArray;
    }


    @Override
    protected void didFinishLoadingProducts() {
        // Writes prices that readResponseList stored, so prices read as 0.00 if no store entry
        // matched a product.
        switch (layoutType){
            case "classic":
                // The view can be gone if loading ends after the fragment's view was destroyed, so
                // the buttons are touched only while it exists.
                if (getView() != null) {
                    View view = getView();
                    TextView btntxt = (TextView) view.findViewById(R.id.btnBuyClassic);
                    String txt = String.format("%s", formatPrices(packageClassicPrice));
                    btntxt.setText(txt);
                    btntxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The revenue amount is cast to int, and the revenue currency is the
                            // last code read in readResponseList.
                            buyProduct(CLASSIC_ID, new ZURevenue((int)(getPriceFormated(packageClassicPrice)), packgeCurrency));
                        }
                    });
                    btntxt.setVisibility(View.VISIBLE);

                }
                break;
            case "mini":
                if (getView() != null) {
                    View view = getView();
                    TextView btntxt = (TextView) view.findViewById(R.id.btnBuyMinitxt);
                    String txt = String.format("%s", formatPrices(packageMiniPrice));
                    btntxt.setText(txt);
                    btntxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            buyProduct(MINI_ID, new ZURevenue((int)(getPriceFormated(packageMiniPrice)), packgeCurrency));
                        }
                    });
                    btntxt.setVisibility(View.VISIBLE);

                }
                break;
            case "combo":
                if (getView() != null) {
                    View view = getView();
                    // In the combo layout the listeners go on the text views while visibility is
                    // set on the enclosing btnBuy* views.
                    TextView btntxt = (TextView) view.findViewById(R.id.btnBuyCombotxt);
                    String txt = String.format("%s", formatPrices(packageComboPrice));
                    btntxt.setText(txt);
                    btntxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            buyProduct(COMBO_ID, new ZURevenue((int)(getPriceFormated(packageComboPrice)), packgeCurrency));
                        }
                    });
                    view.findViewById(R.id.btnBuyCombo).setVisibility(View.VISIBLE);

                    TextView classicText = (TextView) view.findViewById(R.id.btnBuyClassictxt);
                    String txtclassic = String.format("%s", formatPrices(packageClassicPrice));
                    classicText.setText(txtclassic);
                    classicText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            buyProduct(CLASSIC_ID, new ZURevenue((int)(getPriceFormated(packageClassicPrice)), packgeCurrency));
                        }
                    });
                    view.findViewById(R.id.btnBuyClassic).setVisibility(View.VISIBLE);

                    TextView miniText = (TextView) view.findViewById(R.id.btnBuyMinitxt);
                    String txtmini = String.format("%s", formatPrices(packageMiniPrice));

                    miniText.setText(txtmini);
                    miniText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            buyProduct(MINI_ID, new ZURevenue((int)(getPriceFormated(packageMiniPrice)), packgeCurrency));
                        }
                    });
                    view.findViewById(R.id.btnBuyMini).setVisibility(View.VISIBLE);

                }
                break;
        }

    }

    @Override
    protected void readResponseList(ArrayList<String> listPrice) {
        try
        {
        // Each entry is a JSON string of product details; any parse failure jumps to the catch and
        // skips the remaining entries.
        for (String productPrice : listPrice) {
                JSONObject details = new JSONObject(productPrice);
                String productId = details.getString("productId");
                // Currency is overwritten on every entry, so the last parsed product sets the
                // currency and symbol for all prices.
                packgeCurrency = details.getString("price_currency_code");
                Currency currency = Currency.getInstance(packgeCurrency);
                currencyCode = currency.getSymbol();


            // Micros are divided by one million, e.g. 12990000 becomes 12.99; IDs not in the three
            // constants are ignored.
            switch (productId){
                case CLASSIC_ID:
                    packageClassicPrice = getPriceFormated(details.getInt("price_amount_micros"));
                    break;
                case COMBO_ID:
                    packageComboPrice= getPriceFormated(details.getInt("price_amount_micros"));
                    break;
                case MINI_ID:
                    packageMiniPrice = getPriceFormated(details.getInt("price_amount_micros"));
                    break;

                default:
                    break;
            }
        }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code buyProduct passes to startIntentSenderForResult, so only
        // billing results are handled here.
        if (requestCode == 1001 && data != null) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode == Activity.RESULT_OK) {
                try {

                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    String developerPayload = jo.getString("developerPayload");


                    // The product is activated only when the returned payload equals the random
                    // one buyProduct stored, matching this result to that purchase request.
                    if (developerPayload.equals(payLoad)) {
                        // mRevenue was set by buyProduct just before the purchase intent started.
                        ZUAnalytics.logRevenue(mRevenue);
                        ZUProductManager.getInstance().activateProductWithID(sku, true);
                        ZUAnalytics.logPurchaseScreen(fragmentName());
                        try {
                            // Reloads the collection list so the new purchase shows, then closes
                            // the shop fragments; failures here are only printed.
                            if (getActivity() instanceof ZUMainActivity)
                                ((ZUMainActivity) getActivity()).loadCollection();
                            ((ZUMainActivity) getActivity()).closeFragments();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void buyProduct(final String productID, final ZURevenue revenue) {
        ((MainActivity)getActivity()).showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                try {
                    String packageName = ZUApplication.getContext().getPackageName();

                    // A fresh 36-character payload is kept in payLoad so onActivityResult can
                    // compare it against the purchase data.
                    payLoad = new ZURandomString(36).nextString();
                    mRevenue = revenue;
                    // Asks the billing service, API version 3, for an intent to buy a one-time
                    // "inapp" item.
                    Bundle buyIntentBundle = ZUActivity.mService.getBuyIntent(3, packageName, productID, "inapp", payLoad);
                    int responsecode = buyIntentBundle.getInt("RESPONSE_CODE");


                    // A code of 0 means success, so the store purchase screen is launched with
                    // request code 1001.
                    if (responsecode == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        startIntentSenderForResult(pendingIntent.getIntentSender(),
                                1001, new Intent(), 0, 0,
                                0, null);
                    }

                    // Billing code 7 means the item is already owned, so the product is activated
                    // locally and the shop is closed without a new charge.
                    if (responsecode == 7) {
                        ZUProductManager.getInstance().activateProductWithID(productID, true);
                        ((MainActivity) getActivity()).closeFragments();

                    }

                    // Billing code 6 is a general error, reported to the user as a failed
                    // purchase.
                    if (responsecode == 6) {
                        ((MainActivity) getActivity()).showAlertDialog(getString(R.string.error), getString(R.string.shop_fail), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Counts products that are not free, whose collection language is "pt" and whose collection
     * group equals the given name.
     */
    public int getQtdVideosGroup(String group) {
        ArrayList<ZUProduct> all = new ArrayList<>();
        for (ZUProduct product : ZUProductManager.getInstance().getObjects()) {
            if (!product.isFree() && product.getCollection().getLanguage().equals("pt") && product.getCollection().getGroup().equals(group))
                all.add(product);
        }
        return all.size();
    }


    private String formatPrices(double price) {

        DecimalFormat df = new DecimalFormat("0.00");
        return String.format("%s %s",currencyCode ,df.format(price));
    }


    /**
     * A group counts as owned only when exactly four of its Portuguese collections are fully
     * purchased, e.g. three complete classic collections leave hasClassic false.
     */
    public void checkPurchases(){

        int countClassic = 0;
        int countMini = 0;

        // Collections in groups other than "classic" or "mini" are not counted.
        for(ZUCollection collection: ZUProductManager.getInstance().collectionsWithLanguage("pt")){
            if(collection.getGroup().equals("classic")){
                if(hasCollection(collection)){
                    countClassic = countClassic + 1;
                }
            }
            else if(collection.getGroup().equals("mini")){
                if(hasCollection(collection)){
                    countMini = countMini + 1;
                }
            }
        }

        if(4 == countClassic){
            hasClassic = true;
        }
        else {
            hasClassic = false;
        }

        if(4 == countMini){
            hasMini = true;
        }
        else {
            hasMini = false;
        }
    }

    /**
     * Returns true only when every product in the collection is purchased, stopping at the first
     * one that is not; a collection with no products returns true.
     */
    private boolean hasCollection(ZUCollection collection){
        boolean collectionComplete = true;
        for(ZUProduct product : ZUProductManager.getInstance().productsWithCollection(collection)) {
            if (!product.isPurchased()) {
                collectionComplete = false;
                break;
            }
        }

        return collectionComplete;
    }


    /**
     * An inner class, so it can call the fragment's getResources and getContext when binding
     * images.
     */
    public class VariableShopAdapter extends RecyclerView.Adapter<VariableShopAdapter.MyViewHolder> {

        ArrayList<ZUProduct> products;
        /**
         * Picks the border visibility and the drawable name prefix for every item in the list.
         */
        boolean isClassic;

        public class MyViewHolder extends RecyclerView.ViewHolder{
            public ImageView thumb;

            public MyViewHolder(RelativeLayout view) {
                super(view);
                thumb = (ImageView) view.findViewById(R.id.thumb);

                // The border is made INVISIBLE rather than GONE in the non-classic case, so it
                // still takes up layout space.
                if(isClassic)
                    view.findViewById(R.id.border).setVisibility(View.VISIBLE);
                else
                    view.findViewById(R.id.border).setVisibility(View.INVISIBLE);

            }
        }


        public VariableShopAdapter(ArrayList<ZUProduct> myProducts, boolean myIsClassic){
            products = myProducts;
            isClassic = myIsClassic;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_variableshop_recycler, parent, false);

            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            if(isClassic){
                // The drawable is looked up by name, prefix plus the product's assets value;
                // getIdentifier returns 0 when no drawable has that name.
                int thumbID = getResources().getIdentifier("hm_th_" + products.get(position).getAssets(), "drawable", getContext().getPackageName());
                holder.thumb.setImageResource(thumbID);
            }
            else{
                int thumbID = getResources().getIdentifier("hm_icon_" + products.get(position).getAssets(), "drawable", getContext().getPackageName());
                holder.thumb.setImageResource(thumbID);
            }
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

    }


    @Override
    protected String fragmentName() {
        // Name passed to analytics when a purchase completes.
        return "VariableShopFragment";
    }

    // Converts a price in micros to currency units.
    public double getPriceFormated(double price){
        return price / 1000000;
    }
}
