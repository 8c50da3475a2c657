// Stand-in for the Cast framework's SessionManager: with no receiver no session starts.
package com.google.android.gms.cast.framework;

public class SessionManager {
    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
    }

    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
    }

    public CastSession getCurrentCastSession() {
        return null;
    }
}
