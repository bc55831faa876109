/*
 * Turns string commands from the ad plugin into SDK events and player actions. setupViews builds
 * an AdPlayerController inside the target view's ad frame and takes its web view as the
 * AdController. Player progress goes to that controller and player errors go to reportError.
 * Plugin commands arrive in onHdkCommand, which dispatches them to the AdViewListener. Two
 * countdown timers watch the plugin: an event timer, armed after certain messages, reports an
 * error if no further message comes, and an error callback timer, armed by every reportError, ends
 * the session if none comes.
 */
package net.ixvino.artisdk.impl.ad;

import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import net.ixvino.artisdk.R;
import net.ixvino.artisdk.api.AMEventType;
import net.ixvino.artisdk.api.AMInitParams;
import net.ixvino.artisdk.impl.core.ArtiSdk;
import net.ixvino.artisdk.impl.player2.AdPlaybackListener;
import net.ixvino.artisdk.impl.player2.AdPlayerController;
import net.ixvino.artisdk.impl.player2.EventLogView;
import net.ixvino.artisdk.impl.plugin.AdController;
import net.ixvino.artisdk.impl.plugin.PluginListener;
import net.ixvino.artisdk.impl.plugin2.PluginMessage;
import net.ixvino.artisdk.impl.plugin2.PluginParam;
import net.ixvino.artisdk.impl.report.ErrorReporter;
import net.ixvino.artisdk.impl.util.FormatUtil;
import net.ixvino.artisdk.impl.util.GeoPoint;
import net.ixvino.artisdk.impl.util.HttpUtils;
import net.ixvino.artisdk.impl.util.Logger;
import net.ixvino.artisdk.impl.util.PreferenceStore;
import net.ixvino.artisdk.impl.util.ViewUtils;

public class AdViewManager implements PluginListener {
    private static final String TAG = "HDK:: " + AdViewManager.class.getSimpleName();

    /**
     * Taken from the ad frame in setupViews and set to null by release.
     */
    private Context context;

    private RelativeLayout adFrame;
    /**
     * The player controller's web view, used to send calls back to the plugin.
     */
    private AdController adController;
    private AdPlayerController playerController;
    private AdViewListener listener;

    private EventLogView logView;
    private CountDownTimer eventTimer;
    private CountDownTimer errorCallbackTimer;
    /**
     * Set when the plugin requests a pause and cleared on resume. When an error occurs while it is
     * set, reportError hides the ad and clears it.
     */
    private boolean pendingPause = false;

    private boolean adActive = false;
    /**
     * Latest parsed plugin message, replaced on each non-empty command. startEventTimer,
     * checkInitResult, applyTimeouts, handleAdClick and onEventTimeout all read this field instead
     * of taking a parameter.
     */
    private PluginMessage message;
    /**
     * Last requested volume. -1 means none has been set, and setVolume skips the player for that
     * value.
     */
    private float volume = -1;

    /**
     * The listener is assigned only after setupViews, so any dispatchEvent or notifyInitComplete
     * made during setup is dropped by the null checks.
     */
    public AdViewManager(AMInitParams params, AdViewListener listener) {
        setupViews(params);

        this.listener = listener;
    }

    private void dispatchEvent(final AMEventType type) {
        dispatchEvent(type, null);
    }

    private void dispatchEvent(final AMEventType type, Object extra) {
        if (listener != null) {
            listener.onEvent(type, extra);
        }
    }

    private void notifyInitComplete(boolean success) {
        if (listener != null) {
            listener.onInitResult(success);
        }
    }

    /**
     * Order matters here. The context comes from the frame and is needed by the player and the log
     * view, and the log view must exist before updateLogView. adController is assigned after the
     * player is built; the playback callbacks read the adController field when they fire, not when
     * they are created.
     */
    private void setupViews(AMInitParams initParams) {
        adFrame = initParams.getTargetUIView()
                .findViewById(R.id.ad_video_frame);

        ViewUtils.removeAllViews(adFrame);

        context = adFrame.getContext();

        playerController = new AdPlayerController(context, initParams, new AdPlaybackListener() {

            @Override
            public void onProgress(float current, float duration) {
                adController.updateVideoAdTime(current, duration);
            }

            @Override
            public void onError(String error) {
                reportError(error);
            }
        }, this);
        createEventLog();
        updateLogView("INIT ArtiSDK");
        adController = playerController.getWebView();
        // Every branch returns false, so touches are reported as events but never consumed, and
        // the web view still handles them.
        adController.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dispatchEvent(AMEventType.EVT_AD_SCREEN_TOUCH_DOWN);
                        return false;
                    case MotionEvent.ACTION_UP:
                        dispatchEvent(AMEventType.EVT_AD_SCREEN_TOUCH_UP);
                        return false;
                }

