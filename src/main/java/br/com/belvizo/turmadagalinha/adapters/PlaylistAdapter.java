/*
 * Supplies ListView rows for a playlist of products, keeping the list it is given by reference.
 * Item ids are simply positions. getView reuses or inflates a row_playlist view, then fills in the
 * thumbnail, name, an alternating background and a language flag.
 */
package br.com.belvizo.turmadagalinha.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.turmadagalinha.R;

import java.util.ArrayList;

public class PlaylistAdapter extends BaseAdapter {

    private ArrayList<ZUProduct> products;

    public PlaylistAdapter(ArrayList<ZUProduct> products) {
        this.products = products;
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
        // Positions serve as ids, so an id no longer matches its product once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZUProduct p = (ZUProduct) getItem(position);

        // The context comes from the parent on every call, so the adapter holds no context of its
        // own.
        Context c = parent.getContext();

        View v = convertView;
        if(v == null) {
            LayoutInflater li = LayoutInflater.from(c);
            v = li.inflate(R.layout.row_playlist, null);
        }
        ImageView img = (ImageView) v.findViewById(R.id.pl_thumb);
        // The thumbnail name is "pl_th_" plus the assets value, so assets "x" gives drawable
        // pl_th_x.
        int idThumb = c.getResources().getIdentifier(
                "pl_th_" + p.getAssets(), "drawable", c.getPackageName());
        img.setImageResource(idThumb);

        TextView txt = (TextView) v.findViewById(R.id.pl_title);
        txt.setText(p.getName());

        // Even positions take pl_row_bg_1 and odd positions pl_row_bg_2, set as background
        // resources.
        if(position % 2 == 0) {
            v.setBackgroundResource(R.color.pl_row_bg_1);
        } else {
            v.setBackgroundResource(R.color.pl_row_bg_2);
        }

        ImageView lang = (ImageView) v.findViewById(R.id.pl_lang);
        // "es", "pt" and "it" map to their own flags; any other language falls back to the English
        // flag.
        switch (p.getCollection().getLanguage()) {
            case "es":
                lang.setImageDrawable(c.getResources().getDrawable(R.drawable.pl_lang_es));
                break;
            case "pt":
                lang.setImageDrawable(c.getResources().getDrawable(R.drawable.pl_lang_pt));
                break;
            case "it":
                lang.setImageDrawable(c.getResources().getDrawable(R.drawable.pl_lang_it));
                break;
            default:
                lang.setImageDrawable(c.getResources().getDrawable(R.drawable.pl_lang_en));
                break;
        }

        return v;
    }
}
