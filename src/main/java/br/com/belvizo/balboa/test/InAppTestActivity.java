/*
 * Test screen that lists in-app products, collections or promos, coloring each row green when its
 * ID is recorded as purchased and red otherwise. The field listType picks the source (0 products,
 * 1 collections, 2 promos), and the three onClick handlers switch it before calling
 * notifyDataSetChanged so TestAdapter re-reads the singleton managers. Every row lookup in the
 * position helpers goes through the adapter's getItem, so the helpers and the adapter always read
 * the same list for the current listType. Tapping a row offers a purchase or download test, and a
 * purchase activates the product through ZUProductManager and then refreshes the list.
 */
package br.com.belvizo.balboa.test;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZUPromo;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.models.managers.ZUPromoManager;
import br.com.belvizo.balboa.support.ZUFinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InAppTestActivity extends ZUActivity {

    private ListView listView;
    /**
     * Selects the data source: 0 products, 1 collections, 2 promos; any other value gives an empty
     * list and empty strings.
     */
    private int listType = 0;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.inapptest_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listView = (ListView) ZUFinder.findViewById(this, R.id.listView);
        listView.setAdapter(new TestAdapter());
        // The dialog option index maps to an action, 0 for purchase and 1 for download; position
        // is captured final so the later dialog callback looks up the tapped row under whatever
        // listType is current then.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final CharSequence[] options = {"Testar Compra", "Testar Download"};
                AlertDialog.Builder builder = new AlertDialog.Builder(InAppTestActivity.this);
                builder.setTitle("Escolha:");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            testPurchase(getProductIDWithPosition(position));
                        }
                        if (item == 1) {
                            testDownload(getProductIDWithPosition(position));
                        }
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Reads the row through the adapter, so the cast must match the list that listType selects;
     * promos supply a title where the other types supply a name.
     */
    public String getTitleWithPosition(int position) {
        switch (listType) {
            case 0: {
                ZUProduct product = (ZUProduct)listView.getAdapter().getItem(position);
                return product.getName();
            }
            case 1: {
                ZUCollection collection = (ZUCollection)listView.getAdapter().getItem(position);
                return collection.getName();
            }
            case 2: {
                ZUPromo promo = (ZUPromo)listView.getAdapter().getItem(position);
                return promo.getTitle();
            }
            default:
                return "";
        }
    }

    /**
     * Resolves the row's product, collection or promo ID and asks ZUProductManager whether it is
     * purchased; with an unknown listType the empty ID is checked.
     */
    public boolean isItemCompradoWithPosition(int position) {
        String productID = "";
        switch (listType) {
            case 0: {
                ZUProduct product = (ZUProduct)listView.getAdapter().getItem(position);
                productID = product.getProductID();
                break;
            }
            case 1: {
                ZUCollection collection = (ZUCollection)listView.getAdapter().getItem(position);
                productID = collection.getCollectionID();
                break;
            }
            case 2: {
                ZUPromo promo = (ZUPromo)listView.getAdapter().getItem(position);
                productID = promo.getPromoID();
                break;
            }
            default: {
                productID = "";
                break;
            }
        }
        return ZUProductManager.getInstance().checkPurchaseWithProductID(productID);
    }

    /**
     * The returned ID is shown as the row label and also passed to the purchase and download
     * tests.
     */
    public String getProductIDWithPosition(int position) {
        switch (listType) {
            case 0: {
                ZUProduct product = (ZUProduct)listView.getAdapter().getItem(position);
                return product.getProductID();
            }
            case 1: {
                ZUCollection collection = (ZUCollection)listView.getAdapter().getItem(position);
                return collection.getCollectionID();
            }
            case 2: {
                ZUPromo promo = (ZUPromo)listView.getAdapter().getItem(position);
                return promo.getPromoID();
            }
            default:
                return "";
        }
    }

    /**
     * Holds no data of its own: count and items are recomputed from the managers on every call, so
     * manager changes appear after notifyDataSetChanged.
     */
    private class TestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            switch (listType) {
                case 0:
                    return ZUProductManager.getInstance().getObjects().size();
                case 1:
                    return ZUProductManager.getInstance().getCollections().size();
                case 2:
                    // Counts the same merged list that getItem reads, so a key in both maps is one row.
                    return promos().size();
                default:
                    return 0;
            }

        }

        @Override
        public Object getItem(int position) {

            switch (listType) {
                case 0:
                    return ZUProductManager.getInstance().getObjects().get(position);
                case 1:
                    return ZUProductManager.getInstance().getCollections().get(position);
                case 2:
                    return promos().get(position);
                default:
                    return null;
            }
        }

        /**
         * Merges current and legacy promos in insertion order; a key in both keeps its first
         * position but takes the legacy object, since the second putAll overwrites the value.
         * Example: current {a, b} and legacy {b, c} give rows a, b (legacy), c.
         */
        private List<ZUPromo> promos() {
            Map<String, ZUPromo> promos = new LinkedHashMap<>();
            promos.putAll(ZUPromoManager.getInstance().getObjects());
            promos.putAll(ZUPromoManager.getInstance().getLegacyObjects());
            return new ArrayList<>(promos.values());
        }

        /**
         * Row IDs are plain positions, so the same ID names different items after listType
         * changes.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is given; both branches below set
            // background and both text colors, so a recycled row never keeps a previous row's
            // colors.
            if (convertView == null) {
                convertView = LayoutInflater.from(ZUApplication.getContext()).inflate(R.layout.inapptest_list_item, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.title);
            title.setText(getTitleWithPosition(position));
            TextView productID = (TextView) convertView.findViewById(R.id.productID);
            productID.setText(getProductIDWithPosition(position));
            if (isItemCompradoWithPosition(position)) {
                convertView.setBackgroundColor(Color.GREEN);
                title.setTextColor(Color.BLACK);
                productID.setTextColor(Color.BLACK);
            } else {
                convertView.setBackgroundColor(Color.RED);
                title.setTextColor(Color.WHITE);
                productID.setTextColor(Color.WHITE);
            }
            return convertView;
        }

    }

    /**
     * Activates the product with false as the second argument, then refreshes so its row can turn
     * green.
     */
    private void testPurchase(String productID) {
        ZUProductManager.getInstance().activateProductWithID(productID, false);
        ((TestAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    private void testDownload(String productID) {
        ((TestAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Each handler sets listType before refreshing; that order lets getCount and getItem read the
     * new source.
     */
    public void onClickInApps(View v) {
        listType = 0;
        ((TestAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    public void onClickColecoes(View v) {
        listType = 1;
        ((TestAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    public void onClickPromos(View v) {
        listType = 2;
        ((TestAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

}
