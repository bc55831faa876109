// Stand-in for the Cast SDK's com.google.android.gms.cast.framework.CastSession: the session with
// the stand-in Cast device, whose RemoteMediaClient records what is loaded on it.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private final String mSessionId;
    private final RemoteMediaClient mRemoteMediaClient = new RemoteMediaClient();
    private boolean mConnected;

    CastSession(String sessionId) {
        mSessionId = sessionId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public boolean isConnected() {
        return mConnected;
    }

    void setConnected(boolean connected) {
        mConnected = connected;
    }

    /** Null while not connected, as in the SDK. */
    public RemoteMediaClient getRemoteMediaClient() {
        return mConnected ? mRemoteMediaClient : null;
    }
}
