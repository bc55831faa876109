/*
 * Plays one video ad at a time in a player view inside the host's ad frame, with a plugin web view
 * laid over it and a centred loading spinner. play() rebuilds the player, loads the URL, starts a
 * start-up timeout and starts a polling thread. The timeout is cancelled once the player is ready
 * or has buffered some data. The polling thread reports progress to the AdPlaybackListener and
 * runs a stall watchdog. Player errors, load errors and both timeouts go through handleError,
 * which hides the ad and tells the listener. View changes are posted to the main looper, and
 * progress is computed under a lock on the polling thread.
 */
package net.ixvino.artisdk.impl.player2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoListener;

import net.ixvino.artisdk.R;
import net.ixvino.artisdk.api.AMInitParams;
import net.ixvino.artisdk.impl.plugin.AdController;
import net.ixvino.artisdk.impl.plugin.HdkWebView;
import net.ixvino.artisdk.impl.plugin.PluginListener;
import net.ixvino.artisdk.impl.player.VideoPlayer2;
import net.ixvino.artisdk.impl.spinner.LoadingSpinner;
import net.ixvino.artisdk.impl.util.Logger;
import net.ixvino.artisdk.impl.util.PreferenceStore;
import net.ixvino.artisdk.impl.util.ProgressValidator;
import net.ixvino.artisdk.impl.util.ViewUtils;

public class AdPlayerController {

    private static final String TAG = "HDK:: " + AdPlayerController.class.getSimpleName();

    private Context context = null;
    private RelativeLayout frameLayout = null;
    private PlayerView playerView = null;
    private VideoPlayer2 player = null;
    private HdkWebView webView = null;

    private LoadingSpinner spinner = null;

    private AdPlaybackListener listener = null;
    private Rect customFrame = null;

    /**
     * Together with updateThread, this decides whether the polling loop keeps running. Both are
     * volatile so the background thread sees writes made by play() and stopUpdateThread().
     */
    private volatile boolean updating = false;
    private volatile Thread updateThread = null;
    /**
     * Last value sent to onProgress, in seconds. resetState sets it back to zero. It drives the
     * spinner choice, the STATE_ENDED duplicate check and the stall watchdog.
     */
    private float lastProgress = 0.0f;
    /**
     * A new instance is created by each polling thread when it starts, and checkProgressTimeout
     * uses it.
     */
    private ProgressValidator progressTimeout = null;

    /**
     * Milliseconds, derived from the stored ad-play timeout in seconds. It stays -1 until play()
     * calls startTimers.
     */
    private long playTimeoutMs = -1;
    /**
     * Non-null only while the start-up countdown runs. Once it is null, checkProgressTimeout lets
     * the stall watchdog act.
     */
    private CountDownTimer playTimer = null;

    /**
     * Taken only by updateProgress, so a polling pass and an end report from STATE_ENDED cannot
     * interleave their read-report-store steps.
     */
    private Object lock = new Object();
    /**
     * Last positive ad length in seconds, kept when the player reports no usable figure.
     */
    private float duration = 0.0f;
    /**
     * Lets spinner, view and error work triggered from the polling thread run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds and hides the views at once. The player itself exists only after play().
     */
    public AdPlayerController(Context context, AMInitParams initParams,
                              AdPlaybackListener listener, PluginListener adCoverWebViewListener) {
        this.context = context;
        init(initParams, listener, adCoverWebViewListener);
    }

