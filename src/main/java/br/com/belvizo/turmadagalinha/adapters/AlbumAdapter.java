/*
 * Shows a list of products as RecyclerView rows of title and thumbnail, with one product per row
 * on phones and two on tablets. The binding code picks the mode by whether the inflated row has
 * the second title view, while getItemCount picks it by the is_tablet boolean, so the row layout
 * and that resource must agree. A thumbnail comes from a drawable resource for embedded products,
 * from a PNG in the product's bundle folder for purchased ones, and from a placeholder otherwise.
 * Only products that are purchased and downloaded get a click that opens AlbumDetailActivity and a
 * touch that shrinks the cell. The context field is set when a view is created, so binding and
 * clicks depend on onCreateViewHolder having run first.
 */
package br.com.belvizo.turmadagalinha.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUFileHelper;
import br.com.belvizo.turmadagalinha.AlbumDetailActivity;
import br.com.belvizo.turmadagalinha.Application;
import br.com.belvizo.turmadagalinha.R;

import java.io.File;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    private List<ZUProduct> mDataset;
    /**
     * Taken from the most recently inflated row; getDrawableFromPath and the click listeners read
     * it.
     */
    private Context context;

    /**
     * Loaded once per adapter from the application context and shared by every cell that has no
     * thumbnail of its own.
     */
    private Drawable notPurchasedImage
            = ZUApplication.getContext().getResources().getDrawable(R.drawable.at_placeholder);

    // Holds the views of one row; the second set is only present in the tablet layout
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtHeader;
        public ImageButton albumThumb;
        public RelativeLayout albumContainer;

        public TextView txtHeader2;
        public ImageButton albumThumb2;
        public RelativeLayout albumContainer2;

        public ViewHolder(View v) {
            super(v);
            txtHeader = (TextView) v.findViewById(R.id.al_title);
            albumThumb = (ImageButton) v.findViewById(R.id.al_thumb);
            albumContainer = (RelativeLayout) v.findViewById(R.id.al_thumb_container);

            txtHeader2 = (TextView) v.findViewById(R.id.al_title2);
            albumThumb2 = (ImageButton) v.findViewById(R.id.al_thumb2);
            albumContainer2 = (RelativeLayout) v.findViewById(R.id.al_thumb_container2);
        }
    }


    public AlbumAdapter(List<ZUProduct> myDataset) {
        mDataset = myDataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AlbumAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_album, parent, false);

        // Must be set before onBindViewHolder, because getDrawableFromPath resolves resources
        // through this field.
        context = v.getContext();

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // A missing second title means the phone layout, where row position maps straight to the
        // product at that index.
        if (holder.txtHeader2 == null) {
            ZUProduct p = mDataset.get(position);
            holder.txtHeader.setText(p.getName());
            holder.albumThumb.setImageDrawable(this.getDrawableFromPath(p));
            if (p.isPurchased() && p.isDownloaded()) {
                holder.albumThumb.setOnClickListener(onClickSticker(p));
                holder.albumThumb.setOnTouchListener(onTouchButtons(holder.albumContainer));
            } else {
                // Views are recycled, so the listener is cleared here; otherwise a reused row
                // would still open the product it showed before.
                holder.albumThumb.setOnClickListener(null);
            }
        } else {
            // Row n maps to products 2n and 2n+1, so row 2 shows items 4 and 5. With an odd
            // dataset size the last row has only 2n, and its second cell is left empty.
            ZUProduct p = mDataset.get((position*2));
            holder.txtHeader.setText(p.getName());
            holder.albumThumb.setImageDrawable(this.getDrawableFromPath(p));
            if (p.isPurchased() && p.isDownloaded()) {
                holder.albumThumb.setOnClickListener(onClickSticker(p));
                holder.albumThumb.setOnTouchListener(onTouchButtons(holder.albumContainer));
            } else {
                holder.albumThumb.setOnClickListener(null);
            }

            // With 7 products, row 3 gives 3*2+1 = 7, which equals the size, so there is no second
            // product. INVISIBLE rather than GONE keeps the empty cell's space, so the first cell
            // stays in its column.
            if ((position*2)+1 == mDataset.size()) {
                holder.albumContainer2.setVisibility(View.INVISIBLE);
                return;
            }
            // A recycled holder may have been hidden by an earlier bind of the last row, so it is
            // made visible again.
            holder.albumContainer2.setVisibility(View.VISIBLE);
            ZUProduct p2 = mDataset.get((position*2)+1);
            holder.txtHeader2.setText(p2.getName());
            holder.albumThumb2.setImageDrawable(this.getDrawableFromPath(p2));

            if (p2.isPurchased() && p2.isDownloaded()) {
                holder.albumThumb2.setOnClickListener(onClickSticker(p2));
                holder.albumThumb2.setOnTouchListener(onTouchButtons(holder.albumContainer2));
            } else {
                holder.albumThumb2.setOnClickListener(null);
            }


        }
    }

    // Number of rows (two products per row on tablets)
    @Override
    public int getItemCount() {
        // Rounded up on tablets, so with an odd dataset size the last product gets a row of its
        // own. For example, 7 products give 4 rows.
        if(Application.getContext().getResources().getBoolean(R.bool.is_tablet)) {
            return (mDataset.size() + 1) / 2;
        } else {
            return mDataset.size();
        }
    }

    private Drawable getDrawableFromPath(ZUProduct p) {
        if(p.isEmbedded()){

            // The resource name is the assets value plus "_1_th", so assets "abc" looks up
            // drawable abc_1_th.
            int id = context.getResources().getIdentifier(
                    p.getAssets() + "_1_th", "drawable", context.getPackageName());
            return context.getResources().getDrawable(id);

        } else if(p.isPurchased()){
            // Builds <bundles path>/<bundle>/<bundle>_1_th.png; bundle "b1" gives
            // .../b1/b1_1_th.png.
            String bundlePath = String.format("%s/%s", ZUFileHelper.getBlundesPath(), p.getBundle());
            String path = String.format("%s/%s_1_th.png", bundlePath, p.getBundle());
            File file = new File(path);

            if (file.exists()) {
                // The PNG is decoded from disk on every bind; nothing is cached.
                return new BitmapDrawable(context.getResources(), path);
            } else {
                // A purchased product whose thumbnail file is not on disk yet also shows the
                // placeholder.
                return notPurchasedImage;
            }
        }
        return notPurchasedImage;
    }

    public View.OnClickListener onClickSticker(final ZUProduct p) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The product travels as the "product" extra, and the activity is started from the
                // row's context held in the adapter.
                Intent albumIntent = new Intent(AlbumAdapter.this.context.getApplicationContext(), AlbumDetailActivity.class);
                albumIntent.putExtra("product", p);
                AlbumAdapter.this.context.startActivity(albumIntent);
            }
        };

    }

    private View.OnTouchListener onTouchButtons(final View container) {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On press the container scales to 80% on both axes over 75 ms; release or
                        // cancel animates it back to full size.
                        container.animate().scaleX(0.8f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        container.animate().scaleY(0.8f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        container.animate().scaleX(1f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        container.animate().scaleY(1f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        break;

                }
                // Returning false leaves the event unconsumed, so the button still performs its
                // click and onClickSticker runs.
                return false;
            }
        };
    }
}
