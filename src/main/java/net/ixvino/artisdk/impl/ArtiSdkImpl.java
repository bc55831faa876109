/*
 * Implements the public SDK API. Most calls are posted to the Android main thread and forwarded to
 * a single AdViewManager, which is created on the first initialize and reset on later ones.
 * Initialization is asynchronous: initialize starts a countdown timer, and the init ends either
 * when the manager reports an init result through its listener or when the timer runs out. Both
 * paths meet in onInitComplete. The initialized flag gates most ad calls, and events from the
 * manager reach at most one registered listener per event type. destroy clears the flag, stops the
 * timer and releases the manager, so a later initialize builds a new one.
 */
package net.ixvino.artisdk.impl;

import android.graphics.Rect;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.ixvino.artisdk.api.AMContentState;
import net.ixvino.artisdk.api.AMEventListener;
import net.ixvino.artisdk.api.AMEventType;
import net.ixvino.artisdk.api.AMInitParams;
import net.ixvino.artisdk.api.AMSDKAPI;
import net.ixvino.artisdk.impl.ad.AdViewListener;
import net.ixvino.artisdk.impl.ad.AdViewManager;
import net.ixvino.artisdk.impl.report.CrashReporter;
import net.ixvino.artisdk.impl.report.ErrorReporter;
import net.ixvino.artisdk.impl.util.GeoPoint;
import net.ixvino.artisdk.impl.util.LocationUtil;
import net.ixvino.artisdk.impl.util.Logger;
import net.ixvino.artisdk.impl.util.PreferenceStore;
import net.ixvino.artisdk.impl.deviceid.AdvertisingIdLoader;
import net.ixvino.artisdk.impl.deviceid.UuidProvider;

public class ArtiSdkImpl implements AMSDKAPI {
    private static final String TAG = "HDK:: " + ArtiSdkImpl.class.getSimpleName();
    private AMInitParams initParams;
    /**
     * One listener per event type; registerEvent replaces any earlier one for the same type.
     */
    private Map<AMEventType, AMEventListener> listeners = new HashMap<>();
    private AdViewManager adManager;
    private boolean initialized = false;
    /**
     * Non-null only while an init is pending. cancelInitTimer sets it to null, and onInitResult
     * uses that null to ignore results that arrive after the init has ended.
     */
    private CountDownTimer timeoutTimer;
    /**
     * Whole seconds left on the init timer, refreshed on each tick and read by onInitResult. It
     * keeps its last tick value after the timer stops.
     */
    private int remainingSeconds;

    /**
     * Init timeout in milliseconds. initialize sets it just before startInitTimer reads it.
     */
    private long initTimeoutMs;

    public ArtiSdkImpl() {
        Log.d(TAG, "ArtiSDK Version: 1.1.012 Build: 42");
    }

    /**
     * Delivers an event only to the listener registered for that exact type. An event with no
     * listener is dropped silently.
     */
    private void dispatchEvent(AMEventType type, Object param) {
        AMEventListener listener = listeners.get(type);
        if (listener != null) {
            listener.onAMSDKEvent(type, param);
        }
    }

    /**
     * The flag is set first so that sendStoredLocation below sees the outcome. The timer is
     * cancelled before dispatching, so a late onInitResult finds timeoutTimer null and returns. A
     * failed init also ends the session, and because sendStoredLocation checks the flag, a
     * location is reported only after success.
     */
    private void onInitComplete(boolean success) {
        setInitialized(success);
        cancelInitTimer();
        dispatchEvent(AMEventType.EVT_INIT_COMPLETE, success);
        if (!success) {
            dispatchEvent(AMEventType.EVT_SESSION_END, null);
        }

        sendStoredLocation();
    }

    private void setInitialized(boolean value) {
        initialized = value;
    }

