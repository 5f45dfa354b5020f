// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.models.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ZUProduct implements Parcelable {
    public String productID;
    public ZUCollection collection;

    public String getProductID() { return productID; }
    public String getName() { return null; }
    public String getAssets() { return null; }
    public String getBundle() { return null; }
    public int getOrder() { return 0; }
    public ZUCollection getCollection() { return collection; }
    public ZUPromo getPromo() { return null; }
    public boolean isFree() { return false; }
    public boolean isEmbedded() { return false; }
    public boolean isPurchased() { return false; }
    public boolean isDownloaded() { return false; }
    public String getVideoPath() { return null; }
    public void deleteLocalContent() { }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { }

    public static final Creator<ZUProduct> CREATOR = new Creator<ZUProduct>() {
        @Override
        public ZUProduct createFromParcel(Parcel in) { return new ZUProduct(); }

        @Override
        public ZUProduct[] newArray(int size) { return new ZUProduct[size]; }
    };
}
