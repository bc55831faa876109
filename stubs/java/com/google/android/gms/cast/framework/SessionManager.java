// Stand-in for the Cast SDK's com.google.android.gms.cast.framework.SessionManager: holds the one
// stand-in Cast device. startSession() connects it (as a MediaRouteButton press does) and
// endCurrentSession() disconnects it; listeners get the session callbacks in the SDK's order.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final CastContext mCastContext;
    private final List<SessionManagerListener<CastSession>> mListeners = new ArrayList<SessionManagerListener<CastSession>>();
    private CastSession mSession;
    private int mCastState = CastState.NOT_CONNECTED;
    private int mSessionCount;

    SessionManager(CastContext castContext) {
        mCastContext = castContext;
    }

    @SuppressWarnings("unchecked")
    public <T extends CastSession> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        // The sessionClass argument is ignored in this stub, so every listener hears about every
        // session, unlike the Cast SDK, which delivers callbacks only for sessions of the given
        // class.
        mListeners.add((SessionManagerListener<CastSession>) listener);
    }

    public <T extends CastSession> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        mListeners.remove(listener);
    }

    public CastSession getCurrentSession() {
        return mSession;
    }

    public CastSession getCurrentCastSession() {
        return mSession;
    }

    /** Connects the stand-in device; does nothing while a session is open. */
    public void startSession() {
        if (mSession != null) {
            return;
        }
        CastSession session = new CastSession("stand-in-session-" + (++mSessionCount));
        mSession = session;
        setCastState(CastState.CONNECTING);
        // Both start callbacks run within this one call, whereas the Cast SDK connects to a device
        // asynchronously and calls listeners later.
        for (SessionManagerListener<CastSession> listener : listeners()) {
            listener.onSessionStarting(session);
        }
        session.setConnected(true);
        for (SessionManagerListener<CastSession> listener : listeners()) {
            listener.onSessionStarted(session, session.getSessionId());
        }
        setCastState(CastState.CONNECTED);
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = mSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : listeners()) {
            listener.onSessionEnding(session);
        }
        if (stopCasting) {
            session.getRemoteMediaClient().stop();
        }
        session.setConnected(false);
        mSession = null;
        setCastState(CastState.NOT_CONNECTED);
        for (SessionManagerListener<CastSession> listener : listeners()) {
            listener.onSessionEnded(session, 0);
        }
    }

    int getCastState() {
        return mCastState;
    }

    private void setCastState(int state) {
        mCastState = state;
        mCastContext.notifyCastState(state);
    }

    private List<SessionManagerListener<CastSession>> listeners() {
        return new ArrayList<SessionManagerListener<CastSession>>(mListeners);
    }
}
