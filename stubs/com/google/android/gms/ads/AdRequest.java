// Stand-in for the Google Mobile Ads SDK (not rebuilt): an ad request; its builder takes the
// family and child-directed flags.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * Flags are dropped here.
         */
        public Builder setIsDesignedForFamilies(boolean designedForFamilies) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
