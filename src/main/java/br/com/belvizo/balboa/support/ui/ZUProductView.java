package br.com.belvizo.balboa.support.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;

/**
 * Base of a product tile: a tap plays the product when it is purchased and on the device,
 * downloads it when it is only purchased, and opens the shop otherwise. Subclasses show the
 * download's states in the on* callbacks.
 */
public abstract class ZUProductView extends RelativeLayout {

    public interface OnProductClickListener {
        void openShopWithProduct(ZUProduct product);

        void openVideoWithProduct(ZUProduct product);
    }

    protected ZUProduct product;
    /**
     * Must be set before a tap that opens the shop or the video.
     */
    public OnProductClickListener onProductClickListener;

    /**
     * The super constructor runs first, so getLayoutResourceId runs before the subclass's field
     * initializers and must not read them. The view is then registered with the download manager
     * for this product.
     */
    public ZUProductView(Context context, ZUProduct product) {
        super(context);
        this.product = product;
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
        ZUDownloadManager.getInstance().setProductView(product, this);
    }

    protected abstract int getLayoutResourceId();

    public View.OnClickListener onClickProductView() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Purchased and downloaded plays the video; purchased only downloads it; not
                // purchased opens the shop.
                if (product.isPurchased() && product.isDownloaded()) {
                    onProductClickListener.openVideoWithProduct(product);
                } else if (product.isPurchased()) {
                    // A tap during a running download starts nothing new.
                    if (!ZUDownloadManager.getInstance().isDownloadingProduct(product)) {
                        ZUDownloadManager.getInstance().downloadProduct(product, ZUProductView.this);
                    }
                } else {
                    onProductClickListener.openShopWithProduct(product);
                }
            }
        };
    }

    /**
     * These do nothing by default, and subclasses override the ones they show.
     */
    public void onDownloadStarted() {
    }

    public void onDownloadFinished() {
    }

    public void onDownloadFailed() {
    }

    public void onProgress(long progress, long max) {
    }

    public void onRestore() {
    }
}