    /**
     * Every edge is aligned to ad_video_view, in both start/end and left/right forms, so the
     * overlay covers the video exactly. It starts transparent and invisible. Returns null if
     * construction throws, and initWebView checks for that.
     */
    private HdkWebView createWebView(Context context) {
        HdkWebView webView = null;
        try {
            webView = new HdkWebView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            webView.setId(R.id.hdk_plugin_webview);
            layoutParams.addRule(RelativeLayout.ALIGN_START, R.id.ad_video_view);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.ad_video_view);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.ad_video_view);
            layoutParams.addRule(RelativeLayout.ALIGN_END, R.id.ad_video_view);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.ad_video_view);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ad_video_view);
            webView.setLayoutParams(layoutParams);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            Logger.error(TAG, "createHdkPluginWebView: ", e);
        }
        return webView;
    }

    /**
     * Turns the video's pixel size into a rect at the origin. For example, a 1280x720 stream gives
     * (0, 0, 1280, 720).
     */
    private void setFrameBounds(int left, int top, int right, int bottom) {
        Rect frame = new Rect(left, top, right, bottom);
        applyFrame(frame);
    }

    /**
     * Cancels any earlier countdown first, so only one is live. It ticks each second only to log.
     * On finish it reports a play timeout through handleError. For example, 15000 ms logs as 15.0
     * seconds.
     */
    private void startPlayTimer(long timeoutMs) {
        stopPlayTimer();
        playTimer = new CountDownTimer(timeoutMs, 1000) {
            public void onTick(long millisUntilFinished) {
                Logger.debug(TAG, "Ad Play Timeout Tick: " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                onPlayTimeout();
            }
        }.start();
        Log.d(TAG, "****** startAdPlayTimer " + ((float) timeoutMs / 1000.0f) + " seconds");
    }

    /**
     * The spinner image is added to the ad frame only on the first call. Later calls keep the
     * existing spinner.
     */
    private void initSpinner(AMInitParams initParams) {
        if (this.spinner == null) {
            ImageView imageView = createSpinnerView(initParams.getTargetUIView().getContext());
            RelativeLayout pluginParent = initParams.getTargetUIView().findViewById(R.id.ad_video_frame);
            pluginParent.addView(imageView);
            spinner = new LoadingSpinner(imageView);
        }
    }

    /**
     * An existing web view is reused, but it is configured, given the listener and loads the
     * plugin on every call. Exceptions are logged and not rethrown.
     */
    private void initWebView(AMInitParams initParams, PluginListener adCoverWebViewListener) {
        try {
            if (webView == null) {
                webView = createWebView(initParams.getTargetUIView().getContext());
                RelativeLayout pluginParent = initParams.getTargetUIView().findViewById(R.id.ad_video_frame);
                pluginParent.addView(webView);
            } else {
                Logger.debug(TAG, "------------ AMHdkPluginWebView Exists... ------------");
            }

            if (webView != null) {
                webView.configure(initParams);
                webView.setAdCoverWebViewListener(adCoverWebViewListener);
                webView.loadPlugin();
            } else {
                Logger.error(TAG, "########### AMHdkPluginWebView is NULL!!! ###########");
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }

    /**
     * The frame is looked up first because initPlayerView adds into it. The player view is added
     * before the web view and spinner, so it sits beneath them, since later RelativeLayout
     * children draw on top. Everything ends hidden until play() shows it.
     */
    private void init(AMInitParams initParams, AdPlaybackListener listener,
                      PluginListener adCoverWebViewListener) {
        frameLayout = initParams.getTargetUIView().findViewById(R.id.ad_video_frame);
        initPlayerView();
        initWebView(initParams, adCoverWebViewListener);
        this.listener = listener;
        initSpinner(initParams);
        hideViews();
    }

    /**
     * Mid-play, the reported time is the position minus 0.1 s, capped at the length and floored at
     * zero. For example, 12.34 s of 30 reports about 12.24, and 0.05 s reports 0. At the end it
     * reports the full length.
     */
    private void updateProgress(boolean isEnd) {
        synchronized (lock) {
            float length = getDuration();
            float reportedTime = 0.0f;

            if (!isEnd) {
                // keep the reported time slightly below the player position and never negative
                reportedTime = Math.max((float) Math.min(getPlayedSeconds() - 0.1, length), 0.0f);
            } else {
                reportedTime = length;
            }
            // A positive value that moved since the last report means playback is advancing, so
            // the spinner hides. A zero or unchanged value while play is requested shows it.
            if ((reportedTime > 0) && (lastProgress != reportedTime)) {
                hideSpinner();
            } else if (isPlayerPlaying()) {
                showSpinner();
            }

            if (listener != null) {
                listener.onProgress(reportedTime, length);
            }

            // Stored after the callback so the watchdog and the STATE_ENDED check see the value
            // just reported.
            lastProgress = reportedTime;
            // The end stops polling and pauses the player while still holding the lock, after the
            // listener has seen the final value.
            if (isEnd) stopPlayback();
        }
    }

    /**
     * Builds the fixed-size spinner image centred in its parent and initially invisible. Returns
     * null if anything throws.
     */
    private ImageView createSpinnerView(Context context) {
        ImageView imageView = null;

        try {
            imageView = new ImageView(context);
            final Resources resources = context.getResources();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    (int) resources.getDimension(R.dimen.hdk_center_spinner_size),
                    (int) resources.getDimension(R.dimen.hdk_center_spinner_size));

            imageView.setId(R.id.hdk_img_spinner);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, R.id.hdk_img_spinner);
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.setImageResource(R.drawable.ic_spinner);
            imageView.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            Logger.error(TAG, "createHdkPluginWebView: ", e);
        }

        return imageView;
    }

    /**
     * Needs a non-null webView, so it must follow a successful initWebView and come before
     * release().
     */
    private void applyFrame(Rect frame) {
        customFrame = frame;
        webView.setCustomFrame(customFrame);
    }

    /**
     * The result arrives through the VideoPlayer2 listener. A source is prepared on the player. A
     * null source or an error message goes to handleError. A synchronous exception is only logged.
     */
    private void loadContentUrl(String url) {
        try {
            player.load(url, new VideoPlayer2.Listener() {
                @Override
                public void onSourceReady(MediaSource source) {
                    if (source != null)
                        player.prepare(source);
                    else
                        handleError("MediaSource = NULL");
                }

                @Override
                public void onError(String errorMessage) {
                    handleError(errorMessage);
                }

            });

        } catch (Exception e) {
            android.util.Log.e(TAG, "EXCEPTION in setContentUrl:\n", e);
        }
    }

    /**
     * Cancels the old timer and zeroes progress before loading, then requests playback and shows
     * the views.
     */
    private void startPlayback(String url) {
        resetState();
        loadContentUrl(url);
        resume();
        showViews();
    }

    /**
     * Shared failure path. It cancels the start-up timer, stops polling, pauses and hides the
     * views, then passes the message to the listener with an "ExoPlayer Error: " prefix.
     */
    private void handleError(String message) {
        stopPlayTimer();
        hideAd();
        if (listener != null)
            listener.onError("ExoPlayer Error: " + message);
    }

    /**
     * Created once and reused across ads. The view is wrap-content, centred in the frame, with the
     * player's own controls turned off.
     */
    private void initPlayerView() {
        try {
            if (playerView == null) {
                playerView = new PlayerView(context);
                playerView.setId(R.id.ad_video_view);
                playerView.setFocusable(true);
                playerView.setUseController(false);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                playerView.setLayoutParams(layoutParams);
                ViewUtils.addView(playerView, this.frameLayout, false);
            } else {
                Logger.debug(TAG, "------------ Ad Player Exists... ------------");
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "", e);
        }
    }

    /**
     * Each play() binds a new VideoPlayer2 to the shared player view. Player errors go to
     * handleError, STATE_ENDED sends the final progress, and video size changes resize the web
     * view's frame.
     */
    private void initPlayer() {
        try {
            player = new VideoPlayer2(context, playerView);
            player.setKeepScreenOn(true);
            player.addEventListener(new Player.EventListener() {
                @Override
                public void onLoadingChanged(boolean isLoading) {
                    Logger.debug(TAG, "onLoadingChanged(" + isLoading + ")");
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    Logger.debug(TAG, "onPlaybackParametersChanged");
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    Logger.error(TAG, "onPlayerError:", error);
                    handleError(error.getMessage());
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    Logger.debug(TAG, "onPlayerStateChanged(" + playWhenReady + ", " + playbackState + ")");
                    switch (playbackState) {
                        case ExoPlayer.STATE_BUFFERING:
                            Logger.debug(TAG, "ExoPlayer.STATE_BUFFERING");

                            // Some buffered data counts as a start, so the start-up timeout is no
                            // longer needed.
                            if (player != null && player.getBufferedPercentage() > 0) {
                                stopPlayTimer();
                            }

                            break;
                        case ExoPlayer.STATE_ENDED:
                            // The end is reported only if the last reported value is below the
                            // ad's length, so a repeated STATE_ENDED does not notify twice.
                            if (lastProgress < getDuration()) {
                                Logger.debug(TAG, "ExoPlayer.STATE_ENDED");
                                updateProgress(true);
                            } else {
                                Logger.debug(TAG, "Already Finished AD => IGNORING ExoPlayer.STATE_ENDED!");
                            }
                            break;
                        case ExoPlayer.STATE_IDLE:
                            Logger.debug(TAG, "ExoPlayer.STATE_IDLE");
                            break;
                        case ExoPlayer.STATE_READY:
                            Logger.debug(TAG, "ExoPlayer.STATE_READY");
                            // Ready means the source loaded, so the start-up timeout is cancelled
                            // and the stall watchdog takes over.
                            stopPlayTimer();
                            break;
                    }
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    Logger.debug(TAG, "onPositionDiscontinuity(" + reason + ")");
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                    Logger.debug(TAG, "onRepeatModeChanged(" + repeatMode + ")");
                }

                @Override
                public void onSeekProcessed() {
                    Logger.debug(TAG, "onSeekProcessed");
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    Logger.debug(TAG, "onShuffleModeEnabledChanged(" + shuffleModeEnabled + ")");
                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                    Logger.debug(TAG, "onTimelineChanged");
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    Logger.debug(TAG, "onTracksChanged");
                }

            });

            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    Logger.debug(TAG, "onVideoSizeChanged( width=" + width + ", height=" + height
                            + ", unappliedRotationDegrees=" + unappliedRotationDegrees + ", pixelWidthHeightRatio="
                            + pixelWidthHeightRatio);
                    // The overlay frame follows the video's pixel size, anchored at the origin.
                    setFrameBounds(0, 0, width, height);
                }

                @Override
                public void onRenderedFirstFrame() {
                }
            });

        } catch (Exception e) {
            Logger.error(TAG, "allocExoPlayerBinder: ", e);
        }
    }

    /**
     * The field is cleared even when it was already null, so callers that read it see no player.
     */
    private void releasePlayer() {
        try {
            if (player != null) {
                player.release();
            }
            player = null;
        } catch (Exception e) {
            Logger.error(TAG, "releaseExoPlayerBinderPlayer: ", e);
        }
    }

    /**
     * The stored timeout is in seconds, so 10 becomes 10000 ms. The stored value is reset after
     * this read. The polling thread reads it later, so the watchdog gets the value left by
     * resetAdPlayTimeout.
     */
    private void startTimers() {
        playTimeoutMs = PreferenceStore.getInstance(context).getAdPlayTimeout() * 1000;
        startPlayTimer(playTimeoutMs);
        PreferenceStore.getInstance(context).resetAdPlayTimeout();
    }

    /**
     * Does nothing when no countdown runs. Nulling the field is what lets checkProgressTimeout
     * start checking.
     */
    private void stopPlayTimer() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
            Log.d(TAG, "stopAdPlayTimer");
        }
    }

    /**
     * Reached from the countdown's onFinish when neither READY nor buffered data arrived within
     * the timeout.
     */
    private void onPlayTimeout() {
        handleError("========= Ad Play Timeout! =========");
    }

    /**
     * Pauses rather than releases. Zeroing lastProgress lets the next ad's spinner logic and its
     * STATE_ENDED check start fresh.
     */
    private void resetState() {
        try {
            stopPlayTimer();
            pause();

            lastProgress = 0.0f;
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }

    private void updateDuration() {
        VideoPlayer2 player = this.player;
        // Changes only while playWhenReady is set and the value is positive. Otherwise the
        // previous figure is kept. player.getDuration() is in milliseconds, e.g. 30000 gives 30.0.
        if (player != null && player.getPlayWhenReady()) {
            float length = (float) player.getDuration() / 1000.0f;
            if (length > 0) {
                duration = length;
            }
        }
    }

    /**
     * Reports playWhenReady, which is whether play was requested, not whether frames advance. A
     * buffering player still counts as playing.
     */
    private boolean isPlayerPlaying() {
        VideoPlayer2 player = this.player;
        if (player != null) {
            return player.getPlayWhenReady();
        }
        return false;
    }

    /**
     * Posted because updateProgress calls it from the polling thread. It shows the spinner only
     * when it is not already visible.
     */
    private void showSpinner() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (spinner != null && !spinner.isVisible()) {
                    spinner.show();
                }
            }
        };

        mainHandler.post(runnable);
    }

    private void hideSpinner() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (spinner != null) {
                    spinner.hide();
                }
            }
        };

        mainHandler.post(runnable);
    }

    // only checked once the initial play timer has been stopped
    private void checkProgressTimeout() {
        try {
            if (playTimer == null) {
                boolean isPaused = !isPlayerPlaying();
                // validate receives the last reported time and whether playback is paused. A true
                // result is treated as a stall and posted as an error to the main looper.
                boolean timeout = progressTimeout.validate(lastProgress, isPaused);
                if (timeout) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            handleError("Ad Progress TIMEOUT!");
                        }
                    };
                    mainHandler.post(runnable);
                    return;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }

    /**
     * Each call starts a new thread and replaces updateThread, so any older loop exits on its next
     * pass. updating is set before start so the new loop does not end at once.
     */
    private void startUpdateThread() {
        Logger.debug(TAG, "startUpdateAdVideoTimeThread");
        updating = true;
        updateThread = new Thread(new Runnable() {
            public void run() {
                // The watchdog's start time is when this thread begins, and its limit is the
                // stored timeout converted to milliseconds.
                progressTimeout = new ProgressValidator(System.currentTimeMillis(),
                        PreferenceStore.getInstance(context).getAdPlayTimeout() * 1000);
                // Polls every 500 ms. Progress is reported only while playWhenReady is set, but
                // the watchdog is checked on every pass. A later play() starts another thread,
                // which ends this one.
                while (updating && updateThread == Thread.currentThread()) {
                    // Read once: play and release on the main thread may clear the field meanwhile.
                    VideoPlayer2 player = AdPlayerController.this.player;
                    if (player != null) {
                        if (player.getPlayWhenReady()) {
                            updateProgress(false);
                        }
                        checkProgressTimeout();
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // An interrupt only shortens one sleep; the loop keeps running while the
                        // flag is set and this is the current update thread.
                        android.util.Log.e(TAG, "UpdateAdVideoTimeThread: Interrupted");
                    }
                }
            }
        });
        updateThread.start();
    }

    /**
     * Only clears the flag. The thread is neither joined nor interrupted, so it exits after its
     * current sleep of up to 500 ms.
     */
    private void stopUpdateThread() {
        Logger.debug(TAG, "stopUpdateAdVideoTimeThread");
        updating = false;
    }

    /**
     * Also reached from updateProgress at the ad's end, which runs on the polling thread.
     */
    private void stopPlayback() {
        hideSpinner();
        stopUpdateThread();
        pause();
    }

    /**
     * Hides the surface, the web view and the frame together on the main looper. Each is
     * null-checked because this can run before play() or after release().
     */
    private void hideViews() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                Logger.debug(TAG, "HIDE View");

                if (player != null) {
                    player.setSurfaceVisibility(View.INVISIBLE);
                    player.setVisibility(View.INVISIBLE);
                }

                if (webView != null)
                    webView.setVisibility(View.INVISIBLE);

                if (frameLayout != null)
                    frameLayout.setVisibility(View.INVISIBLE);

            }
        };

        mainHandler.post(runnable);
    }

    private void showViews() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                Logger.debug(TAG, "SHOW View");

                if (player != null) {
                    player.setSurfaceVisibility(View.VISIBLE);
                    player.setVisibility(View.VISIBLE);
                }

                if (webView != null)
                    webView.setVisibility(View.VISIBLE);

                if (frameLayout != null)
                    frameLayout.setVisibility(View.VISIBLE);

            }
        };

        mainHandler.post(runnable);
    }

    /**
     * Exposes the overlay through the AdController type. It is null after release() or if creation
     * failed.
     */
    public AdController getWebView() {
        return this.webView;
    }

    /**
     * Ignored while no player exists. play() creates a new player, so a volume set on the old one
     * is not carried over.
     */
    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
            Logger.debug(TAG, "setAdVolume(" + volume + ")");
        }
    }

    public void setCustomFrame(Rect frame) {
        applyFrame(frame);
    }

    /**
     * The old player is released and a new one bound before loading. The start-up timer starts
     * after loading begins. The polling thread starts last, so it reads the new player. Any
     * exception goes through handleError, which hides the ad again.
     */
    public void play(String videoUrl) {
        try {
            Log.d(TAG, "playAd ==> " + videoUrl);
            showViews();
            showSpinner();
            releasePlayer();
            initPlayer();
            startPlayback(videoUrl);
            startTimers();
            startUpdateThread();

        } catch (Exception e) {
            Logger.error(TAG, "Failed to start player", e);
            handleError(e.getMessage());
        }
    }

    /**
     * Stops polling, pauses and hides, but keeps the player and views. Only release() frees them.
     */
    public void hideAd() {
        stopPlayback();
        hideViews();
    }

    public void pause() {
        if (this.player != null) {
            this.player.pause();
            Log.d(TAG, "Pause Ad");
        }
    }

    public void resume() {
        if (this.player != null) {
            this.player.play();
            Log.d(TAG, "Resume Ad");
        }
    }

    /**
     * Returns 0 whenever playWhenReady is off. Otherwise the position is converted from
     * milliseconds, so 12340 gives 12.34.
     */
    public float getPlayedSeconds() {
        float playedSeconds = 0.0f;
        VideoPlayer2 player = this.player;
        if (player != null && player.getPlayWhenReady()) {
            long position = player.getPosition();
            playedSeconds = (float) position / 1000.0f;
        }
        return playedSeconds;
    }

    /**
     * Length of the ad in seconds; the last positive figure is kept while playWhenReady is off.
     */
    public float getDuration() {
        // Refreshing on each read lets a length that becomes known after preparation replace the
        // earlier figure.
        updateDuration();
        return duration;
    }

    /**
     * The listener is cleared first so the teardown sends no callbacks. The spinner, timer,
     * polling thread, player and web view are then freed in turn.
     */
    public void release() {
        listener = null;
        if (spinner != null)
            spinner.release();

        resetState();
        stopUpdateThread();
        releasePlayer();

        if (webView != null)
            webView.release();
        webView = null;
    }

}
