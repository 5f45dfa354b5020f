/*
 * Shows one album product, passed as the parcelable extra product, as a padded title and a grid of
 * up to eight sticker thumbnails. Each thumbnail loads from app resources for embedded products or
 * from the product's bundle folder on disk otherwise. Tapping one opens a StickerFragment in
 * al_frame on the back stack. Buttons shrink on press and spring back on release or cancel. The
 * close handler pops a shown sticker first and finishes the activity only when the back stack is
 * empty.
 */
package br.com.belvizo.turmadagalinha;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUFileHelper;
import br.com.belvizo.turmadagalinha.fragments.StickerFragment;

public class AlbumDetailActivity extends ZUActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_album_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ZUProduct product = getIntent().getParcelableExtra("product");

        // Pads the name with two spaces on each side, e.g. "Farm" becomes "  Farm  ".
        String title = "  " + product.getName() + "  ";
        final TextView albumTitle = (TextView) findViewById(R.id.al_title);
        albumTitle.setText(title);

        GridLayout thumbs = (GridLayout)findViewById(R.id.al_thumbs);

        // Stickers are numbered from 1, so grid child i shows sticker i + 1; the first exception,
        // such as a missing grid child or drawable resource, stops the loop and leaves the later
        // thumbnails unset.
        int nStickers = 8;
        for (int i=0; i<=nStickers-1; i++) {
            try {
                final Drawable drawable = getDrawableFromPath(product, i + 1);
                ImageView iv = (ImageView) thumbs.getChildAt(i);
                iv.setImageDrawable(drawable);
                View.OnClickListener listener = stickerOnClickListener(product, i + 1);
                iv.setOnClickListener(listener);
                iv.setOnTouchListener(onTouchButtons(iv));
            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
        }

        final View closeBTN = findViewById(R.id.al_de_close);
        // Uses the listener variant that animates the touched view itself rather than a captured
        // one.
        closeBTN.setOnTouchListener(onTouchButtons());

    }

    @Override
    public void onResume() {
        super.onResume();
        enableImmersiveMode(getWindow().getDecorView());
    }

    /**
     * Each thumbnail gets its own listener carrying the product and its 1-based sticker index as
     * fragment arguments.
     */
    private View.OnClickListener stickerOnClickListener(final ZUProduct product, final int num) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StickerFragment sf = new StickerFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("product", product);
                bundle.putInt("index", num);
                sf.setArguments(bundle);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // The same animation pair is used for enter/exit and for pop enter/exit. Tablets
                // fade and phones slide. Set before the replace, which they apply to.
                if (getResources().getBoolean(R.bool.is_tablet)) {
                    ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
                } else {
                    ft.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
                }
                ft.replace(R.id.al_frame, sf);
                // Adding to the back stack lets onClickClose and the back key pop the sticker
                // instead of leaving the activity.
                ft.addToBackStack("album_frame");
                ft.show(sf);
                ft.commit();

            }
        };
    }

    /**
     * Scales the captured view to 80% over 75 ms on down and back to full size on up or cancel;
     * returning false leaves the event unconsumed so the click listener still fires.
     */
    private View.OnTouchListener onTouchButtons(final View button) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // onDown
                        button.animate().scaleX(0.8f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        button.animate().scaleY(0.8f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        //onUp
                        button.animate().scaleX(1f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        button.animate().scaleY(1f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        //onCancel
                        button.animate().scaleX(1f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        button.animate().scaleY(1f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        break;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Embedded products look up the drawable named assets_n_th by name, with one product ID using
     * a fixed resource for thumbnail 2. Other products read bundle_n_th.png inside their bundle
     * folder, e.g. bundle b and n 3 give the bundles path followed by /b/b_3_th.png.
     */
    private Drawable getDrawableFromPath(ZUProduct product, int thumbnail) {
        if (product.isEmbedded()) {
            if (product.getProductID().equals("br.com.belvizo.turmadagalinha.lottiedottiechicken") && thumbnail == 2) {
                return getResources().getDrawable(R.drawable.lottiedottiechicken_2_th);
            }
            // getIdentifier returns 0 when no such drawable exists, and getDrawable then throws,
            // which ends the thumbnail loop in onCreate.
            int res_id = getResources().getIdentifier(product.getAssets() + "_" + thumbnail + "_th", "drawable", getPackageName());
            return getResources().getDrawable(res_id);
        }
        String bundlePath = String.format("%s/%s", ZUFileHelper.getBlundesPath(), product.getBundle());

        String stickerImagePath = String.format("%s/%s_%d_th.png", bundlePath, product.getBundle(), thumbnail);

        // BitmapDrawable decodes the file at this path; a missing file gives a drawable with no
        // bitmap rather than an exception.
        return new BitmapDrawable(getResources(), stickerImagePath);
    }

    @Override
    public void onClickClose(View v) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            try {
                getSupportFragmentManager().popBackStack();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            finish();
        }
    }

    /**
     * Same press animation as above, but it scales the view passed to onTouch, so one listener can
     * serve any view.
     */
    private View.OnTouchListener onTouchButtons() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // onDown
                        v.animate().scaleX(0.8f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        v.animate().scaleY(0.8f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        //onUp
                        v.animate().scaleX(1f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        v.animate().scaleY(1f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        //onCancel
                        v.animate().scaleX(1f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        v.animate().scaleY(1f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        break;
                    }
                }
                return false;
            }
        };
    }

}
