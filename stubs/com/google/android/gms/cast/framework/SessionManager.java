// Stand-in for the Google Cast SDK (the cast device is not rebuilt): holds the session with the
// device. Only a run or a test starts or ends one (startSession / endCurrentSession), as a person
// picking or leaving a device would; the app only listens.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public void startSession() {
        currentSession = new CastSession();
        String sessionId = "session-" + (++sessionCount);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            // Only onSessionStarted fires; the SDK calls onSessionStarting first.
            listener.onSessionStarted(currentSession, sessionId);
        }
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        currentSession = null;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            // stopCasting is ignored here.
            listener.onSessionEnded(session, 0);
        }
    }
}
