// Stand-in for the Cast SDK's com.google.android.gms.cast.framework.CastContext: works without
// the Google Play services app. It reads the options provider named in the app manifest's
// meta-data, holds the session manager of the one stand-in Cast device and reports the cast state.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sInstance;

    private final Context mAppContext;
    private final CastOptions mCastOptions;
    private final SessionManager mSessionManager = new SessionManager(this);
    private final List<CastStateListener> mCastStateListeners = new ArrayList<CastStateListener>();

    private CastContext(Context appContext, CastOptions castOptions) {
        mAppContext = appContext;
        mCastOptions = castOptions;
    }

    /** One instance per application; throws IllegalStateException when the options provider cannot be had. */
    public static CastContext getSharedInstance(Context context) {
        // This stub makes no main-thread check, while the Cast SDK throws IllegalStateException
        // when this is called off the main thread.
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new CastContext(appContext, readCastOptions(appContext));
        }
        return sInstance;
    }

    private static CastOptions readCastOptions(Context appContext) {
        try {
            Bundle metaData = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String providerName = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            OptionsProvider provider = (OptionsProvider) Class.forName(providerName).newInstance();
            return provider.getCastOptions(appContext);
        } catch (Exception e) {
            throw new IllegalStateException("No usable " + OPTIONS_PROVIDER_CLASS_NAME_KEY + " in the manifest", e);
        }
    }

    public CastOptions getCastOptions() {
        return mCastOptions;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public int getCastState() {
        return mSessionManager.getCastState();
    }

    public void addCastStateListener(CastStateListener listener) {
        mCastStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        mCastStateListeners.remove(listener);
    }

    void notifyCastState(int state) {
        for (CastStateListener listener : new ArrayList<CastStateListener>(mCastStateListeners)) {
            listener.onCastStateChanged(state);
        }
    }
}