    /**
     * Replaces any running timer, so initializing again restarts the countdown from initTimeoutMs.
     * Integer division truncates: a tick with millisUntilFinished 3999 sets remainingSeconds to 3.
     */
    private void startInitTimer() {
        cancelInitTimer();

        timeoutTimer = new CountDownTimer(initTimeoutMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingSeconds = (int) (millisUntilFinished / 1000);
                Logger.debug(TAG, "INIT Timeout Tick: " + remainingSeconds);
            }

            @Override
            public void onFinish() {
                onInitTimeout();
            }
        }.start();
    }

    private void cancelInitTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        timeoutTimer = null;
    }

    /**
     * Reached only if the timer runs out before onInitResult arrives. The init then ends as a
     * failure, which also dispatches EVT_SESSION_END.
     */
    private void onInitTimeout() {
        new ErrorReporter(initParams.getTargetUIView().getContext()).sendError("AMSDK Initialization Timeout!");
        Log.e(TAG, "AMSDK Initialization Timeout!");

        onInitComplete(false);
    }

    /**
     * Sends the location held in the preference store at that moment. fetchLocation fills that
     * store from its own background thread, independently of this call.
     */
    private void sendStoredLocation() {
        if (isInitialized()) {
            GeoPoint geoPoint = PreferenceStore.getInstance(initParams.getTargetUIView().getContext()).getLocation();
            adManager.reportLocation(geoPoint);
        }
    }

    /**
     * Runs on a new thread. A found location is written both into initParams and into the
     * preference store; when none is found, nothing changes.
     */
    private void fetchLocation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Location location = LocationUtil.getBestLocation(initParams.getTargetUIView().getContext());
                if (location != null) {
                    initParams.setLat(location.getLatitude());
                    initParams.setLon(location.getLongitude());

                    PreferenceStore.getInstance(initParams.getTargetUIView().getContext()).setLocation(new GeoPoint(location));
                }
            }
        }).start();
    }

    /**
     * Called at the start of initialize, before initParams is replaced. On the first initialize
     * the flag is still false, so nothing is hidden.
     */
    private void hideAdIfActive() {
        if (isInitialized() && adManager != null) {
            // hide Ad if shown on start
            adManager.hideAd();
        }
    }

    /**
     * Also logs every time it is queried while idle, so calls dropped by this gate leave a trace.
     */
    private boolean isInitialized() {
        if (!initialized) {
            Logger.debug(TAG, "HDK is IDLE");
        }

        return initialized;
    }

    /**
     * True only when getInitTimeout(0) returns a positive value. onInitResult uses this to decide
     * whether to store remainingSeconds.
     */
    boolean hasInitTimeout() {
        return initParams.getInitTimeout(0) > 0;
    }

    @Override
    public void destroy() {

        // Runs on the main thread like initialize, so a destroy posted after an initialize runs
        // after it. Nulling adManager makes the next initialize build a new AdViewManager instead
        // of resetting the old one. Registered listeners are kept.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.error(TAG, "HDK: Start DESTROY");
                    setInitialized(false);
                    cancelInitTimer();
                    if (adManager != null) {
                        adManager.release();
                    }

                    adManager = null;
                    Logger.error(TAG, "HDK: End DESTROY");

                } catch (Exception ex) {
                    Logger.debug(TAG, "", ex);
                }
            }
        });
    }

    @Override
    public float getAdCurrentTime() {
        // Read directly on the calling thread, not posted. Returns 0 while idle or after destroy.
        if (isInitialized() && adManager != null) {
            return adManager.getPlayedSeconds();
        }

        return 0;
    }

    @Override
    public float getAdDuration() {
        if (isInitialized() && adManager != null) {
            return adManager.getDuration();
        }

        return 0;
    }

    @Override
    public void init(AMInitParams initParams) {
        initialize(initParams);
    }

    @Override
    public void initialize(final AMInitParams initParams) {

        // All setup runs on the main thread, where the timer and views are created. Exceptions are
        // only logged at debug level; if one happens after startInitTimer, the init still ends, as
        // a failure, when the timer expires.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    hideAdIfActive();
                    ArtiSdkImpl.this.initParams = initParams;
                    net.ixvino.artisdk.impl.core.ArtiSdk.getInstance().setSiteKey(initParams.getSiteKey());

                    // The returned value is used as seconds: a return of 7 gives 7000 ms.
                    initTimeoutMs = ArtiSdkImpl.this.initParams.getInitTimeout(7) * 1000;
                    // Started before the remaining setup steps, so their time counts against the
                    // timeout.
                    startInitTimer();

                    CrashReporter crashReporter = new CrashReporter(ArtiSdkImpl.this.initParams.getTargetUIView().getContext().getApplicationContext());
                    crashReporter.sendSavedReports();
                    // Sends reports saved earlier, then installs the reporter as the process-wide
                    // default handler for uncaught exceptions on any thread.
                    Thread.setDefaultUncaughtExceptionHandler(crashReporter);

                    // AdViewManager stores this flag when the plugin sends onSendLocation, so it
                    // reflects a setting received in an earlier session.
                    if (PreferenceStore.getInstance(ArtiSdkImpl.this.initParams.getTargetUIView().getContext()).isSendLocation()) {
                        fetchLocation();
                    }

                    // initParams here is the same object as the field set above, so the UUID is
                    // visible to the AdViewManager built or reset below.
                    initParams.setUuid(UuidProvider.getUuid(ArtiSdkImpl.this.initParams.getTargetUIView().getContext()));
                    AdvertisingIdLoader.fetchAndStore(ArtiSdkImpl.this.initParams.getTargetUIView().getContext());

                    // The first initialize builds the manager with this listener. Later ones reuse
                    // the manager through reset and keep the same listener.
                    if (adManager == null) {
                        adManager = new AdViewManager(initParams, new AdViewListener() {

                            @Override
                            public void onEvent(AMEventType type, Object extras) {
                                switch (type) {
                                    // EVT_ERROR is only logged and never forwarded to the app;
                                    // every other type goes to dispatchEvent.
                                    case EVT_ERROR:
                                        Logger.error(TAG, AMEventType.getStringValue(AMEventType.EVT_ERROR));
                                        break;
                                    default:
                                        dispatchEvent(type, extras);
                                }
                            }

                            @Override
                            public void onInitResult(boolean success) {
                                // Without a running init timer the init has already ended (the
                                // timeout reported failure) or the SDK was destroyed: too late.
                                if (timeoutTimer == null) {
                                    return;
                                }
                                if (hasInitTimeout()) {
                                    // Runs after AdViewManager.applyTimeouts has stored any
                                    // adProgressTimeout from a successful init message. So when an
                                    // init timeout is configured, the seconds left on the init
                                    // timer replace that value.
                                    PreferenceStore.getInstance(ArtiSdkImpl.this.initParams.getTargetUIView().getContext())
                                            .setAdPlayTimeout(remainingSeconds);
                                }

                                onInitComplete(success);
                            }
                        });
                    } else {
                        adManager.reset(initParams);
                    }
                } catch (Exception ex) {
                    Logger.debug(TAG, "", ex);
                }
            }
        });

    }

    @Override
    public void pauseAd() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isInitialized() && adManager != null) {
                        adManager.pause();
                    }
                } catch (Exception ex) {
                    Logger.debug(TAG, "", ex);
                }
            }
        });
    }

    @Override
    public void registerEvent(AMEventType event, AMEventListener listener) {
        // Replaces any listener already registered for the event. Passing null leaves the type
        // with no listener, because dispatchEvent skips nulls.
        listeners.put(event, listener);
    }

    @Override
    public void resumeAd() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isInitialized() && adManager != null) {
                        adManager.resume();
                    }
                } catch (Exception ex) {
                    Logger.debug(TAG, "", ex);
                }
            }
        });
    }

    @Override
    public void setAdVolume(final float volume) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Not gated on the init flag, so a volume set before init completes is still
                    // stored in the manager, which reapplies it when an ad is shown.
                    if (adManager != null) {
                        adManager.setVolume(volume);
                    }
                } catch (Exception ex) {
                    Logger.debug(TAG, "", ex);
                }
            }
        });
    }

    @Override
    public void startAdBreak(final float adDuration) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Requires a completed init; calls made before that are dropped, not queued.
                    if (isInitialized()) {
                        adManager.startAdBreak(adDuration);
                    }
                } catch (Exception ex) {
                    Logger.debug(TAG, "", ex);
                }
            }
        });
    }

    @Override
    public void stopAdBreak() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isInitialized()) {
                        adManager.stopAdBreak();
                    }
                } catch (Exception ex) {
                    Logger.debug(TAG, "", ex);
                }
            }
        });
    }

    @Override
    public void updateDisplayFrame(final Rect nativeFrame) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isInitialized()) {
                        adManager.setCustomFrame(nativeFrame);
                    }
                } catch (Exception ex) {
                    Logger.debug(TAG, "", ex);
                }
            }
        });
    }

    @Override
    public void updateVideoState(final AMContentState state) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isInitialized()) {
                        // The enum is passed to the manager in its string form.
                        adManager.updateVideoState(AMContentState.getStringValue(state));
                    }
                } catch (Exception ex) {
                    Logger.debug(TAG, "", ex);
                }
            }
        });
    }

    @Override
    public void updateVideoTime(final float currentNativeTime) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isInitialized()) {
                        adManager.updateVideoTime(currentNativeTime);
                    }
                } catch (Exception ex) {
                    Logger.debug(TAG, "", ex);
                }
            }
        });
    }
}
