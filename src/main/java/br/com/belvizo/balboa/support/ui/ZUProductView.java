// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.support.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import br.com.belvizo.balboa.models.entities.ZUProduct;

public abstract class ZUProductView extends RelativeLayout {
    public interface OnProductClickListener {
        void openShopWithProduct(ZUProduct product);
        void openVideoWithProduct(ZUProduct product);
    }
    protected ZUProduct product;
    public OnProductClickListener onProductClickListener;

    public ZUProductView(Context context, ZUProduct product) {
        super(context);
        this.product = product;
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
    }

    protected abstract int getLayoutResourceId();

    public View.OnClickListener onClickProductView() { return null; }
    public void onDownloadStarted() { }
    public void onDownloadFinished() { }
    public void onDownloadFailed() { }
    public void onProgress(long progress, long max) { }
    public void onRestore() { }
}
