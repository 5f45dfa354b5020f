/*
 * Builds a two-page shop on top of ZUPurchaseFragment. productsID gives the base class the ids to
 * load: every collection id for the current language, followed by each distinct promo id.
 * readResponseList fills prices with a display string and a ZURevenue for each id.
 * didFinishLoadingProducts then has checkAllPromos work out, for each promo, whether it costs less
 * than its unowned collections and how many items are still missing, and builds both pages from
 * that. promosInfo keeps these results in three-slot Object arrays indexed by the PROMO_INFO
 * constants. The page builders read prices for each shown id, so these prices must already be
 * stored when the pages are built.
 */
package br.com.belvizo.turmadagalinha.fragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.belvizo.balboa.fragments.ZUPurchaseFragment;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZUPromo;
import br.com.belvizo.balboa.models.entities.ZURevenue;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.turmadagalinha.Application;
import br.com.belvizo.turmadagalinha.MainActivity;
import br.com.belvizo.turmadagalinha.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class NewShopFragment extends ZUPurchaseFragment {
    /**
     * Keyed by the "productId" of each price response, which is a collection id or a promo id;
     * first is the localized price text and second the revenue used for buying.
     */
    private HashMap<String, Pair<String, ZURevenue>> prices;
    /**
     * Maps each promo id to an Object[3]: the promo, the best-offer Boolean and the missing-item
     * count, read through the three constants below with casts.
     */
    private HashMap<String, Object> promosInfo;
    private final int PROMO_INFO_OBJ = 0;
    private final int PROMO_INFO_ISBESTOFFER = 1;
    private final int PROMO_INFO_MISSINGITEMS = 2;

    private ViewPager viewPager;
    private View firstPage;
    private View secondPage;
    private String currencyCode;
    /**
     * Set in onCreateView and read again in didFinishLoadingProducts, so the view must be created
     * before products finish loading.
     */
    private String[] groups;

    public NewShopFragment() {
        prices = new HashMap<>();
        promosInfo = new HashMap<>();
    }

    @Override
    protected String fragmentName() {
        return "NewShopFragment";
    }

    @Override
    protected ArrayList<String> productsID() {
        ArrayList<ZUCollection> collections = ZUProductManager.getInstance().collectionsWithLanguage(Application.mLanguage);
        ArrayList<String> list = new ArrayList<>();
        Set<String> promoIDs = new HashSet<>();

        for (ZUCollection c : collections) {
            // Each collection's promo comes from its first product, so every collection is
            // expected to have at least one product.
            ZUProduct p = ZUProductManager.getInstance().productsWithCollection(c).get(0);

            promoIDs.add(p.getPromo().getPromoID());

            list.add(c.getCollectionID());

            Object[] obj = new Object[3];

            obj[PROMO_INFO_OBJ] = p.getPromo();
            // Defaults until checkAllPromos runs: not a best offer, with every product of the
            // promo counted as missing.
            obj[PROMO_INFO_ISBESTOFFER] = false;
            obj[PROMO_INFO_MISSINGITEMS] = p.getPromo().getTotalProducts();

            // A promo shared by several collections is stored once; each later collection replaces
            // its array with a fresh one.
            promosInfo.put(p.getPromo().getPromoID(), obj);
        }

        // The Set removes duplicate promo ids, and their order after the collection ids depends on
        // the HashSet.
        list.addAll(promoIDs);

        return list;
    }

    @Override
    protected void didFinishLoadingProducts() {
        // Must run before the page builders, which read the best-offer flag and the missing count.
        checkAllPromos();

        LinearLayout layout = secondPage.findViewById(R.id.sh_col_list);

        // Clearing first stops a repeated call from appending a second copy of the list.
        layout.removeAllViews();

        // Any failure here, such as an empty lookup result or a missing price, closes the
        // fragments through MainActivity instead of showing a half-built page.
        try {
            for (String group : groups) {
                ZUCollection collection = ZUProductManager.getInstance().collectionsWithLanguage(Application.mLanguage, group).get(0);
                ZUProduct product = ZUProductManager.getInstance().productsWithCollection(collection).get(0);

                setupPageOneForGroup(product.getPromo(), group);
                setupPageTwoHeader(product.getPromo(), group, layout, "1");
                setupPageTwoRows(group, layout, "1");
            }
        } catch (Exception e) {
            ((MainActivity) getActivity()).closeFragments();
        }
    }

    @Override
    protected void readResponseList(ArrayList<String> productsInfo) {
        try {
            for (String subJson : productsInfo) {
                JSONObject json = new JSONObject(subJson);
                String obj_collection = json.getString("productId");
                String obj_localizedPrice = json.getString("price");
                // Amount in micros, i.e. millionths of the currency unit, so 4.99 arrives as
                // 4990000.
                int obj_priceAmountMicro = json.getInt("price_amount_micros");
                String obj_currencyCode = json.getString("price_currency_code");

                Currency currency = Currency.getInstance(obj_currencyCode);

                // Holds a currency symbol despite its name; the last response wins, and
                // formatPromoDiscount prints it.
                currencyCode = currency.getSymbol();

                ZURevenue revenue = new ZURevenue(obj_priceAmountMicro, obj_currencyCode);

                prices.put(obj_collection, new Pair<>(obj_localizedPrice, revenue));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_shop, null, false);
        firstPage = inflater.inflate(R.layout.shop_page11, container, false);
        secondPage = inflater.inflate(R.layout.shop_page12, container, false);

        viewPager = rootView.findViewById(R.id.sh_viewpager);

        // The adapter hands out the same two views built above, which keeps the listeners and rows
        // added to them on screen.
        viewPager.setAdapter(new PagerAdapter() {
            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view;

                // Position 0 is the first page; every other position gets the second page.
                if (position == 0) {
                    view = firstPage;
                } else {
                    view = secondPage;
                }

                container.addView(view);

                return view;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });

        firstPage.findViewById(R.id.sh_other_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        secondPage.findViewById(R.id.sh_back_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        // Portuguese shows the classic and mini groups; other languages show only classic and hide
        // the mini block on page one.
        if (Application.mLanguage.equals("pt")) {
            groups = new String[]{"classic", "mini"};
        } else {
            groups = new String[]{"classic"};

            firstPage.findViewById(R.id.sh_mini_container).setVisibility(View.GONE);
        }

        // esconde containers que já possuem promo completa
        for (String group : groups) {
            ZUCollection collection = ZUProductManager.getInstance().collectionsWithLanguage(Application.mLanguage, group).get(0);
            ZUProduct product = ZUProductManager.getInstance().productsWithCollection(collection).get(0);

            if (hasPromo(product.getPromo())) {
                // The container id is found by name, e.g. group "classic" gives
                // "sh_classic_container".
                int id = getResources().getIdentifier("sh_" + group + "_container", "id", getActivity().getPackageName());

                firstPage.findViewById(id).setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    private void setupPageOneForGroup(final ZUPromo promo, String group) {
        // Button and description ids follow the same name pattern, e.g. "sh_mini_bt" and
        // "sh_mini_desc".
        final int buttonId = getResources().getIdentifier("sh_" + group + "_bt", "id", getActivity().getPackageName());
        final int descId = getResources().getIdentifier("sh_" + group + "_desc", "id", getActivity().getPackageName());

        TextView button = firstPage.findViewById(buttonId);
        TextView desc = firstPage.findViewById(descId);

        // A best-offer promo gets a button showing its price that buys the promo directly;
        // otherwise the button opens page two and the text shows how many items are missing.
        if (isPromoBestOffer(promo)) {
            button.setText(prices.get(promo.getPromoID()).first);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String product = promo.getPromoID();

                    buyProduct(product, prices.get(product).second);
                }
            });

            desc.setText(formatPromoDiscount(promo));
        } else {
            button.setText(R.string.seeoffers);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(1);
                }
            });

            desc.setText(getString(R.string.newvideos, ((Object[]) promosInfo.get(promo.getPromoID()))[PROMO_INFO_MISSINGITEMS]));
        }
    }

    private void setupPageTwoHeader(final ZUPromo promo, String group, LinearLayout layout, String variant) {
        View galinha;

        // Classic always uses row_galinha; only mini picks a layout by variant.
        if (group.equals("classic")) {
            galinha = LayoutInflater.from(getActivity()).inflate(R.layout.row_galinha, null, false);
        } else {
            if (variant.equals("1")) {
                galinha = LayoutInflater.from(getActivity()).inflate(R.layout.row_mini1, null, false);
            } else {
                galinha = LayoutInflater.from(getActivity()).inflate(R.layout.row_mini2, null, false);
            }
        }

        TextView header_desc = galinha.findViewById(R.id.sh_desc);
        TextView header_bt = galinha.findViewById(R.id.sh_bt);

        // The header's price and text show only when the promo is not fully owned and is the best
        // offer; otherwise the header stays as a plain, non-clickable banner.
        if (hasPromo(promo) || !isPromoBestOffer(promo)) {
            // remove header
            header_desc.setVisibility(View.GONE);
            header_bt.setVisibility(View.GONE);
        } else {
            header_desc.setText(formatPromoHeaderDiscount(promo));
            header_bt.setText(prices.get(promo.getPromoID()).first);

            galinha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = promo.getPromoID();

                    buyProduct(id, prices.get(id).second);
                }
            });
        }

        layout.addView(galinha);
    }

    private void setupPageTwoRows(String group, LinearLayout layout, String variant) {
        // Adds one row per collection of the group to the shared list, below that group's header.
        for (final ZUCollection col : ZUProductManager.getInstance().collectionsWithLanguage(Application.mLanguage, group)) {
            View row;

            if (variant.equals("1")) {
                row = LayoutInflater.from(getActivity()).inflate(R.layout.row_shop1, null, false);
            } else {
                row = LayoutInflater.from(getActivity()).inflate(R.layout.row_shop2, null, false);
            }

            TextView title = row.findViewById(R.id.sh_title);
            TextView desc = row.findViewById(R.id.sh_desc);
            TextView price = row.findViewById(R.id.sh_price);

            // The title is filled with the collection's order number.
            title.setText(getString(R.string.sh_list_title, col.getOrder()));
            desc.setText(formatCollectionDiscount(col));

            // A fully owned collection shows the purchased label and gets no click handler.
            if (hasCollection(col)) {
                price.setText(R.string.comprado);
            } else {
                price.setText(prices.get(col.getCollectionID()).first);

                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buyProduct(col.getCollectionID(), prices.get(col.getCollectionID()).second);
                    }
                });
            }

            layout.addView(row);
        }

        // remove último divider
        layout.getChildAt(layout.getChildCount() - 1).findViewById(R.id.sh_divider).setVisibility(View.GONE);
    }

    private String formatPromoDiscount(ZUPromo promo) {
        Object[] obj = (Object[]) promosInfo.get(promo.getPromoID());

        // Shows the missing count, the currency symbol and the promo price split over the missing
        // items, e.g. a price of 9.00 with 3 missing gives "3.00".
        return getString(R.string.sh_discount_desc, obj[PROMO_INFO_MISSINGITEMS], currencyCode, new DecimalFormat("0.00").format(prices.get(promo.getPromoID()).second.getPrice() / (int) obj[PROMO_INFO_MISSINGITEMS]));
    }

    private String formatPromoHeaderDiscount(ZUPromo promo) {
        Object[] obj = (Object[]) promosInfo.get(promo.getPromoID());

        // The language name is a string resource named after the language code, such as "pt".
        int idResources = getResources().getIdentifier(Application.mLanguage, "string", getActivity().getPackageName());

        String language = getString(idResources);

        return getString(R.string.sh_list_desc, obj[PROMO_INFO_MISSINGITEMS], language);
    }

    private String formatCollectionDiscount(ZUCollection col) {
        // Same lookup as the header, but with the collection's own language.
        int idResources = getResources().getIdentifier(col.getLanguage(), "string", getActivity().getPackageName());

        String language = getString(idResources);

        return getString(R.string.sh_list_desc, col.getTotalProducts(false), language);
    }

    private boolean hasCollection(ZUCollection col) {
        // True only when every product of the collection is purchased; a collection with no
        // products counts as owned.
        boolean purchased = true;

        for (ZUProduct product : ZUProductManager.getInstance().productsWithCollection(col)) {
            if (!product.isPurchased()) {
                purchased = false;

                break;
            }
        }

        return purchased;
    }

    /**
     * Same check as above, looked up by collection id, which is how checkPromo has the ids it
     * reads from prices.
     */
    private boolean hasCollection(String collection_id) {
        boolean purchased = true;

        for (ZUProduct product : ZUProductManager.getInstance().productsWithCollection(collection_id)) {
            if (!product.isPurchased()) {
                purchased = false;

                break;
            }
        }

        return purchased;
    }

    private boolean hasPromo(ZUPromo promo) {
        // True only when every product in every item collection of the promo is purchased; a promo
        // with no items counts as owned.
        ArrayList<String> items = promo.getItems();

        for (String item : items) {
            for (ZUProduct product : ZUProductManager.getInstance().productsWithCollection(item)) {
                if (!product.isPurchased()) {
                    return false;
                }
            }
        }

        return true;
    }

    private void checkAllPromos() {
        // Updates each promo's info array in place.
        for (Object promoID : promosInfo.keySet()) {
            Object[] obj = (Object[]) promosInfo.get(promoID);

            checkPromo((ZUPromo) obj[PROMO_INFO_OBJ], obj);
        }
    }

    // 1 é melhor compra
    private void checkPromo(ZUPromo promo, Object[] obj) {
        // Walks every priced id: the promo's own entry sets its total price, while each item
        // collection either adds its price, if not owned, or lowers the missing count, if owned.
        Iterator<Map.Entry<String, Pair<String, ZURevenue>>> it = prices.entrySet().iterator();

        int promoValidated = promo.getTotalProducts();
        double promoTotal = 0.0;
        double payPerItems = 0.0;

        while (it.hasNext()) {
            Map.Entry<String, Pair<String, ZURevenue>> entry = it.next();

            Pair<String, ZURevenue> value = entry.getValue();
            String key = entry.getKey();
            double localizedPrice = value.second.getPrice();

            ArrayList<String> promoIds = promo.getItems();

            if (key.equals(promo.getPromoID())) {
                promoTotal = localizedPrice;
            } else if (promoIds.contains(key)) {
                // verificar produtos com compras completas
                if (!hasCollection(key)) { // não possui
                    payPerItems += localizedPrice;
                } else { // possui
                    // An owned collection lowers the count by its total products including free
                    // ones.
                    promoValidated -= ZUProductManager.getInstance().totalProductsWithFreeProducts(key, false);
                }
            }
        }

        obj[PROMO_INFO_MISSINGITEMS] = promoValidated;
        // Example: a promo at 9.90 with two unowned collections at 5.90 each compares 9.90 against
        // 11.80, so it is the best offer; if one is owned, 9.90 against 5.90 makes it not.
        obj[PROMO_INFO_ISBESTOFFER] = promoTotal < payPerItems;
    }

    /**
     * Reads the flag set by checkPromo, which is false until checkAllPromos has run.
     */
    private boolean isPromoBestOffer(ZUPromo promo) {
        Object[] obj = (Object[]) promosInfo.get(promo.getPromoID());

        return (boolean) obj[PROMO_INFO_ISBESTOFFER];
    }
}