                return false;
            }
        });

        try {
            // The cast throws if the target view is not a ViewGroup, and the catch keeps that from
            // failing setup.
            Logger.debug(TAG, (ViewGroup) initParams.getTargetUIView(), "Ads Container");
        } catch (Exception ex) {
            Logger.error(TAG, "", ex);
        }
    }

    /**
     * The plugin is told of the error first, then the error callback timer is armed, then a
     * pending pause is undone by hiding the ad. Only after that is the error logged and sent. If
     * no plugin message arrives before the timer ends, EVT_SESSION_END is dispatched.
     */
    private void reportError(String msg) {
        adController.adError(msg);

        startErrorCallbackTimer();

        if (pendingPause) {
            hideAd();
            pendingPause = false;
        }

        Log.e(TAG, msg);

        new ErrorReporter(context).sendError(msg);
    }

    /**
     * Visibility follows the global log-view flag on every call, so enabling it through
     * onLoggerView takes effect at the next message. A null message only updates visibility.
     */
    private void updateLogView(String message) {
        if (ArtiSdk.getInstance().isLogViewEnabled()) {
            showLogView();
        } else {
            hideLogView();
        }

        if (logView != null && message != null) {
            logView.appendLog(message);
        }
    }

    /**
     * Only the four listed event types arm a timer; any other name leaves no timer running, since
     * the previous one was stopped first. The length is the stored adEventTimeout in seconds: 10
     * gives a 10000 ms timer that ticks every second.
     */
    private void startEventTimer() {
        stopEventTimer();

        AMEventType eventType = AMEventType.fromStringValue(message.getName());
        switch (eventType) {
            case EVT_PAUSE_REQUEST:
            case EVT_LINEAR_AD_START:
            case EVT_LINEAR_AD_STOP:
            case EVT_AD_HIDE:
                int eventTimeout = PreferenceStore.getInstance(context).getAdEventTimeout() * 1000;
                eventTimer = new CountDownTimer(eventTimeout, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Logger.debug(TAG, "Event Timer Tick: " + (millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        onEventTimeout();
                    }
                }.start();
                Log.d(TAG, "startAdEventTimer for " + message.getName() + " event, " + eventTimeout / 1000 + " seconds");
                break;

        }
    }

    private void stopEventTimer() {
        if (eventTimer != null) {
            eventTimer.cancel();
            eventTimer = null;
            Log.d(TAG, "stopAdEventTimer");
        }
    }

    /**
     * Names the message currently in the field. That is the one that armed the timer unless a
     * later command arrived with no name, because such a command replaces the field without
     * stopping the timer.
     */
    private void onEventTimeout() {
        reportError("######### Event " + message.getName() + " Timeout! #########");
    }

    /**
     * Succeeds only when the message has a param named success whose value is true, both compared
     * ignoring case. Only then are the server timeouts stored. A failure is logged and reported,
     * and the caller passes the result to onInitResult.
     */
    private boolean checkInitResult() {
        PluginParam successParam = message.getParam("success");

        if (successParam.getName().equalsIgnoreCase("success") && successParam.getValue().equalsIgnoreCase("true")) {
            Log.d(TAG, message.getName() + ": " + successParam.getName() + ": " + successParam.getValue());

            applyTimeouts();

            return true;
        } else {
            Log.e(TAG, message.getName() + ": " + successParam.getName() + ": " + successParam.getValue());
            new ErrorReporter(context).sendError(message.getName() + ": " + successParam.getName() + ": " + successParam.getValue());

            return false;
        }
    }

    /**
     * Each timeout is parsed in its own try block, so a missing or non-numeric value leaves that
     * stored setting unchanged without skipping the others. Values are stored as given;
     * adEventTimeout and adErrorCallbackTimeout are multiplied by 1000 when their timers are
     * built.
     */
    private void applyTimeouts() {
        try {
            PluginParam adEventTimeoutParam = message.getParam("adEventTimeout");

            if (adEventTimeoutParam != null) {
                int adEventTimeout = Integer.parseInt(adEventTimeoutParam.getValue());
                PreferenceStore.getInstance(context).setAdEventTimeout(adEventTimeout);
            } else {
                Log.d(TAG, "Using default value of adEventTimeout");
            }
        } catch (Exception ex) {
            Log.d(TAG, "Failed to get adEventTimeout", ex);
        }

        try {
            PluginParam adPlayTimeoutParam = message.getParam("adProgressTimeout");

            if (adPlayTimeoutParam != null) {
                int adPlayTimeout = Integer.parseInt(adPlayTimeoutParam.getValue());
                PreferenceStore.getInstance(context).setAdPlayTimeout(adPlayTimeout);
            } else {
                Log.d(TAG, "Using default value of adProgressTimeout");
            }
        } catch (Exception ex) {
            Log.d(TAG, "Failed to get adProgressTimeout", ex);
        }

        try {
            PluginParam adErrorCallbackTimeoutParam = message.getParam("adErrorCallbackTimeout");

            if (adErrorCallbackTimeoutParam != null) {
                int errorCallbackTimeout = Integer.parseInt(adErrorCallbackTimeoutParam.getValue());
                PreferenceStore.getInstance(context).setAdErrorCallbackTimeout(errorCallbackTimeout);
            } else {
                Log.d(TAG, "Using default value of adErrorCallbackTimeout");
            }
        } catch (Exception ex) {
            Log.d(TAG, "Failed to get adErrorCallbackTimeout", ex);
        }
    }

    /**
     * onHdkCommand pauses the player before this. If reading or opening targetURL fails, the
     * player is resumed and the failure is reported directly, without arming the error callback
     * timer.
     */
    private void handleAdClick() {
        try {
            PluginParam pp = message.getParam("targetURL");
            String targetUrl = pp.getValue();

            HttpUtils.openInBrowser(context, targetUrl);
        } catch (Exception ex) {
            playerController.resume();
            new ErrorReporter(context).sendError("OnAdClick: " + ex.getMessage());
            Log.e(TAG, "OnAdClick: " + ex.getMessage());
        }
    }

    private void createEventLog() {
        if (logView == null) {
            logView = new EventLogView(context);
        }
    }

    /**
     * The log view goes into the frame's parent when there is one, so it sits beside the ad frame
     * instead of inside it, where removeAllViews on the frame would remove it.
     */
    private void showLogView() {
        if (logView != null) {
            logView.setVisibility(View.VISIBLE);

            ViewGroup parent = adFrame;

            try {
                if (adFrame.getParent() != null) {
                    parent = (ViewGroup) adFrame.getParent();
                }
            } catch (Exception ex) {
                Logger.error(TAG, "", ex);
            }

            ViewUtils.addView(logView, parent, true);
        }
    }

    private void hideLogView() {
        if (logView != null) {
            logView.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts at full length on each error. With adErrorCallbackTimeout 5 the timer runs 5000 ms.
     * A named plugin message in that window stops it in onHdkCommand; otherwise the session is
     * ended.
     */
    private void startErrorCallbackTimer() {
        stopErrorCallbackTimer();

        int errorCallbackTimeout = PreferenceStore.getInstance(context).getAdErrorCallbackTimeout() * 1000;
        errorCallbackTimer = new CountDownTimer(errorCallbackTimeout, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.debug(TAG, "Ad Error Callback Timeout Tick: " + (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                onErrorCallbackTimeout();
            }
        }.start();
        Log.d(TAG, "startAdErrorCallbackTimer " + errorCallbackTimeout / 1000 + " seconds");
    }

    private void stopErrorCallbackTimer() {
        if (errorCallbackTimer != null) {
            errorCallbackTimer.cancel();
            errorCallbackTimer = null;
            Log.d(TAG, "stopAdErrorCallbackTimer");
        }
    }

    /**
     * Drops the timer reference before dispatching EVT_SESSION_END to the AdViewListener.
     */
    private void onErrorCallbackTimeout() {
        stopErrorCallbackTimer();

        dispatchEvent(AMEventType.EVT_SESSION_END);
    }

    /**
     * startAdBreak and stopAdBreak go straight to the plugin side; the player is not touched here.
     */
    public void stopAdBreak() {
        adController.stopAdBreak();
    }

    public void startAdBreak(float duration) {
        adController.startAdBreak(duration);
    }

    public void setCustomFrame(Rect nativeFrame) {
        playerController.setCustomFrame(nativeFrame);
    }

    /**
     * WebView load errors are only reported. They do not go through reportError, so no error
     * callback timer starts and the plugin is not told.
     */
    @Override
    public void onWebViewError(WebView view, int errorCode, String description, String failingUrl) {
        new ErrorReporter(context).sendError(description);
    }

    public void updateVideoState(String state) {
        adController.updateVideoState(state);
    }

    /**
     * Used when initialize runs again on an existing manager. The current ad is hidden and the
     * plugin side is reset with the new params. This method does not stop the timers or rebuild
     * the player.
     */
    public void reset(AMInitParams initParams) {
        updateLogView("RESET ArtiSDK");

        hideAd();
        adController.reset(initParams);

        try {
            Logger.debug(TAG, (ViewGroup) initParams.getTargetUIView(), "Ads Container");

        } catch (Exception ex) {
            Logger.error(TAG, "", ex);
        }
    }

    public void reportLocation(GeoPoint location) {
        adController.reportLocation(location);
    }

    /**
     * pause and resume act only on the player; the plugin is not told here.
     */
    public void pause() {
        playerController.pause();
    }

    /**
     * The value is stored even when it is -1, so onHdkCommand can reapply it with
     * setVolume(volume) after each new ad starts. For example, 0.5 set before any ad is shown
     * reaches the player again at the next EVT_AD_SHOW.
     */
    public void setVolume(float volume) {
        this.volume = volume;

        if (this.volume != -1) {
            if (playerController != null) {
                playerController.setVolume(volume);
            } else {
                Logger.debug(TAG, "Volume will be updated later");
            }
        }
    }

    /**
     * Entry point for messages from the plugin. Any named message first stops both timers, so each
     * message acknowledges the previous one. startEventTimer then rearms a timer for this message.
     * Problems are gathered in error and reported once in finally. An empty input is ignored without
     * a report.
     */
    @Override
    public void onHdkCommand(String hdkPluginMethod) {
        String error = null;

        try {
            if (!FormatUtil.isEmpty(hdkPluginMethod)) {
                // The field is replaced before the name check, so even a message with no name
                // becomes the one that later helpers read.
                message = new PluginMessage(hdkPluginMethod);

                // A parsed message with no name is reported as an error and neither stops nor
                // rearms any timer.
                if (message.getName() == null) {
                    error = "===== entityHdkPluginMsg empty value =====";
                } else {
                    stopEventTimer();
                    stopErrorCallbackTimer();

                    updateLogView(message.getName());

                    if (message.getName().equalsIgnoreCase(AMEventType
                            .getStringValue(AMEventType.EVT_INIT_COMPLETE))) {
                        // checkInitResult runs first and stores the server timeouts on success;
                        // its boolean then goes to onInitResult.
                        notifyInitComplete(checkInitResult());
                    } else if (message.getName().equalsIgnoreCase(AMEventType
                            .getStringValue(AMEventType.EVT_PAUSE_REQUEST))) {
                        dispatchEvent(AMEventType.EVT_PAUSE_REQUEST);
                        // Remembered so that a later reportError hides the ad; EVT_RESUME_REQUEST
                        // clears it.
                        pendingPause = true;
                    } else if (message.getName().equalsIgnoreCase(AMEventType
                            .getStringValue(AMEventType.EVT_RESUME_REQUEST))) {
                        dispatchEvent(AMEventType.EVT_RESUME_REQUEST);
                        pendingPause = false;
                    } else if (message.getName().equalsIgnoreCase(AMEventType
                            .getStringValue(AMEventType.EVT_AD_SHOW))) {
                        // bannerURL is required: if the param is missing, getValue throws and the
                        // catch below reports the exception. adType is optional and may be null.
                        String bannerContent = message.getParam("bannerURL").getValue();
                        PluginParam typeParam = message.getParam("adType");
                        String adType = typeParam != null ? typeParam.getValue() : null;

                        // Any ad already shown is hidden before the new one plays or before an
                        // empty URL is reported.
                        hideAd();

                        if (!FormatUtil.isEmpty(bannerContent)) {
                            playerController.play(bannerContent);

                            // Reapplies the cached volume to the new playback; -1 is skipped.
                            setVolume(volume);

                            dispatchEvent(AMEventType.EVT_AD_SHOW, adType);
                        } else {
                            error = "Ad Video URL is EMPTY";
                        }
                    } else if (message.getName().equalsIgnoreCase(AMEventType
                            .getStringValue(AMEventType.EVT_AD_HIDE))) {
                        hideAd();

                        PluginParam pParam = message.getParam("adType");
                        String adType = null;
                        if (pParam != null) {
                            adType = pParam.getValue();
                        }

                        dispatchEvent(AMEventType.EVT_AD_HIDE, adType);
                    } else if (message.getName().equalsIgnoreCase(AMEventType
                            .getStringValue(AMEventType.EVT_AD_CLICK))) {
                        // Pausing before opening the URL lets handleAdClick resume the player on
                        // failure. EVT_AD_CLICK is dispatched either way.
                        playerController.pause();

                        handleAdClick();

                        dispatchEvent(AMEventType.EVT_AD_CLICK);
                    } else if (message.getName().equalsIgnoreCase(AMEventType
                            .getStringValue(AMEventType.EVT_LINEAR_AD_START))) {
                        dispatchEvent(AMEventType.EVT_LINEAR_AD_START);
                    } else if (message.getName().equalsIgnoreCase(AMEventType
                            .getStringValue(AMEventType.EVT_LINEAR_AD_PAUSE))) {
                        dispatchEvent(AMEventType.EVT_LINEAR_AD_PAUSE);
                    } else if (message.getName().equalsIgnoreCase(AMEventType
                            .getStringValue(AMEventType.EVT_LINEAR_AD_RESUME))) {
                        dispatchEvent(AMEventType.EVT_LINEAR_AD_RESUME);
                    } else if (message.getName().equalsIgnoreCase(AMEventType
                            .getStringValue(AMEventType.EVT_LINEAR_AD_STOP))) {
                        dispatchEvent(AMEventType.EVT_LINEAR_AD_STOP);
                    } else if (message.getName().equalsIgnoreCase(AMEventType
                            .getStringValue(AMEventType.EVT_SESSION_END))) {
                        dispatchEvent(AMEventType.EVT_SESSION_END);
                    } else if (message.getName().equalsIgnoreCase(AMEventType
                            .getStringValue(AMEventType.EVT_AD_MISSED))) {
                        dispatchEvent(AMEventType.EVT_AD_MISSED);
                    } else if (message.getName().equalsIgnoreCase(AMEventType
                            .getStringValue(AMEventType.EVT_ERROR))) {
                        // Goes through reportError, so the error is passed back to
                        // adController.adError and starts the error callback timer.
                        reportError(message.getName());
                    } else if (message.getName().equalsIgnoreCase("onLogger")) {
                        ArtiSdk.getInstance().setLoggerEnabled(true);
                    } else if (message.getName().equalsIgnoreCase("onLoggerView")) {
                        ArtiSdk.getInstance().setLogViewEnabled(true);
                    } else if (message.getName().equalsIgnoreCase("onSendLocation")) {
                        // ArtiSdkImpl reads this flag at the next initialize to decide whether to
                        // fetch the device location. A missing param throws, and the catch reports
                        // it.
                        boolean isSendLocation = message.getParam("isSendLocation").getValue().equalsIgnoreCase("true");

                        PreferenceStore.getInstance(context).setSendLocation(isSendLocation);
                    } else if (message.getName().equalsIgnoreCase("onTraceroute")) {
                        // nothing to do
                    } else {
                        // Unknown names are reported with the full raw command.
                        error = "HDK Event NOT Handled: " + hdkPluginMethod;
                    }

                    // Runs even when error is set for an unhandled name. Only the four event types
                    // listed in startEventTimer arm a timer.
                    startEventTimer();
                }
            }
        } catch (Exception ex) {
            // Any exception from parsing or handling, including a missing required param, becomes
            // the single reported error and replaces any error set earlier in the try.
            error = "EXCEPTION in onHdkPluginEventReceived: " + hdkPluginMethod + "\n" + ex.getMessage();
        } finally {
            if (error != null) {
                reportError(error);
            }
        }
    }

    public void resume() {
        playerController.resume();
    }

    public void updateVideoTime(float currentNativeTime) {
        adController.updateVideoTime(currentNativeTime);
    }

    /**
     * Hides through the player. Called by reportError, reset and several plugin messages, as well
     * as by ArtiSdkImpl.
     */
    public void hideAd() {
        playerController.hideAd();
    }

    public float getDuration() {
        return playerController.getDuration();
    }

    public float getPlayedSeconds() {
        return playerController.getPlayedSeconds();
    }

    /**
     * Stops both timers first, so neither fires into a released manager.
     */
    public void release() {
        stopEventTimer();
        stopErrorCallbackTimer();

        if (playerController != null) {
            playerController.release();
            playerController = null;
        }

        // Clears the ad frame before dropping the reference. ArtiSdkImpl sets its own reference to
        // null after calling release, so a released manager is not reused.
        ViewUtils.removeAllViews(adFrame);
        adFrame = null;

        context = null;
    }
}
