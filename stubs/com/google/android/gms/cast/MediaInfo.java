// Stand-in for the Google Cast SDK (the cast device is not rebuilt): what a sender asks the device
// to play, a URL (the builder takes its content type).
package com.google.android.gms.cast;

public class MediaInfo {
    private final String contentId;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        /**
         * Content type dropped here.
         */
        public Builder setContentType(String contentType) {
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
