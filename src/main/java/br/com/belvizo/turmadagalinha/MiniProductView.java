/*
 * Shows one product as a small tile: icon, title, lock and download badges, and a progress bar,
 * with a press-shrink effect and the base view's click handler. setupInterface sets the starting
 * badges from purchase, download and active-download status. It also marks the tile new when the
 * product's collection is among the newest three Portuguese mini collections. The download
 * callbacks then move the tile through its states: started dims it and shows the bar, progress
 * fills the bar, and finished or failed restore it. A product ID equal to the string "null" makes
 * a static placeholder tile.
 */
package br.com.belvizo.turmadagalinha;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ui.ZUProductView;

import java.util.List;

public class MiniProductView extends ZUProductView {

    /**
     * These views are looked up once in setupInterface, which the constructor runs right after
     * super.
     */
    private ImageButton thumb;
    private ImageView lock;
    private ImageView downloading;
    private ProgressBar progressBar;

    public MiniProductView(Context context, ZUProduct product) {
        super(context, product);
        setupInterface();
    }

    private void setupInterface() {
        thumb = findViewById(R.id.hm_thumb);
        lock = findViewById(R.id.hm_lock);
        downloading = findViewById(R.id.hm_downloading);
        progressBar = findViewById(R.id.download_progressbar);

        RelativeLayout layout = findViewById(R.id.product_thumb);

        // Purchased products hide the lock and show the download badge until the content is on the
        // device; unpurchased ones show the lock and leave the download badge as the layout sets
        // it.
        if (product.isPurchased()) {
            lock.setVisibility(View.INVISIBLE);

            if (product.isDownloaded())
                downloading.setVisibility(View.INVISIBLE);
            else
                downloading.setVisibility(View.VISIBLE);
        } else {
            lock.setVisibility(View.VISIBLE);
        }

        // An active download dims the icon to half opacity.
        if (ZUDownloadManager.getInstance().isDownloadingProduct(product)) {
            thumb.setAlpha(0.5f);
        }

        // The icon name is hm_icon_ plus the product's assets; getIdentifier returns 0 when no
        // such drawable exists, which leaves the button without an image.
        int iconID = getResources().getIdentifier("hm_icon_" + product.getAssets(), "drawable", getContext().getPackageName());
        thumb.setImageResource(iconID);

        // Compares against the literal string "null", not a null reference; such a tile gets no
        // touch or click handler and hides its badges and bar.
        if (!product.productID.equals("null")) {
            // Set scale effects
            thumb.setOnTouchListener((view, motionEvent) -> {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Scales the whole product_thumb layout, not just the button, to 80% over
                        // 80 ms; returning false lets the click listener fire.
                        layout.animate().scaleX(0.8f).setDuration(80).setInterpolator(new AnticipateInterpolator());
                        layout.animate().scaleY(0.8f).setDuration(80).setInterpolator(new AnticipateInterpolator());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        layout.animate().scaleX(1.0f).setDuration(80).setInterpolator(new AnticipateInterpolator());
                        layout.animate().scaleY(1.0f).setDuration(80).setInterpolator(new AnticipateInterpolator());
                        break;
                }
                return false;
            });

            thumb.setOnClickListener(onClickProductView());

            // Fetched for language "pt" and type "mini", whatever the device language is.
            List<ZUCollection> collections = ZUProductManager.getInstance().collectionsWithLanguage("pt", "mini");
            // Marks the tile new when its collection is one of the last three (all of them when
            // there are fewer).
            for (ZUCollection latest : collections.subList(Math.max(0, collections.size() - 3), collections.size())) {
                // With five collections the sublist holds indices 2 to 4; with two, Math.max
                // clamps the start to 0 and both collections count.
                if (product.collection.getCollectionID().equals(latest.getCollectionID())) {
                    findViewById(R.id.hm_new_video).setVisibility(VISIBLE);
                }
            }
        } else {
            lock.setVisibility(View.GONE);
            downloading.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        TextView title = findViewById(R.id.hm_title);
        title.setText(product.getName());

        // Runs last so that a tile built mid-download starts in the downloading state, overriding
        // the badges set above.
        if (ZUDownloadManager.getInstance().isDownloadingProduct(product)) {
            onDownloadStarted();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_mini_product;
    }

    @Override
    public void onDownloadStarted() {
        super.onDownloadStarted();
        // Blocks clicks while downloading, and the bar replaces both badges.
        thumb.setClickable(false);
        thumb.setAlpha(0.5f);

        lock.setVisibility(View.INVISIBLE);
        downloading.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownloadFinished() {
        // Hides the download badge and the bar and resets the bar to 0 for a later download; the
        // lock keeps its state.
        super.onDownloadFinished();
        thumb.setClickable(true);
        thumb.setAlpha(1.0f);
        downloading.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
    }

    @Override
    public void onDownloadFailed() {
        // Shows the download badge again, as for a purchased product not yet on the device.
        super.onDownloadFailed();
        thumb.setClickable(true);
        thumb.setAlpha(1.0f);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        downloading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgress(long perc, long maxProgress) {
        super.onProgress(perc, maxProgress);
        // Full opacity during progress undoes the half alpha set by onDownloadStarted.
        thumb.setAlpha(1.0f);
        // Gives a percentage: perc 250 of maxProgress 1000 gives 0.25 * 100 = 25. The 1.0 forces
        // floating-point division, since long division would give 0.
        progressBar.setProgress((int) (perc * 1.0 / maxProgress * 100));
    }

    @Override
    public void onRestore() {
        super.onRestore();

        thumb.setClickable(true);
        thumb.setAlpha(1.0f);

        // Restore always hides the lock; the download badge returns only when the content is not
        // on the device.
        if (!product.isDownloaded()) {
            downloading.setVisibility(View.VISIBLE);
        }

        lock.setVisibility(View.INVISIBLE);
    }
}
