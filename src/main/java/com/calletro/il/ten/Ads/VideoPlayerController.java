/*
 * Wraps an IMA SDK ad loader around an ExoPlayer-backed content player, deciding per play whether
 * to fetch a preroll or go straight to content. play and playFromPosition call requestAds when the
 * DFP provider is selected; requestAds tags each request with a fresh UUID, marks an ad as playing
 * and starts a one-second polling timer that reports a synthetic error after TIMEOUT seconds. SDK
 * callbacks then flow through onAdsManagerLoaded, onAdEvent and onAdError, which stop the timer
 * and either start ads, chain another ad request, open the next VOD video after a postroll, or
 * resume live or VOD content. Much of the state is shared through static fields of GlobalConfig
 * and ExoPlayer2Config and through MainActivity.mInstance.
 */
package com.calletro.il.ten.Ads;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.calletro.il.ten.Interfaces.VideoPlayer;
import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.Utils.ConfigParser;
import com.calletro.il.ten.Utils.ExoPlayer2Config;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.Utils.StoredConfigurations;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Video controller implementation. Uses a VideoPlayerWithAdPlayback
 * that manages ad and content video playback.
 */
public class VideoPlayerController implements AdErrorEvent.AdErrorListener,
        AdsLoader.AdsLoadedListener,
        AdEvent.AdEventListener,
        VideoPlayerWithAdPlayback.OnContentCompleteListener {

    /**
     * Holds the UUID of the most recent ad request so callbacks can tell whether they belong to
     * it; being static, it is shared by every controller instance, so a newer request from any
     * instance replaces it.
     */
    private static String userRequestContext;
    private AdsLoader mAdsLoader;
    private String mDefaultAdTagUrl;
    // Factory class for creating SDK objects.
    private final ImaSdkFactory mSdkFactory;
    // The AdsManager responsible for loading and playing ads.
    private AdsManager mAdsManager;
    private final VideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback;
    /**
     * Static timing fields used by the timeout timer; mAdLoadingTime is whole elapsed seconds,
     * reset to 0 on each request and read only in logs and the timeout check.
     */
    private static long mAdLoadingTimeStart, mAdLoadingTimeEnd, mAdLoadingTime;
    private Timer timer;
    /**
     * Timeout in seconds, compared with mAdLoadingTime, which is also in whole seconds.
     */
    private final long TIMEOUT = 10;
    private final List<VideoPlayer.PlayerCallback> mVideoPlayerCallbacks = new ArrayList<VideoPlayer.PlayerCallback>(1);
    private final ExoPlayer2Config exoPlayerConfig;


    /**
     * Creates the video controller.
     */
    public VideoPlayerController(Context context,ExoPlayer2Config exoPlayerConfig, ViewGroup adUiContainer) {
        this.exoPlayerConfig = exoPlayerConfig;
        // The playback wrapper is built around the ad UI container and initialised before this
        // controller registers as its content-complete listener.
        mVideoPlayerWithAdPlayback = new VideoPlayerWithAdPlayback(exoPlayerConfig, adUiContainer);
        mVideoPlayerWithAdPlayback.init();
        mVideoPlayerWithAdPlayback.setOnContentCompleteListener(this);

        // Create an AdsLoader.
        mSdkFactory = ImaSdkFactory.getInstance();
        // If creating the loader from the given context throws, the activity's application context
        // is used instead, so the loader exists whenever the fallback succeeds.
        try {
            mAdsLoader = mSdkFactory.createAdsLoader(context);
        }catch (Exception e){
            mAdsLoader = mSdkFactory.createAdsLoader(MainActivity.mInstance.getApplicationContext());
        }
        // Add listeners for when ads are loaded and for errors.
        mAdsLoader.addAdErrorListener(this);
        // Only loader-level listeners are added here; manager-level listeners are attached per
        // manager in onAdsManagerLoaded.
        mAdsLoader.addAdsLoadedListener(this);

    }

    public void setmDefaultAdTagUrl(String mDefaultAdTagUrl) {
        this.mDefaultAdTagUrl = mDefaultAdTagUrl;
    }

    public AdsLoader getmAdsLoader() {
        return mAdsLoader;
    }

    /**
     * Request video ads using the current video ad tag.
     */
    private void requestAds() {
        Log.d("DFP", "requestAds() ");
        // Passes whatever ad tag is currently stored globally; the overload below then re-stamps
        // the global tag but builds this request from the value passed in.
        mDefaultAdTagUrl = GlobalConfig.CURRENT_VIDEO_AD_TAG;
        requestAds(mDefaultAdTagUrl);
    }

    /**
     * Request video ads from the given VAST, VMAP, or ad rules URL.
     */
    private void requestAds(String adTagUrl) throws IllegalStateException {
        Log.d("DFP", "requestAds(adTagUrl) adTagUrl: " + adTagUrl);

        // Replaces the [timestamp] placeholder in the configured preroll link with
        // System.currentTimeMillis() and stores the result globally, so the next parameterless
        // requestAds picks up a freshly stamped URL.
        GlobalConfig.CURRENT_VIDEO_AD_TAG = ConfigParser.getmDfpLivePrerollLinkUrl().replace("[timestamp]", String.valueOf(System.currentTimeMillis()));
        mDefaultAdTagUrl = GlobalConfig.CURRENT_VIDEO_AD_TAG;

        // A previous manager is torn down, and the loader told its content completed, only when no
        // ad is flagged as playing; while an ad is flagged, the old manager is left in place.
        if (getmAdsManager() != null && !ExoPlayer2Config.isAdPlayin) {
            Log.d("DFP", "requestAds: getmAdsManager().destroy()");
            getmAdsManager().destroy();
            getmAdsLoader().contentComplete();
        } else {
            Log.d("DFP", "requestAds: getmAdsManager() = " + getmAdsManager() + " isAdPlayin = " + ExoPlayer2Config.isAdPlayin);
        }

        // Create an ad display container for ad rendering.
        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        // Set player to the adDisplayContainer.
        adDisplayContainer.setPlayer(mVideoPlayerWithAdPlayback.getVideoAdPlayer());
        adDisplayContainer.setAdContainer(mVideoPlayerWithAdPlayback.getAdUiContainer());

        // Create the ads request.
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        // The display container built above is attached only when the request does not already
        // carry one.
        if (request.getAdDisplayContainer() == null) {
            request.setAdDisplayContainer(adDisplayContainer);
        }

        // Pass the content progress provider to the request.
        request.setContentProgressProvider(mVideoPlayerWithAdPlayback.getContentProgressProvider());

        // Set the user request context which will be passed in all AdErrorEvent and AdEvent callbacks.
        String requestContext = UUID.randomUUID().toString();
        // A new UUID per request lets onAdsManagerLoaded and onAdError ignore responses to earlier
        // requests.
        request.setUserRequestContext(requestContext);

        userRequestContext = requestContext;
        Log.d("DFP", "requestAds(adTagUrl) userRequestContext: " + userRequestContext);
        mDefaultAdTagUrl = GlobalConfig.CURRENT_VIDEO_AD_TAG;
        Log.e(getClass().getSimpleName(), "AD mHomePageUrl IS: " + adTagUrl);

        // The flag is raised before the request goes out; it is cleared on
        // CONTENT_RESUME_REQUESTED or in onAdError.
        ExoPlayer2Config.isAdPlayin = true;
        mAdsLoader.requestAds(request);

        // The timer starts after the request is sent and is stopped by the first ad event or ad
        // error.
        startTimer();
    }


    /**
     * AdsLoadedListener overrides.
     */
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        Log.d("DFP", "onAdsManagerLoaded: ");

        // A manager is accepted when its context matches the latest request, or whenever the
        // LIVETAB fragment exists and is added, in which case even a response to an older request
        // is initialised.
        if (userRequestContext.equals(adsManagerLoadedEvent.getUserRequestContext().toString())
                || (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null
                && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())) {
            // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
            // events for ad playback and errors.
            mAdsManager = adsManagerLoadedEvent.getAdsManager();

            // Attach event and error event listeners.
            mAdsManager.addAdErrorListener(this);
            mAdsManager.addAdEventListener(this);
            // Initialising the manager leads to a LOADED event, which onAdEvent answers by
            // starting playback.
            mAdsManager.init();
        } else {
            Log.d("DFP", "onAdsManagerLoaded 1: RequestContext: " + userRequestContext + " userRequestContext: " + adsManagerLoadedEvent.getUserRequestContext().toString());
            Log.d("DFP", "onAdsManagerLoaded: mAdsManager not init");
        }

    }


    /**
     * AdEventListener overrides.
     */
    @Override
    public void onAdEvent(AdEvent adEvent) {
        Log.i("DFP", "Event: " + adEvent.getType());
        // Every ad event, not only LOADED, cancels the timeout timer and hides the loader.
        stopTimer();
        Log.d("DFP", "mAdLoadingTime: " + mAdLoadingTime);
        // These are the suggested event types to handle. For full list of all ad event
        // types, see the documentation for AdEvent.AdEventType.
        switch (adEvent.getType()) {
            case LOADED:
                // AdEventType.LOADED will be fired by the AdsManager when ads are loaded. At this
                // point, we're ready to start ad playback.
                if (mAdsManager != null) mAdsManager.start();
                break;
            case CONTENT_PAUSE_REQUESTED:
                // AdEventType.CONTENT_PAUSE_REQUESTED will be fired when ads start playing.
                exoPlayerConfig.savePosition();
                break;
            case CONTENT_RESUME_REQUESTED:
                // AdEventType.CONTENT_RESUME_REQUESTED will be fired when ads stop playing.
                ExoPlayer2Config.isAdPlayin = false;
                if (GlobalConfig.IS_POSTROLL_PLAYING && GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER) {
                    MainActivity.mInstance.openNextVodVideo();
                    GlobalConfig.IS_POSTROLL_PLAYING = false;
                }

                if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null
                        && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {

                    // On the live tab with DFP as provider, a SocketState of 1 issues another ad
                    // request right after the break ends instead of resuming; any other state
                    // resumes live content.
                    switch (GlobalConfig.SocketState) {
                        case 1:
                            if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER) {
                                requestAds();
                            } else {
                                Log.d("LIVEDVR", "onAdEvent: resumeContentAfterAdPlayback() -> seekTo: ");
                                mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
                            }
                            break;
                        default:
                            Log.d("LIVEDVR", "onAdEvent: resumeContentAfterAdPlayback() -> seekTo: ");
                            mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
                            break;
                    }
                } else {
                    // Off the live tab, content resumes with the current VOD link only for the DFP
                    // provider; other providers take no action here.
                    if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER) {
                        Log.d("LIVEDVR", "onAdEvent Vod: GlobalConfig.CURRENT_VOD_LINK: " + GlobalConfig.CURRENT_VOD_LINK);
                        mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback(GlobalConfig.CURRENT_VOD_LINK);
                    }
                }
                break;

            case ALL_ADS_COMPLETED:
                // Destroying and nulling the manager keeps pause, resume and the next requestAds
                // from acting on a finished manager.
                if (mAdsManager != null) {
                    mAdsManager.destroy();
                    mAdsManager = null;
                }

                if (GlobalConfig.IS_POSTROLL_PLAYING && GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER) {
                    MainActivity.mInstance.openNextVodVideo();
                    GlobalConfig.IS_POSTROLL_PLAYING = false;
                }

                break;
            default:
                break;
        }
    }

    /**
     * AdErrorListener overrides.
     */
    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // The timer is stopped and the content position saved before anything else, for both real
        // errors and the synthetic timeout error.
        stopTimer();
        exoPlayerConfig.savePosition();
        Log.d("DFP", "mAdLoadingTime: " + mAdLoadingTime);
        // The current manager is destroyed before the context check, so an error carrying an older
        // request's context still tears down the active manager.
        if (mAdsManager != null) {
            mAdsManager.destroy();
            mAdsManager = null;
            Log.d("DFP", "Ad Error: AdsManager().destroy()");
        } else {
            Log.d("DFP", "Ad Error: AdsManager() is null");
        }

        // Errors with a context are handled only when it matches the latest request; mismatches
        // are just logged.
        if (adErrorEvent.getUserRequestContext() != null) {
            if (userRequestContext.equals(adErrorEvent.getUserRequestContext().toString())) {
                ExoPlayer2Config.isAdPlayin = false;
                if (adErrorEvent.getError() != null) {
                    Log.e("DFP", "Ad Error: " + adErrorEvent.getError().getErrorCode() + adErrorEvent.getError().getMessage());
                } else {
                    Log.e("DFP", "Ad Error: " + "null");
                }

                if (GlobalConfig.IS_POSTROLL_PLAYING && GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER) {
                    Log.d("DFP", "POSTROLL_PLAYING onAdError -> openNextVodVideo");
                    MainActivity.mInstance.openNextVodVideo();
                    GlobalConfig.IS_POSTROLL_PLAYING = false;
                } else {
                    Log.d("LIVEDVR", "onAdError -> resumeContentAfterAdPlayback -> seekTo: ");

                    // The live stream is resumed when the LIVETAB fragment is present and added;
                    // otherwise the current VOD link is used.
                    if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null
                            && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
                        mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback(GlobalConfig.LIVE_LINK);
                    } else {
                        mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback(GlobalConfig.CURRENT_VOD_LINK);
                    }
                }
            } else {
                Log.d("DFP", "onAdError 1: RequestContext: " + userRequestContext + " userRequestContext: " + adErrorEvent.getUserRequestContext().toString());
                Log.d("DFP", "onAdError: mAdsManager not init");
            }
        } else {
            // The timeout timer's synthetic event has a null context, so it always lands in this
            // branch, which resumes content without any context check.
            Log.e("DFP", "onAdError: adErrorEvent.getUserRequestContext() is null");
            ExoPlayer2Config.isAdPlayin = false;
            if (GlobalConfig.IS_POSTROLL_PLAYING && GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER) {
                MainActivity.mInstance.openNextVodVideo();
                GlobalConfig.IS_POSTROLL_PLAYING = false;
            } else {
                Log.d("LIVEDVR", "POSTROLL_PLAYING onAdError -> resumeContentAfterAdPlayback -> seekTo");
                if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null
                        && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
                    mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback(GlobalConfig.LIVE_LINK);
                } else {
                    mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback(GlobalConfig.CURRENT_VOD_LINK);
                }
            }
        }
    }

    public AdsManager getmAdsManager() {
        return mAdsManager;
    }


    public void setAdmanagerNull() {
        mAdsManager = null;
    }

    public VideoPlayerWithAdPlayback getmVideoPlayerWithAdPlayback() {
        return mVideoPlayerWithAdPlayback;
    }

    @Override
    public void onContentComplete() {
        // Signals the loader that content finished, so the SDK can play any postroll ads.
        mAdsLoader.contentComplete();
    }

    public void setContentVideo(String url) {
        mVideoPlayerWithAdPlayback.setContentVideoPath(url);
    }


    /**
     * play content.
     */
    public synchronized void play() {
        // With DFP as provider, playback begins with an ad request and content resumes from the ad
        // callbacks; otherwise content resumes immediately.
        if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER) {
            Log.d("DFP", "play: 1");
            requestAds();
        } else {
            Log.d("LIVEDVR", "play: 2 resumeContentAfterAdPlayback() -> seekTo:");
            mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
        }
    }

    /**
     * play content from the stored position of the given video
     */
    public synchronized void playFromPosition(String url) {
        if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER) {
            requestAds();
        } else {
            Log.d("LIVEDVR", "playFromPosition resumeContentAfterAdPlayback() -> seekTo:");
            mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
        }
        // The stored position for this url is saved after the branch above has already started the
        // ad request or the resume.
        mVideoPlayerWithAdPlayback.savePosition(StoredConfigurations.getPositionByVideoID(url));
    }

    public synchronized void resetLastPosition() {
        Log.d("LIVEDVR", "resetLastPosition: ");
        // Zeroes the wrapper's saved position field directly.
        mVideoPlayerWithAdPlayback.mSavedVideoPosition = 0;
    }


    /**
     * Restores the saved position and resumes the ad playback if an ad is displayed.
     */
    public void resume() {
        Log.d("Ixvino", "resume: ");
        // The content position is restored first; the ad is resumed only when a manager exists and
        // the wrapper reports an ad on screen.
        mVideoPlayerWithAdPlayback.restorePosition();

        if (mAdsManager != null) {
            if (mVideoPlayerWithAdPlayback.getIsAdDisplayed()) {
                Log.d("Ixvino", "resume: if");
                mAdsManager.resume();
            }
        }

    }

    /**
     * Pauses the ad playback
     */
    public void pause() {
        // Position is saved before pausing; the manager is paused whenever one exists, whether or
        // not an ad is displayed.
        mVideoPlayerWithAdPlayback.savePosition();
        // Pause the ad if we've started it.
        if (mAdsManager != null) {
            Log.d("DFP", "VideoPlayerController pause()");
            mAdsManager.pause();
        }
    }

    private void startTimer() {
        if (exoPlayerConfig != null)
            exoPlayerConfig.showPlayerLoader();

        // A cancelled java.util.Timer cannot schedule again, so a new one is created each time;
        // cancelling the old one first keeps two countdowns from running at once.
        if (timer == null) {
            Log.d("DFP", "timer == null: ");
            timer = new Timer();
        } else {
            timer.cancel();
            timer.purge();
            timer = new Timer();
        }

        // Resetting the start time makes each request's timeout count from its own send time.
        mAdLoadingTime = 0;
        mAdLoadingTimeStart = System.currentTimeMillis();
        // Report an ad error once loading takes TIMEOUT seconds or more.
        timer.scheduleAtFixedRate(new TimerTask() {
                                      @Override
                                      public void run() {
                                          mAdLoadingTimeEnd = System.currentTimeMillis();
                                          // Integer division truncates to whole seconds: 9,999 ms
                                          // gives 9 and does not trip the timeout, while 10,000 ms
                                          // gives 10 and does.
                                          mAdLoadingTime = ((mAdLoadingTimeEnd - mAdLoadingTimeStart) / 1000);
                                          Log.d("DFP", "run timer: mAdLoadingTime: " + mAdLoadingTime);

                                          // The task does not cancel itself; it keeps firing each
                                          // second until the posted onAdError calls stopTimer.
                                          if (mAdLoadingTime >= TIMEOUT) {
                                              // onAdError touches the player and activity, so it
                                              // is posted to the UI thread rather than run on the
                                              // timer thread.
                                              MainActivity.mInstance.runOnUiThread(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      Log.d("DFP", "runOnUiThread ");
                                                      // An event with a null error and null context routes
                                                      // onAdError into its null-context branch, which
                                                      // resumes content or opens the next VOD.
                                                      onAdError(new AdErrorEvent() {
                                                          @Override
                                                          public AdError getError() {
                                                              return null;
                                                          }

                                                          @Override
                                                          public Object getUserRequestContext() {
                                                              return null;
                                                          }
                                                      });
                                                  }
                                              });

                                          }

                                      }
                                  }
                , 0, 1000);
    }

    private void stopTimer() {
        // The timer is cancelled but the field keeps the dead instance; startTimer replaces it on
        // the next request.
        if (exoPlayerConfig != null)
            exoPlayerConfig.hidePlayerLoader("stopTimer()");
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    public void destroyDfp() {
        if (mAdsManager != null) {
            // Listeners are removed before destroying, so no further manager callbacks reach this
            // controller.
            mAdsManager.removeAdErrorListener(this);
            mAdsManager.removeAdEventListener(this);
            mAdsManager.destroy();
            mAdsManager = null;
            Log.d("DFP", "destroyDfp: ");
        }
    }
}
