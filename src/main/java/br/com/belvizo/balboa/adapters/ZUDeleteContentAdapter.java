// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import br.com.belvizo.balboa.models.entities.ZUProduct;

public abstract class ZUDeleteContentAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    protected Context context;
    protected ArrayList<ZUProduct> products;

    public ZUDeleteContentAdapter(Context context, ArrayList<ZUProduct> products) {
        this.context = context;
        this.products = products;
        this.inflater = LayoutInflater.from(context);
    }

    @Override public int getCount() { return products.size(); }
    @Override public Object getItem(int position) { return products.get(position); }
    @Override public long getItemId(int position) { return position; }

    protected View.OnClickListener deleteContentListener(ZUProduct product) { return null; }
}
