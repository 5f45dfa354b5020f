/*
 * Fills the rows of a list of products that can be deleted, using the inflater, context and
 * deleteContentListener inherited from ZUDeleteContentAdapter. Each row shows a thumbnail, the
 * product name, a background that alternates by position, a language flag, and a delete button
 * tied to that row's product.
 */
package br.com.belvizo.turmadagalinha.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.balboa.adapters.ZUDeleteContentAdapter;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.turmadagalinha.R;

import java.util.ArrayList;

public class DeleteListAdapter extends ZUDeleteContentAdapter {


    public DeleteListAdapter(Context context, ArrayList<ZUProduct> content) {
        super(context, content);
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent) {
        ZUProduct p = (ZUProduct) getItem(position);
        View v;

        if(convertView == null) {
            // A new row is inflated only when no recycled view is passed in.
            v = inflater.inflate(R.layout.row_delete, null);
        } else {
            v = convertView;
        }

        ImageView img = (ImageView) v.findViewById(R.id.del_thumb);
        // The thumbnail name is "pl_th_" plus the assets value, so assets "x" looks up drawable
        // pl_th_x.
        int idThumb = context.getResources().getIdentifier(
                "pl_th_" + p.getAssets(), "drawable", context.getPackageName());
        img.setImageResource(idThumb);

        TextView txt = (TextView) v.findViewById(R.id.del_title);
        txt.setText(p.getName());

        // Even positions (0, 2, 4) use the first row color and odd positions use the second.
        if(position % 2 == 0) {
            v.setBackgroundColor(context.getResources().getColor(R.color.pl_row_bg_1));
        } else {
            v.setBackgroundColor(context.getResources().getColor(R.color.pl_row_bg_2));
        }

        View bt = v.findViewById(R.id.del_button);
        // The listener is set again on every call, so a recycled row deletes the product it now
        // shows.
        bt.setOnClickListener(deleteContentListener(p));

        ImageView lang = (ImageView) v.findViewById(R.id.del_lang);
        // Only "es" and "pt" have their own flags here; any other language, "it" included, shows
        // the English flag.
        switch (p.getCollection().getLanguage()) {
            case "es":
                lang.setImageDrawable(context.getResources().getDrawable(R.drawable.pl_lang_es));
                break;
            case "pt":
                lang.setImageDrawable(context.getResources().getDrawable(R.drawable.pl_lang_pt));
                break;
            default:
                lang.setImageDrawable(context.getResources().getDrawable(R.drawable.pl_lang_en));
                break;
        }

        return v;
    }
}
