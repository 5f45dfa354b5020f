package br.com.belvizo.balboa.models.entities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.models.managers.ZUPromoManager;
import br.com.belvizo.balboa.support.ZUFileHelper;

/**
 * A video of the catalog. Its content (bundle) is embedded in the app (res/raw/<bundle>_video and
 * the <assets>_N_th/_pb/_col drawables) or downloaded into ZUFileHelper.getBlundesPath()/<bundle>/.
 * The purchase flag is the boolean under the product id in the package's SharedPreferences.
 */
public class ZUProduct implements Parcelable {

    /**
     * productID is the SharedPreferences key of the purchase flag and the only field that is
     * parceled.
     */
    public String productID;
    public ZUCollection collection;
    private String name;
    private String assets;
    private String bundle;
    private int order;
    private boolean free;
    private boolean embedded;

    public ZUProduct(String productID, ZUCollection collection, String name, String assets, String bundle,
                     int order, boolean free, boolean embedded) {
        this.productID = productID;
        this.collection = collection;
        this.name = name;
        this.assets = assets;
        this.bundle = bundle;
        this.order = order;
        this.free = free;
        this.embedded = embedded;
    }

    public String getProductID() {
        return productID;
    }

    public String getName() {
        return name;
    }

    public String getAssets() {
        return assets;
    }

    public String getBundle() {
        return bundle;
    }

    public int getOrder() {
        return order;
    }

    public ZUCollection getCollection() {
        return collection;
    }

    /**
     * Returns null when no promo has the collection's promoID.
     */
    public ZUPromo getPromo() {
        return ZUPromoManager.getInstance().getObjects().get(collection.promoID);
    }

    public boolean isFree() {
        return free;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    /**
     * Free products count as purchased.
     */
    public boolean isPurchased() {
        Context context = ZUApplication.getContext();
        // Read from SharedPreferences on every call, so an activation shows at once.
        return free || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(productID, false);
    }

    /**
     * Embedded products are always on the device; downloaded ones once their video is unpacked.
     */
    public boolean isDownloaded() {
        // Only the video file is checked; other files of the bundle may still be missing.
        return embedded || new File(getVideoPath()).exists();
    }

    public String getVideoPath() {
        // For bundle "abc" this is <bundles path>/abc/abc_video.mp4.
        return String.format("%s/%s/%s_video.mp4", ZUFileHelper.getBlundesPath(), bundle, bundle);
    }

    /**
     * Removes the downloaded bundle folder; embedded content stays.
     */
    public void deleteLocalContent() {
        File folder = new File(ZUFileHelper.getBlundesPath(), bundle);
        // listFiles() returns null when the folder is missing or not a directory, which leaves
        // nothing to delete.
        File[] files = folder.listFiles();
        if (embedded || files == null) {
            return;
        }
        // Only direct files are removed, matching the flat unpacking. folder.delete() leaves in
        // place a folder that still holds anything.
        for (File file : files) {
            file.delete();
        }
        folder.delete();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // only the id travels: the product is taken back from the catalog
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productID);
    }

    public static final Creator<ZUProduct> CREATOR = new Creator<ZUProduct>() {
        @Override
        public ZUProduct createFromParcel(Parcel in) {
            String productID = in.readString();
            // Returns the catalog's own instance, or null when the id is no longer in the catalog.
            for (ZUProduct product : ZUProductManager.getInstance().getObjects()) {
                if (product.productID.equals(productID)) {
                    return product;
                }
            }
            return null;
        }

        @Override
        public ZUProduct[] newArray(int size) {
            return new ZUProduct[size];
        }
    };
}
