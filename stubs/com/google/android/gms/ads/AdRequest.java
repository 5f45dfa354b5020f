// Stand-in for the Google Mobile Ads SDK (not rebuilt): an ad request with its family and
// child-directed flags.
package com.google.android.gms.ads;

public class AdRequest {
    private final boolean designedForFamilies;
    private final boolean childDirected;

    private AdRequest(Builder builder) {
        designedForFamilies = builder.designedForFamilies;
        childDirected = builder.childDirected;
    }

    public boolean isDesignedForFamilies() {
        return designedForFamilies;
    }

    public boolean isChildDirected() {
        return childDirected;
    }

    public static class Builder {
        private boolean designedForFamilies;
        private boolean childDirected;

        public Builder setIsDesignedForFamilies(boolean designedForFamilies) {
            this.designedForFamilies = designedForFamilies;
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
