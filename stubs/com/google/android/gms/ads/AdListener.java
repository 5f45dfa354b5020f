// Stand-in for the Google Mobile Ads SDK (not rebuilt): the callback of an interstitial.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
