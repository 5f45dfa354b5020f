// Stand-in for the Google Mobile Ads SDK (not rebuilt): the request configuration; its builder
// takes the child-directed tag.
package com.google.android.gms.ads;

public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    public Builder toBuilder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * The tag is dropped here.
         */
        public Builder setTagForChildDirectedTreatment(int tag) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
