/*
 * Builds compact playlist rows through the given activity's layout inflater and resources. Each
 * row shows the product thumbnail, a title made of the name and its collection order, and a
 * background that alternates by position.
 */
package br.com.belvizo.turmadagalinha.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.turmadagalinha.R;

import java.util.ArrayList;

public class PlaylistMiniAdapter extends BaseAdapter {

    private ArrayList<ZUProduct> products;
    private Activity mActivity;

    public PlaylistMiniAdapter(Activity a, ArrayList<ZUProduct> products) {
        this.products = products;
        mActivity = a;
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
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if(v == null) {
            // A new row_mini_playlist view is inflated only when there is no recycled view to
            // reuse.
            v = mActivity.getLayoutInflater().inflate(R.layout.row_mini_playlist,null);
        }

        ZUProduct p = (ZUProduct) getItem(position);
        ImageView img = (ImageView) v.findViewById(R.id.pl_thumb);
        // The thumbnail name is "pl_th_" plus the assets value.
        int idThumb = mActivity.getResources().getIdentifier(
                "pl_th_" + p.getAssets(), "drawable", mActivity.getPackageName());
        img.setImageResource(idThumb);

        TextView txt = (TextView) v.findViewById(R.id.pl_title);
        // A product named "X" in collection order 2 is shown as "X - Coleção 2".
        txt.setText(p.getName() + " - Coleção " + p.getCollection().getOrder());

        // Even positions take pl_row_mini_1 and odd positions pl_row_mini_2.
        if(position % 2 == 0) {
            v.setBackgroundResource(R.color.pl_row_mini_1);
        } else {
            v.setBackgroundResource(R.color.pl_row_mini_2);
        }

        return v;
    }
}
