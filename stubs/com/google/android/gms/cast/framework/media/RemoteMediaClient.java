// Stand-in for the Google Cast SDK (the cast device is not rebuilt): the device's player. It keeps
// the media it was last sent, which getMediaInfo reads back.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

public class RemoteMediaClient {
    private MediaInfo mediaInfo;

    public void load(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
