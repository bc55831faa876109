/*
 * Connects a video-ad SDK to the app's ExoPlayer wrapper. initIxvinoSdk stores the wrapper, gets
 * the SDK API, registers this object for thirteen event types and then initializes it; from then
 * on onAMSDKEvent pauses, stops or resumes content as the SDK asks. Content state moves both ways
 * through GlobalConfig: updateVideoState records a number (pause 1, play 2, stop 3, resume 4)
 * before reporting the state. The resume handler reads that number, LIVE_PREROLL_STATE and the
 * missed-ad flag to choose how to restart. Every call through amsdkapi is skipped while it is
 * null, that is before initialization or after destroyAMSdk.
 */
package com.calletro.il.ten.Ads;

import android.util.Log;
import android.view.View;

import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.Utils.ConfigParser;
import com.calletro.il.ten.Utils.ExoPlayer2Config;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.fragments.LiveTab;

import net.ixvino.artisdk.api.AMContentState;
import net.ixvino.artisdk.api.AMEventListener;
import net.ixvino.artisdk.api.AMEventType;
import net.ixvino.artisdk.api.AMInitParams;
import net.ixvino.artisdk.api.AMSDK;
import net.ixvino.artisdk.api.AMSDKAPI;

import org.json.JSONObject;

/**
 * Single shared bridge between the Ixvino SDK events and the ExoPlayer wrapper. Playback state
 * is kept in GlobalConfig statics rather than in this object.
 */
public class IxvinoAdProvider implements AMEventListener {
    /**
     * Set by initIxvinoSdk and cleared by destroyAMSdk; it stays null if the SDK hands back no
     * API.
     */
    private AMSDKAPI amsdkapi;
    /**
     * Eager singleton created when the class loads; the private constructor keeps it the only
     * instance.
     */
    private static final IxvinoAdProvider instance = new IxvinoAdProvider();
    private ExoPlayer2Config exoPlayer2Config;
    /**
     * Set true on EVT_AD_SHOW and false on EVT_LINEAR_AD_STOP, always together with
     * ExoPlayer2Config.isAdPlayin; public so other classes can read it.
     */
    public static boolean artiAdPlaying;
    /**
     * Set by EVT_AD_MISSED and cleared whenever the resume handler restarts live or VOD content.
     */
    private static boolean artiAdMissed;
    private final String TAG = "Ixvino";

    private IxvinoAdProvider() {

    }

    public static IxvinoAdProvider getInstance() {
        return instance;
    }

    /**
     * Returns at once when GlobalConfig.geoState is 0, so in that case nothing is registered and
     * exoPlayer2Config keeps whatever value it had before.
     */
    public void initIxvinoSdk(View containerView, JSONObject playerConfig, ExoPlayer2Config exoPlayer2Config) {
        if (GlobalConfig.geoState == 0){
            return;
        }
        this.exoPlayer2Config = exoPlayer2Config;
        // States 2 and 4 are play and resume, so content that was running is reported as stopped,
        // which sets the state to 3. This report goes through the previous amsdkapi, because the
        // reference is replaced just below, and it is skipped if that reference is null.
        if (GlobalConfig.ARTI_CURRENT_VIDEO_STATE == 2 || GlobalConfig.ARTI_CURRENT_VIDEO_STATE == 4){
            updateVideoState(AMContentState.VIDEO_STATE_STOP);
        }
        Log.d(TAG, "initIxvinoSdk: " + containerView + " " + playerConfig + " " + exoPlayer2Config);
        // Any earlier API reference is overwritten here.
        amsdkapi = AMSDK.getVideoAdvAPI();
        Log.d("amsdkapi", "initIxvinoSdk: " + amsdkapi);

        // Without an API nothing is registered or initialized, and every guarded method stays
        // inert.
        if (amsdkapi != null) {
            amsdkapi.registerEvent(AMEventType.EVT_INIT_COMPLETE, this);
            amsdkapi.registerEvent(AMEventType.EVT_PAUSE_REQUEST, this);
            amsdkapi.registerEvent(AMEventType.EVT_RESUME_REQUEST, this);
            amsdkapi.registerEvent(AMEventType.EVT_LINEAR_AD_START, this);
            amsdkapi.registerEvent(AMEventType.EVT_LINEAR_AD_PAUSE, this);
            amsdkapi.registerEvent(AMEventType.EVT_LINEAR_AD_RESUME, this);
            amsdkapi.registerEvent(AMEventType.EVT_LINEAR_AD_STOP, this);
            amsdkapi.registerEvent(AMEventType.EVT_AD_MISSED, this);
            amsdkapi.registerEvent(AMEventType.EVT_AD_SHOW, this);
            amsdkapi.registerEvent(AMEventType.EVT_AD_HIDE, this);
            amsdkapi.registerEvent(AMEventType.EVT_SESSION_END, this);
            amsdkapi.registerEvent(AMEventType.EVT_AD_CLICK, this);
            amsdkapi.registerEvent(AMEventType.EVT_ERROR, this);

            // Listeners are registered before initialize so this object is already subscribed when
            // the SDK starts raising events.
            amsdkapi.initialize(new AMInitParams(containerView, playerConfig));
        }
    }

