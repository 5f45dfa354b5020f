/*
 * Shows one product as a full-size tile styled by its collection's order number: title color,
 * thumbnail border and progress bar drawable are resources named after that number. Setup sets the
 * lock and download badges from purchase and download status and attaches a press-shrink effect
 * and the base view's click handler. It also switches into the downloading state when a download
 * is already running. Download callbacks then dim and lock the tile, fill the bar, and restore it
 * when the download finishes, fails or is restored.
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

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.support.ZUFinder;
import br.com.belvizo.balboa.support.ui.ZUProductView;

public class ProductView extends ZUProductView {

    private ImageButton thumb;
    private ImageView lock;
    private ImageView downloading;
    private ProgressBar progressBar;

    public ProductView(Context context, ZUProduct product) {
        super(context, product);
        setupInterface();
    }

    private void setupInterface() {
        thumb = findViewById(R.id.hm_thumb);
        lock = findViewById(R.id.hm_lock);
        downloading = findViewById(R.id.hm_downloading);
        progressBar = findViewById(R.id.download_progressbar);

        // Declared final so the anonymous touch listener can capture it.
        final RelativeLayout layout = findViewById(R.id.product_thumb);

        // Unpurchased products show the lock; purchased ones show the download badge only while
        // not yet downloaded.
        if (product.isPurchased()) {
            lock.setVisibility(View.INVISIBLE);

            if (product.isDownloaded())
                downloading.setVisibility(View.INVISIBLE);
            else
                downloading.setVisibility(View.VISIBLE);
        } else {
            lock.setVisibility(View.VISIBLE);
        }

        if (ZUDownloadManager.getInstance().isDownloadingProduct(product)) {
            thumb.setAlpha(0.5f);
        }

        // The thumbnail name is hm_th_ plus the assets, unlike the hm_icon_ prefix used by the
        // small tile.
        int iconID = getResources().getIdentifier("hm_th_" + product.getAssets(), "drawable", getContext().getPackageName());
        thumb.setImageResource(iconID);

        // Set scale effects
        thumb.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Scales product_thumb to 80% over 80 ms on press and back on release or
                        // cancel; returning false keeps the click listener working.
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
            }
        });

        thumb.setOnClickListener(onClickProductView());

        // With collection order 2 the color is col2_strong. If that color is missing,
        // getIdentifier returns 0 and getColor throws Resources.NotFoundException.
        int titleColorID = getResources().getIdentifier("col" + product.getCollection().getOrder() + "_strong", "color", getContext().getPackageName());
        TextView title = (TextView) ZUFinder.findViewById(this, R.id.hm_title);
        title.setText(product.getName());
        title.setTextColor(getResources().getColor(titleColorID));

        // The border is product_border_col<order>, for example product_border_col2, and it
        // replaces the button's background.
        int borderID = getResources().getIdentifier("product_border_col" + product.getCollection().getOrder(), "drawable", getContext().getPackageName());
        thumb.setBackgroundDrawable(getResources().getDrawable(borderID));

        // Enters the downloading state when a download is already running for this product.
        if (ZUDownloadManager.getInstance().isDownloadingProduct(product)) {
            onDownloadStarted();
        }

        // The bar drawable is hm_progressbar_col<order>, so the fill follows the collection's
        // styling.
        int drawableID = getResources().getIdentifier("hm_progressbar_col" + product.getCollection().getOrder(), "drawable", getContext().getPackageName());
        progressBar.setProgressDrawable(getResources().getDrawable(drawableID));
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.product_view;
    }

    @Override
    public void onDownloadStarted() {
        super.onDownloadStarted();
        // Clicks are blocked and the icon dimmed while downloading, and the bar replaces both
        // badges.
        thumb.setClickable(false);
        thumb.setAlpha(0.5f);

        lock.setVisibility(View.INVISIBLE);
        downloading.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownloadFinished() {
        super.onDownloadFinished();
        // Re-enables clicks and resets the bar to 0 so a later download starts empty; the lock
        // keeps its state.
        thumb.setClickable(true);
        thumb.setAlpha(1.0f);
        downloading.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
    }

    @Override
    public void onDownloadFailed() {
        // The download badge returns, as for a purchased product not yet on the device.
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
        thumb.setAlpha(1.0f);
        // perc 30 of 120 gives 30 * 1.0 / 120 = 0.25, times 100 = 25; without the 1.0, long
        // division would truncate to 0.
        progressBar.setProgress((int) (perc * 1.0 / maxProgress * 100));
    }

    @Override
    public void onRestore() {
        // Restore always hides the lock and shows the download badge only when the content is
        // absent.
        super.onRestore();

        thumb.setClickable(true);
        thumb.setAlpha(1.0f);

        if (!product.isDownloaded()) {
            downloading.setVisibility(View.VISIBLE);
        }

        lock.setVisibility(View.INVISIBLE);
    }
}
