// Stand-in for the Cast SDK's com.google.android.gms.cast.framework.SessionManagerListener: the
// session callbacks that SessionManager gives for the stand-in Cast device.
package com.google.android.gms.cast.framework;

public interface SessionManagerListener<T extends CastSession> {
    void onSessionStarting(T session);

    void onSessionStarted(T session, String sessionId);

    void onSessionStartFailed(T session, int error);

    void onSessionEnding(T session);

    void onSessionEnded(T session, int error);

    void onSessionResuming(T session, String sessionId);

    void onSessionResumed(T session, boolean wasSuspended);

    void onSessionResumeFailed(T session, int error);

    void onSessionSuspended(T session, int reason);
}