    /**
     * Apart from EVT_AD_SHOW, the handlers use exoPlayer2Config without a null check, so they rely
     * on initIxvinoSdk having stored it.
     */
    @Override
    public void onAMSDKEvent(AMEventType eventType, Object param) {
        Log.d(TAG, "onAMSDKEvent: " + eventType.toString());
        switch (eventType) {
            case EVT_INIT_COMPLETE:
                Log.d(TAG, "EVT_INIT_COMPLETE: Init complete");
                // Marks the SDK as ready. The resume handler reads value 1 to start an ad break
                // after resuming live content, and every resume path resets it to 0.
                GlobalConfig.LIVE_PREROLL_STATE = 1;
                break;
            /*
             **An ad is being displayed; hide the player loader.
              */
            case EVT_AD_SHOW:
                Log.d(TAG, "EVT_AD_SHOW: Ad is displayed");
                Log.d("GEO_TEST", "EVT_AD_SHOW: Ad is displayed");
                artiAdPlaying = true;
                ExoPlayer2Config.isAdPlayin = true;
                // This is the only handler that checks the wrapper for null before using it.
                if (exoPlayer2Config != null) {
                    Log.d("playerLoader Ixvino", "EVT_AD_SHOW playerLoader");
                    exoPlayer2Config.hidePlayerLoader("Ixvino EVT_AD_SHOW");
                }
                break;
            // Only logs; the ad-playing flags are cleared on EVT_LINEAR_AD_STOP instead.
            case EVT_AD_HIDE:
                Log.d(TAG, "EVT_AD_HIDE: Ad is stoped");
                break;
            /*
             **Pause content playback.
            * */
            case EVT_PAUSE_REQUEST:
                Log.d(TAG, "EVT_PAUSE_REQUEST: Pause video content");
                GlobalConfig.CONTENT_TYPE_MOFIFIER = 3;
                // Runs only while the LIVETAB fragment is attached. The pause is reported only
                // when the state is not already 1, which avoids reporting it twice.
                if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()){
                    exoPlayer2Config.stopPlayback();
                    if (GlobalConfig.ARTI_CURRENT_VIDEO_STATE != 1){
                        updateVideoState(AMContentState.VIDEO_STATE_PAUSE);
                    }
                }
                // Runs whether or not the live tab is attached.
                exoPlayer2Config.getmVideoPlayerController().pause();
                exoPlayer2Config.hideUI(true);
                // For live streams the underlying player is stopped 500 ms later. The Runnable
                // reads the exoPlayer2Config field when it runs, so it uses whichever wrapper is
                // stored at that moment.
                if (exoPlayer2Config.mIsLive) {
                    Log.d(TAG, "onAMSDKEvent: EVT_PAUSE_REQUEST mIsLive " + exoPlayer2Config.mIsLive);
                    exoPlayer2Config.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exoPlayer2Config.playerObject.stop();
                        }
                    }, 500);
                }else {
                    Log.d(TAG, "onAMSDKEvent: EVT_PAUSE_REQUEST else mIsLive " + exoPlayer2Config.mIsLive);
                    exoPlayer2Config.playSelected(true, false);
                }
                break;
                /*
                **'EVT_RESUME_REQUEST' resumes the main video content from the saved stop position.
                */
            case EVT_RESUME_REQUEST:
                Log.d(TAG, "EVT_RESUME_REQUEST: Resume video content");
                // Acts only from pause (1) or stop (3); a request that arrives in the play or
                // resume state is ignored.
                if (GlobalConfig.ARTI_CURRENT_VIDEO_STATE == 1 || GlobalConfig.ARTI_CURRENT_VIDEO_STATE == 3){
                    // && binds tighter than ||, so this is three separate cases, each with the
                    // live tab attached: socket state 0; socket state 1 with a missed ad; or
                    // socket state 1 with LIVE_PREROLL_STATE 0. Example: socket 1, no missed ad
                    // and preroll 1 fails all three cases and goes to the branch below.
                    if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded() && LiveTab.mSocketOriginalState == 0 ||
                            MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded() && LiveTab.mSocketOriginalState == 1 && artiAdMissed ||
                            MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded() && LiveTab.mSocketOriginalState == 1 && GlobalConfig.LIVE_PREROLL_STATE == 0 ){
                        resumeLiveContent();
                    }else if(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded() && LiveTab.mSocketOriginalState == 1 && GlobalConfig.LIVE_PREROLL_STATE == 1){
                        Log.d(TAG, "EVT_RESUME_REQUEST | Case for Live, when ad has been finished and socket state is 1");
                        resumeLiveContent();
                        // The ad break starts only after live content has resumed and its state
                        // has been reported.
                        startAdBreak();
                    }
                    else {
                        // Reached when the live tab is not attached, or its socket state matches
                        // none of the cases above. It repeats the steps of resumeLiveContent
                        // inline.
                        GlobalConfig.LIVE_PREROLL_STATE = 0;
                        artiAdMissed = false;
                        Log.d(TAG, "EVT_RESUME_REQUEST exoPlayer2Config.getmStopPosition() :  " + exoPlayer2Config.getmStopPosition());
                        // The stop position is copied into the ad-playback view before
                        // resumeContentAfterAdPlayback runs, so that call finds the position to
                        // restart from.
                        exoPlayer2Config.getmVideoPlayerController().getmVideoPlayerWithAdPlayback().mSavedVideoPosition = exoPlayer2Config.getmStopPosition();
                        Log.d("Firebase", "onAMSDKEvent: GlobalConfig.CURRENT_VOD_LINK: " + GlobalConfig.CURRENT_VOD_LINK);
                        exoPlayer2Config.getmVideoPlayerController().getmVideoPlayerWithAdPlayback().resumeContentAfterAdPlayback(GlobalConfig.CURRENT_VOD_LINK);
                        // Only a paused state is switched to play. A stopped state (3) stays 3 and
                        // nothing is reported to the SDK.
                        if (GlobalConfig.ARTI_CURRENT_VIDEO_STATE == 1){
                            updateVideoState(AMContentState.VIDEO_STATE_PLAY);
                        }
                    }
                }
                break;
                /*
                **Linear video ad has started.
                 */
            case EVT_LINEAR_AD_START:
                Log.d(TAG, "EVT_LINEAR_AD_START: Linear Ad start");
                break;
                /*
                **Pause the Linear advertisement.
                 */
            case EVT_LINEAR_AD_PAUSE:
                Log.d(TAG, "EVT_LINEAR_AD_PAUSE: Linear Ad pause");
                break;
                /*
                **Resume the Linear advertisement.
                 */
            case EVT_LINEAR_AD_RESUME:
                Log.d(TAG, "EVT_LINEAR_AD_RESUME : Linear Ad resume");
                // Repeats the steps of EVT_PAUSE_REQUEST, except that a live player is stopped at
                // once instead of after 500 ms.
                Log.d(TAG, "EVT_LINEAR_AD_RESUME exoPlayer2Config.getmStopPosition() :  " + exoPlayer2Config.getmStopPosition());
                GlobalConfig.CONTENT_TYPE_MOFIFIER = 3;
                if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()){
                    exoPlayer2Config.stopPlayback();
                    if (GlobalConfig.ARTI_CURRENT_VIDEO_STATE != 1){
                        updateVideoState(AMContentState.VIDEO_STATE_PAUSE);
                    }

                }
                exoPlayer2Config.getmVideoPlayerController().pause();
                exoPlayer2Config.hideUI(true);
                if (exoPlayer2Config.mIsLive) {
                    Log.d(TAG, "onAMSDKEvent: EVT_LINEAR_AD_RESUME mIsLive " + exoPlayer2Config.mIsLive);
                    exoPlayer2Config.playerObject.stop();
                }else {
                    Log.d(TAG, "onAMSDKEvent: EVT_LINEAR_AD_RESUME else mIsLive " + exoPlayer2Config.mIsLive);
                    exoPlayer2Config.playSelected(true, false);
                }
                break;
                /*
                **The Linear video ad has finished.
                 */
            case EVT_LINEAR_AD_STOP:
                // Clears both flags set on EVT_AD_SHOW.
                artiAdPlaying = false;
                ExoPlayer2Config.isAdPlayin = false;
                Log.d(TAG, "EVT_LINEAR_AD_STOP: Linear Ad stop");
                break;
            /*
             **Occurs when an advertisement was missed.
             */
            case EVT_AD_MISSED:
                Log.d(TAG, "EVT_AD_MISSED: Ad missed");
                // Lets the resume handler take the plain live-resume case when the socket state is
                // 1.
                artiAdMissed = true;
                break;
            case EVT_SESSION_END:
                Log.d(TAG, "onAMSDKEvent: ");
                // Restores content at the saved position, as EVT_ERROR does. Neither handler
                // touches ARTI_CURRENT_VIDEO_STATE, LIVE_PREROLL_STATE or artiAdMissed.
                exoPlayer2Config.getmVideoPlayerController().getmVideoPlayerWithAdPlayback().mSavedVideoPosition = exoPlayer2Config.getmStopPosition();
                exoPlayer2Config.getmVideoPlayerController().getmVideoPlayerWithAdPlayback().resumeContentAfterAdPlayback(GlobalConfig.CURRENT_VOD_LINK);
                Log.d(TAG, "EVT_SESSION_END: no more Ixvino ads will be shown in current media session");
                break;
            case EVT_AD_CLICK:
                Log.d(TAG, "EVT_AD_CLICK: Ad OnClick");
                break;
            case EVT_ERROR:
                Log.d(TAG, "EVT_ERROR: Ad error");
                exoPlayer2Config.getmVideoPlayerController().getmVideoPlayerWithAdPlayback().mSavedVideoPosition = exoPlayer2Config.getmStopPosition();
                exoPlayer2Config.getmVideoPlayerController().getmVideoPlayerWithAdPlayback().resumeContentAfterAdPlayback(GlobalConfig.CURRENT_VOD_LINK);
                break;
            default:
                Log.d(TAG, "default: ");
                break;
        }
    }

    /**
     * Sends the current video time to the SDK in seconds; the input is in milliseconds.
     */
    public void updateVideoTime(float currentVideoTime) {
        // Float division, so for example 90500 ms becomes 90.5 seconds.
        float time = currentVideoTime / 1000;
        if (amsdkapi != null) {
            amsdkapi.updateVideoTime(time);
            Log.v("updateVideoTime", "updateVideoTime: " + time);
        }
    }

    /**
     * Maps the enum to the GlobalConfig number; for example VIDEO_STATE_STOP sets 3. Any other
     * value is still reported but leaves the number unchanged. With amsdkapi null the number is
     * not updated either.
     */
    public void updateVideoState(AMContentState amContentState) {
        if (amsdkapi != null) {
            if (amContentState.equals(AMContentState.VIDEO_STATE_PAUSE)) {
                GlobalConfig.ARTI_CURRENT_VIDEO_STATE = 1;
            } else if (amContentState.equals(AMContentState.VIDEO_STATE_PLAY)) {
                GlobalConfig.ARTI_CURRENT_VIDEO_STATE = 2;
            } else if (amContentState.equals(AMContentState.VIDEO_STATE_STOP)) {
                GlobalConfig.ARTI_CURRENT_VIDEO_STATE = 3;
            } else if (amContentState.equals(AMContentState.VIDEO_STATE_RESUME)) {
                GlobalConfig.ARTI_CURRENT_VIDEO_STATE = 4;
            }
            Log.d("updateVideoState", "updateVideoState: " + amContentState.toString());
            amsdkapi.updateVideoState(amContentState);
        }
    }

    /**
     * Pauses the playing advertisement. Does nothing if the SDK is not initialized.
     */
    public void pauseArtiAd() {
        Log.d(TAG, "pauseArtiAd: ");
        if (amsdkapi != null) {
            amsdkapi.pauseAd();
        }
    }

    /**
     * Resumes a previously paused advertisement. Does nothing if the SDK is not initialized.
     */
    public void resumeArtiAd() {
        Log.d(TAG, "Ixvino resumeArtiAd: ");
        if (amsdkapi != null) {
            amsdkapi.resumeAd();
        }
    }

    /**
     * Releases the SDK API resources.
     */
    public void destroyArtiAd() {
        // Unlike destroyAMSdk, this keeps the reference, so amsdkapi stays non-null afterwards.
        if (amsdkapi != null)
            amsdkapi.destroy();
    }

    public void startAdBreak() {
        if (amsdkapi != null) {
            Log.d(TAG, "startAdBreak: ");
            // The configured maximum is in minutes and is turned into seconds; for example "1.5"
            // gives 90.0. Float.parseFloat throws on a null or non-numeric value.
            float max = Float.parseFloat(ConfigParser.getmDfpadMaxMinute()) * 60;
            Log.d("startAdBreak:", "" + max);
            amsdkapi.startAdBreak(max);
        }
    }

    public void stopAdBreak() {
        if (amsdkapi != null) {
            // Ends an ad break begun by startAdBreak.
            Log.d("LIVEDVR", "stopAdBreak: ");
            amsdkapi.stopAdBreak();
        }
    }

    public void destroyAMSdk() {
        Log.d(TAG, "destroyAMSdk: ");
        if(amsdkapi != null) {
            amsdkapi.destroy();
        }
        // Nulling makes every method guarded by amsdkapi != null do nothing until initIxvinoSdk
        // runs again.
        amsdkapi = null;
    }

    /**
     * Shared by two live cases of the resume handler. It resets the preroll state and the
     * missed-ad flag, restores the saved position, and reports play only when the state is 1.
     */
    private void resumeLiveContent(){
        Log.d(TAG, "resumeLiveContent: ");
        GlobalConfig.LIVE_PREROLL_STATE = 0;
        artiAdMissed = false;
        exoPlayer2Config.getmVideoPlayerController().getmVideoPlayerWithAdPlayback().mSavedVideoPosition = exoPlayer2Config.getmStopPosition();
        exoPlayer2Config.getmVideoPlayerController().getmVideoPlayerWithAdPlayback().resumeContentAfterAdPlayback(GlobalConfig.CURRENT_VOD_LINK);
        if (GlobalConfig.ARTI_CURRENT_VIDEO_STATE == 1){
            updateVideoState(AMContentState.VIDEO_STATE_PLAY);
        }
    }

}
