// Stand-in for the Google Cast SDK (the cast device is not rebuilt): told when a session with the
// device starts or ends.
package com.google.android.gms.cast.framework;

public interface SessionManagerListener<T> {
    void onSessionStarted(T session, String sessionId);

    void onSessionEnded(T session, int error);
}
