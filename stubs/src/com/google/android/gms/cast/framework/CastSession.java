// Stand-in for the Cast framework's CastSession; none is ever made here (no receiver).
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public abstract class CastSession {
    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    public abstract RemoteMediaClient getRemoteMediaClient();
}
