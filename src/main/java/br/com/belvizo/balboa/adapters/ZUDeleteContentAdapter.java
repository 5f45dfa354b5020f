/*
 * Holds the product list the delete screen shows and answers the ListView's count, item and id
 * queries from it. It also gives subclasses a click listener that deletes one product's local
 * content and drops its row.
 */
package br.com.belvizo.balboa.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import br.com.belvizo.balboa.models.entities.ZUProduct;

/**
 * Base adapter of the delete screen; the subclass draws the rows.
 */
public abstract class ZUDeleteContentAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    protected Context context;
    protected ArrayList<ZUProduct> products;

    public ZUDeleteContentAdapter(Context context, ArrayList<ZUProduct> products) {
        this.context = context;
        // The caller's list is kept by reference, not copied, so the removals below also change
        // the caller's list.
        this.products = products;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so after a removal every later row's id shifts down by one.
        return position;
    }

    /**
     * Deletes the product's downloaded files and removes its row from the list.
     */
    protected View.OnClickListener deleteContentListener(final ZUProduct product) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Files go first, then the row; notifyDataSetChanged makes the ListView read
                // getCount again, which is now one smaller.
                product.deleteLocalContent();
                products.remove(product);
                notifyDataSetChanged();
            }
        };
    }
}
