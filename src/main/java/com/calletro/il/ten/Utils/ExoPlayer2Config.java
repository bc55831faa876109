/*
 * Runs one ExoPlayer at a time inside a player layout for live and on-demand streams, and wires
 * its play button, seek bar, cast buttons, radio (audio-only) mode, loader overlay and ad hooks.
 * init builds a fresh player and binds the views. preparePlayerObject builds a progressive, HLS or
 * DASH source from the content type. preparePlayer prepares that source and starts playback
 * through playSelected. State callbacks start a one-second timer that refreshes the clock and seek
 * bar, saves the position, fires mid-roll ads at checkpoints derived from the duration, and fades
 * the controls. Much of the state is static and shared with other screens, and whether the
 * fragments tagged LIVETAB or VODRELATED are added decides which branch runs.
 */
package com.calletro.il.ten.Utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calletro.il.ten.Ads.IxvinoAdProvider;
import com.calletro.il.ten.Ads.VideoPlayerController;
import com.calletro.il.ten.Cast.ConnectSDKMediaBeamer;
import com.calletro.il.ten.Interfaces.VideoPlayer;
import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.fragments.LastPositionDialog;
import com.calletro.il.ten.fragments.LiveTab;
import com.calletro.il.ten.fragments.VodRelatedContentFragment;
import com.talvario.ct_analytics_plugin_lib.CT_Native_Web_Analytics_Plugin;
import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastState;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import net.ixvino.artisdk.api.AMContentState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Handler, created with the no-argument constructor and so bound to the looper of the
 * thread that builds it, so onPlayerError can use postDelayed. It listens to the player's events
 * and implements the VideoPlayer interface that the ad controller drives.
 */
public class ExoPlayer2Config extends Handler implements Player.EventListener, PlaybackControlView.VisibilityListener, VideoPlayer {

    private static final String TAG = "ExoPlayer2Config";
    /**
     * Counts ticks of the one-second timer since the last reset, so it is roughly the number of
     * seconds watched. It is compared with MIN_WATCH_TIME before a mid-roll may fire, used every
     * tenth tick for the live time-update event, and reset to 0 by showMidRoll, showPostRoll and
     * STATE_ENDED.
     */
    public static int mActualWatchTimeCounter = 0;
    /**
     * Wrapper around the current player. It is replaced on every init, and being static it is
     * shared with other classes that read position and duration through it.
     */
    public static PlayerControl playerControl;
    /**
     * The static block below sets this manager to accept cookies only from the server that sent
     * them.
     */
    public static final CookieManager defaultCookieManager = new CookieManager();
    /**
     * Listeners registered through the VideoPlayer interface; they get onCompleted when playback
     * ends and onPause from pause().
     */
    private final List<VideoPlayer.PlayerCallback> mVideoPlayerCallbacks = new ArrayList<>(1);
    /**
     * The frame that holds the overlay controls. Several methods look it up again from mPlayer
     * when it is still null, because it is static and can outlive a layout.
     */
    private static FrameLayout UImainHolder;
    /**
     * Set by getInstance on the first call and reused on later ones.
     */
    public static ExoPlayer2Config mInstance;

    //these ints are used only when in DVR
    private int curDvrVideoDuration;              //Current duration of the dvr video.
    /**
     * Written on each DVR STATE_READY and after a seek-bar drag. Together with curDvrVideoDuration
     * it fixes the offset from the live edge that the wall-clock timeline subtracts from the
     * current time.
     */
    private int curDvrVideoPosition = 0;          //Current position of the dvr video.

    /**
     * Incremented on each timer tick while playing and reset by fadeUISmooth; on every seventh
     * tick the timer fades the controls out, so they hide about seven seconds after the last fade
     * call.
     */
    private int mUiWatchCounter = 0;
    /**
     * Last alpha target given to fadeUISmooth, 0 for hidden and 1 for shown; the timer reads it to
     * decide whether a full-screen fade-out is due.
     */
    public static int uiFade = 0;
    /**
     * Mid-roll timing in seconds, filled in by the constructor. Being static, each new instance
     * overwrites the values for all.
     */
    private static int FIRST_AD_TIME = 0;
    private static int NEXT_AD_TIME = 0;
    private static int MIN_WATCH_TIME = 0;
    /**
     * PLAYER_STATE holds one of these two values. playSelected and PlayerControl.pause write it,
     * and the load callbacks read it to tell a user-paused player from an active one.
     */
    private static final int PLAYER_STATE_PAUSED = 0;
    public static final int PLAYER_STATE_ACTIVE = 1;
    public static int PLAYER_STATE;
    /**
     * Mid-roll slots for the current video, built on demand by getCheckpointTimes and each marked
     * once its ad has been shown.
     */
    private final ArrayList<CheckPoint> checkpointTimes = new ArrayList<>();
    /**
     * Last saved content position in milliseconds. It is 0 at start and after the video ends, and
     * playSelected uses it to decide whether to seek before resuming.
     */
    public int mStopPosition = 0, mContentType;
    public String mUrl;
    public SimpleExoPlayer playerObject;
    private MediaSource videoSource;
    private RelativeLayout mPlayer;
    private TextView mTimeLine, mRadioModeExit;
    private ImageView mFullScreen, mPlay, mConnectSDKButton, mRadioButton;
    private ImageView mRadioAudioImage;
    private SeekBar mProgressBar;
    private LinearLayout mPlayerBottomLayout, mCastLayout, mPlayerTopLayout;
    private Handler mainHandler;
    private Timer mTimer;
    private Context mContext;
    private Timer realPlaybackTimer;
    public static boolean mIsAudioMode;
    private MediaRouteButton mMediaRouteBtn;
    /**
     * The user's background-play setting saved when radio mode forces that setting on, so it can
     * be written back when radio mode is left.
     */
    private boolean mBackgroundPlayEnabled;
    /**
     * playSelected first sets isplaying to its argument and then to the negation, so after a call
     * it is true once play was requested and false once pause was; handlePause branches on it.
     */
    public boolean isplaying = false, mIsLive;
    /**
     * Set when playback reaches or seeks past a checkpoint before MIN_WATCH_TIME seconds were
     * watched. The second timer started at STATE_ENDED then shows the deferred ad when the watch
     * counter reaches MIN_WATCH_TIME.
     */
    private boolean mAdCounterReachedAdtime = false;
    private DefaultBandwidthMeter bandwidthMeter;
    private VideoPlayerController mVideoPlayerController;
    private CT_Native_Web_Analytics_Plugin.EmitManager emitManager;
    /**
     * isAdPlayin is set by showMidRoll and showPostRoll. While it is true, positions read through
     * PlayerControl are 0, savePosition does nothing, and most UI updates are suppressed.
     */
    public static boolean isAdPlayin = false, IS_PARENT_DESTROYED = false;
    /**
     * Timer ticks since the last token request; on the VOD screen a new stream token is requested
     * once it passes 1000, about every 17 minutes.
     */
    private int mTokenCounter = 0;
    /**
     * True while the user holds the seek bar, so the timer does not overwrite the thumb position
     * under the finger.
     */
    private boolean isDraggingSeekBar = false;
    /**
     * Current content position in whole seconds, written on each playing tick and matched against
     * the checkpoint times.
     */
    private int sec;

    static {
        // ACCEPT_ORIGINAL_SERVER rejects cookies whose domain does not match the host that set
        // them.
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Keeps the context for resources and views, and a Handler on the constructing thread that the
     * bandwidth meter, media sources and hideUI post to.
     */
    public ExoPlayer2Config(final Context context) {
        mContext = context;
        mainHandler = new Handler();

        /**
         Mid-roll ad timing from the config, with defaults when it can't be parsed
         */
        try {
            // A failed parse of any of the three values resets all three to the defaults. For
            // example, if the first parses as 300 and the second fails, the fields end as 600, 900
            // and 60, never a mix. Integer.parseInt(null) also throws NumberFormatException, so a
            // missing value takes the same path.
            FIRST_AD_TIME = Integer.parseInt(ConfigParser.getmDfpmidRollFirstAdTime());
            NEXT_AD_TIME = Integer.parseInt(ConfigParser.getmDfpmidRollNextAdTime());
            MIN_WATCH_TIME = Integer.parseInt(ConfigParser.getmDfpMidrolladFireTimeInCaseOfSeeking());
        } catch (NumberFormatException nfe) {
            FIRST_AD_TIME = 600;
            NEXT_AD_TIME = 900;
            MIN_WATCH_TIME = 60;
        }
    }

    /**
     * With active true it acts only while casting: it puts a blurred background behind the
     * controls, hides the top and bottom bars and shows the cast layout. With active false it acts
     * only when not casting and undoes those steps. Each view is null-checked because the method
     * can run before init has bound them.
     */
    public void togglePlayerBlur(boolean active) {

        Log.d(TAG, "togglePlayerBlur: ");

        if (active) {
            if (GlobalConfig.IS_CASTING) {
                if (UImainHolder == null && mPlayer != null) {
                    UImainHolder = (FrameLayout) mPlayer.findViewById(R.id.player_ui_main_holder);
                }

                UImainHolder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.player_blur));

                if (mPlayerBottomLayout != null) {
                    mPlayerBottomLayout.setVisibility(View.GONE);
                }

                if (mPlayerTopLayout != null) {
                    mPlayerTopLayout.setVisibility(View.GONE);
                }

                if (mCastLayout != null) {
                    mCastLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (!GlobalConfig.IS_CASTING) {

                // The holder is looked up from mPlayer here too, because the static field may not
                // yet point at the current layout.
                if (UImainHolder == null && mPlayer != null) {
                    UImainHolder = (FrameLayout) mPlayer.findViewById(R.id.player_ui_main_holder);
                    UImainHolder.setBackground(null);
                } else if (UImainHolder != null || mPlayer != null) {
                    UImainHolder.setBackground(null);
                }

                if (mPlayerBottomLayout != null) {
                    mPlayerBottomLayout.setVisibility(View.VISIBLE);
                }

                if (mPlayerTopLayout != null) {
                    mPlayerTopLayout.setVisibility(View.VISIBLE);
                }


                if (mCastLayout != null) {
                    mCastLayout.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Switches the live player between video and radio mode by re-preparing it with the audio or
     * the video link taken from the fragment tagged LIVETAB, so it assumes the live tab is
     * present. Turning radio on is ignored while casting or during an ad, and mIsAudioMode then
     * keeps its old value. Turning it off while casting changes no views but still clears
     * mIsAudioMode at the end.
     */
    private void toggleAudioMode(boolean enabled) {

        if (enabled) {
            if (GlobalConfig.IS_CASTING || isAdPlayin) {
                return;
            }
            UImainHolder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.redio_mode_place_holder));

            mPlayerBottomLayout.setVisibility(View.GONE);
            mPlayerTopLayout.setVisibility(View.GONE);
            mRadioModeExit.setVisibility(View.VISIBLE);
            mRadioAudioImage.setVisibility(View.VISIBLE);
            // Saves the user's choice and then forces background play on, so the playSelected
            // check for a backgrounded app lets audio go on. The else branch writes the saved
            // value back.
            mBackgroundPlayEnabled = StoredConfigurations.getBoolean("backgroundPlay");
            StoredConfigurations.saveBoolean("backgroundPlay", true);
            // Passing false for isCreate keeps the mid-roll checkpoints and, since an active
            // config exists while the live tab is shown, lets preparePlayerObject build a source
            // instead of returning early.
            preparePlayerObject(true, ((LiveTab) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).mLiveAudioLink, GlobalConfig.CURRENT_AUDIO_CONTENT_TYPE, false);
            MainActivity.sendAnalActionEvent(MainActivity.ANAL_LIVE_VIDEO_EVENTS_CATEGORY_NAME, "Radio Toggle", "ON", -1);
            // mIsAudioMode is still false at this point, so on a DVR stream isVideoMode() is true
            // and seekTo turns the 0 into 1.
            seekTo(0);
            Log.d(TAG, "toggleAudioMode: audio_mode == true" );
        } else {
            if (!GlobalConfig.IS_CASTING) {
                UImainHolder.setBackground(null);
                mRadioModeExit.setVisibility(View.GONE);
                mRadioAudioImage.setVisibility(View.GONE);
                mPlayerBottomLayout.setVisibility(View.VISIBLE);
                mPlayerTopLayout.setVisibility(View.VISIBLE);
                mCastLayout.setVisibility(View.GONE);
                StoredConfigurations.saveBoolean("backgroundPlay", mBackgroundPlayEnabled);
                preparePlayerObject(true, ((LiveTab) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).mLiveLink, GlobalConfig.CONTENT_TYPE_MOFIFIER, false);
                MainActivity.sendAnalActionEvent(MainActivity.ANAL_LIVE_VIDEO_EVENTS_CATEGORY_NAME, "Radio Toggle", "OFF", -1);
                // Lands 30 seconds before the end of the DVR window, the same margin startTimer
                // leaves at the end of the seek bar. For example, with a recorded duration of
                // 3,600,000 ms the seek goes to 3,570,000 ms.
                seekTo(curDvrVideoDuration - 30000);
                Log.d(TAG, "toggleAudioMode: seekTo - " + (curDvrVideoDuration - 30000));
                Log.d(TAG, "toggleAudioMode: audio_mode == false" );
            }
        }

        // Set after the preparation, so code run during the switch still sees the previous mode.
        mIsAudioMode = enabled;
    }

    /**
     * Lazy singleton: the context is used only on the first call, and later calls return the same
     * instance whatever context they pass.
     */
    public static ExoPlayer2Config getInstance(final Context context) {

        if (mInstance == null) {
            mInstance = new ExoPlayer2Config(context);
        }
        return mInstance;
    }

    /**
     * Copies the player position into mStopPosition through savePosition(int), which leaves it
     * alone while an ad is playing; the timer calls this every playing second.
     */
    public void retriveStreamData() {
        savePosition(playerControl.getCurrentPosition());
    }

    public VideoPlayerController getmVideoPlayerController() {
        return mVideoPlayerController;
    }

    /**
     * Builds a new player for a layout and binds every control. When the ad provider is the
     * ARIMEDIA one it also starts the ad SDK or the resume dialog. Under other providers nothing
     * is prepared here, so a caller must follow with preparePlayerObject. Each call resets
     * mStopPosition to 0 and releases any earlier player.
     */
    public void init(final RelativeLayout player, boolean isLive, final String mediaUrl) {
        Log.d("ExoPlayer", "init: Exoplayer  url: " + mediaUrl);
        mStopPosition = 0;
        mIsLive = isLive;

        // The same meter is passed to the data source factories in preparePlayerObject, which is
        // why init has to run before a source is built.
        bandwidthMeter = new DefaultBandwidthMeter(mainHandler, new BandwidthMeter.EventListener() {
            @Override
            public void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrate) {
                Log.v(TAG, "Current Bitrate " + bitrate);
            }
        });
        // Adaptive track selection: it waits 10 s of buffer before switching to a higher quality,
        // switches down when less than 25 s is buffered, keeps at least 25 s when discarding, and
        // counts on 75% of the measured bandwidth.
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter, 10000, 25000, 25000, (float) 0.75);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        LoadControl loadControl = new DefaultLoadControl();

        // A second init releases the old player before creating the new one; listeners and the
        // view binding go with the old object, which is why setListeners and setPlayer run again
        // below.
        if (playerObject == null) {
            playerObject = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector, loadControl);
        } else {
            Log.d("Firebase", "release init: ");
            playerObject.release();
            playerObject = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector, loadControl);
        }

        // Rebuilt on every init so it always wraps the player created just above.
        playerControl = new PlayerControl(playerObject);
        //initialize views from the player layout.
        mPlayerBottomLayout = (LinearLayout) player.findViewById(R.id.player_bottom_layout);
        mPlayerTopLayout = (LinearLayout) player.findViewById(R.id.player_top_layout);
        mCastLayout = (LinearLayout) player.findViewById(R.id.cast_layout);
        mPlay = (ImageView) player.findViewById(R.id.player_play_btn);
        mProgressBar = (SeekBar) player.findViewById(R.id.player_seekbar);
        mFullScreen = (ImageView) player.findViewById(R.id.player_full_screen_btn);

        // The minimize button is used only for this listener and is not kept in a field.
        ImageView mMinimize = (ImageView) player.findViewById(R.id.player_minimize_btn);

        mMinimize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mInstance.minimizeclicked(null);
            }
        });

        mTimeLine = (TextView) player.findViewById(R.id.player_timeline);
        mConnectSDKButton = (ImageView) player.findViewById(R.id.connect_sdk_button);

        //radio related
        mRadioButton = (ImageView) player.findViewById(R.id.player_radio_mode);
        mRadioModeExit = (TextView) player.findViewById(R.id.radio_exit_text);
        mRadioAudioImage = (ImageView) player.findViewById(R.id.radio_audio_image);


        if (mIsLive) {
            mRadioButton.setVisibility(View.VISIBLE);
        } else {
            mRadioButton.setVisibility(View.GONE);
        }

        // The ConnectSDK button is shown only when at least one device was found.
        if(MainActivity.mInstance.connectSDKDeviceCount()<1){
            mConnectSDKButton.setVisibility(View.GONE);
        }else{
            mConnectSDKButton.setVisibility(View.VISIBLE);
        }

        UImainHolder = (FrameLayout) player.findViewById(R.id.player_ui_main_holder);
        mMediaRouteBtn = (MediaRouteButton) player.findViewById(R.id.media_route_button);
        MediaRouteButton castModeMediaRouteBtn = (MediaRouteButton) player.findViewById(R.id.media_route_button_cast_mode);
        int mediaRouteButtonStyle = R.style.Theme_MediaRouter;
        Context castThemeContext =
                new ContextThemeWrapper(mContext, mediaRouteButtonStyle);
        // Reads the remote-indicator drawable from the media-router theme so both cast buttons can
        // share one drawable tinted white; the typed array is recycled right after the read.
        TypedArray styledAttributes = castThemeContext.obtainStyledAttributes(null,
                android.support.v7.mediarouter.R.styleable.MediaRouteButton,
                R.attr.mediaRouteButtonStyle, 0);
        //remote indicator drawable of the media route button style
        Drawable routeDrawable = styledAttributes.getDrawable(android.support.v7.mediarouter.R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
        styledAttributes.recycle();
        // If the theme gives no drawable, setTint throws; the catch lets init carry on with the
        // untinted or missing icon.
        try {
            DrawableCompat.setTint(routeDrawable, ContextCompat.getColor(mContext, R.color.colorWhite));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both route buttons must exist in the layout; the cast framework then drives their state,
        // and the visibility check runs once with hide false.
        if (mMediaRouteBtn != null && castModeMediaRouteBtn != null) {
            mMediaRouteBtn.setRemoteIndicatorDrawable(routeDrawable);
            castModeMediaRouteBtn.setRemoteIndicatorDrawable(routeDrawable);
            CastButtonFactory.setUpMediaRouteButton(MainActivity.mInstance.getApplicationContext(), mMediaRouteBtn);
            CastButtonFactory.setUpMediaRouteButton(MainActivity.mInstance.getApplicationContext(), castModeMediaRouteBtn);
            showCastButtonIfDevicesAvailable(false);
        }

        //Cast related, used to start cast when receiver list is shown
        mCastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaRouteBtn.showDialog();
            }
        });

        // Kept for methods that run after init, such as togglePlayerBlur, fadeUISmooth and hideUI,
        // which look up views through it.
        this.mPlayer = player;


        // The controller is created once per instance and keeps the layout it was first given,
        // even when init is called later with another layout.
        if (mVideoPlayerController == null) {
            mVideoPlayerController = new VideoPlayerController(mContext, this, mPlayer);
        }

        final SimpleExoPlayerView simpleExoPlayerView = (SimpleExoPlayerView) mPlayer.findViewById(R.id.player_video_view);
        simpleExoPlayerView.setPlayer(playerObject);
        // Has to come after the new player and mPlayer are set, since it registers this object on
        // playerObject and binds listeners to the fresh views.
        setListeners();

        if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER) {
            Log.d("ExoPlayer", "init: url: " + mediaUrl);
            // A VOD video with a stored non-zero position gets the resume dialog, which receives
            // this object, the layout and URL so it can carry on. Every other case goes straight
            // to the ad SDK.
            if (!isLive) {
                if (StoredConfigurations.getPositionByVideoID(VodRelatedContentFragment.VideoID) != 0) {
                    Log.d("ExoPlayer", "init: " + StoredConfigurations.getPositionByVideoID(VodRelatedContentFragment.VideoID));
                    showLastPositionDialog(this, mPlayer, mediaUrl, isLive);
                } else {
                    initIxviNo(player, mediaUrl);
                }
            } else {
                initIxviNo(player, mediaUrl);
            }
        }
    }

    /**
     * Restarts the seven-tick countdown after which the timer fades the controls out.
     */
    public void resetUiCounter() {
        mUiWatchCounter = 0;
    }

    /**
     * Registers this object on the player and binds the play button, seek bar and radio buttons;
     * init calls it after every player rebuild.
     */
    private void setListeners() {
        playerObject.addListener(this);

        if (mPlay != null) {
            mPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "mPlay onClick: isPlayerPlaying(): " + isPlayerPlaying());
                    // Passing the current playing state makes the button a toggle: true pauses,
                    // false plays. fromPause true stops playSelected from seeking back to the
                    // stored stop position when resuming.
                    playSelected(isPlayerPlaying(), true);
                }
            });
        }
        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only drags by the user move the timeline text; progress set by the timer arrives
                // with fromUser false.
                if (fromUser) {
                    if (mTimer != null) {
                        // The tick timer is cancelled while dragging so it cannot move the thumb
                        // or fire ads. onStopTrackingTouch starts a new one.
                        mTimer.cancel();
                    }
                    if (!isAdPlayin) {

                        // On a live DVR stream in video mode the timeline shows the wall-clock
                        // time of the dragged point. That time is now minus (window duration minus
                        // progress). For example, with a duration of 3,600,000 and a progress of
                        // 3,000,000, the label shows the time 10 minutes ago in the Asia/Jerusalem
                        // zone.
                        if (GlobalConfig.IS_LIVE_DVR && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded() && isVideoMode()) {

                            Calendar calendar = Calendar.getInstance();
                            long currentMillis = calendar.getTimeInMillis();
                            long relativeVideoPosition = currentMillis - (curDvrVideoDuration - progress);
                            calendar.setTimeInMillis(relativeVideoPosition);
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
                            mTimeLine.setText(sdf.format(calendar.getTime()));
                        } else {
                            // Elsewhere it shows the time left, for example a duration of 600,000
                            // and a progress of 540,000 gives "01:00".
                            mTimeLine.setText(encodingtTime(playerControl.getDuration() - progress));
                        }

                        isDraggingSeekBar = true;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While casting the bar does not mark a drag; the remote device owns the position.
                if (GlobalConfig.IS_CASTING)return;
                isDraggingSeekBar = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (GlobalConfig.IS_CASTING)return;
                isDraggingSeekBar = false;
                fadeUISmooth(1);
                Log.d("LIVEDVR", "onStopTrackingTouch: ");
                // Seeks first, and then checks checkpoints by the target second, so an ad shown
                // below interrupts at the new position.
                playerControl.seekTo(seekBar.getProgress());

                // If the seek jumped past an unshown checkpoint and at least MIN_WATCH_TIME
                // seconds were watched, the ad for the latest passed checkpoint plays at once.
                // With less watch time the flag defers it to the second timer.
                if (didPassMidrollCheckpoint(seekBar.getProgress() / 1000) && mActualWatchTimeCounter >= MIN_WATCH_TIME) {
                    savePosition();
                    showMidRoll(getClosestCheckPointTime(seekBar.getProgress() / 1000), false);
                } else if (didPassMidrollCheckpoint(seekBar.getProgress() / 1000) && mActualWatchTimeCounter < MIN_WATCH_TIME) {
                    mAdCounterReachedAdtime = true;
                }

                // Records the new offset from the live edge that the DVR wall clock uses until the
                // next STATE_READY.
                curDvrVideoPosition = playerControl.getCurrentPosition();

                // Restarts the tick timer cancelled at the start of the drag, then saves the new
                // position.
                startTimer();
                printCheckpointTimes();
                savePosition();
            }
        });



        mRadioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleAudioMode(true);
            }
        });

        mRadioModeExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleAudioMode(false);
            }
        });
    }


    /**
     * The playing argument is the current state: true pauses and false plays. PLAYER_STATE and the
     * ad SDK video state are updated before the background check, so they change even when the
     * play request is dropped. fromPause true resumes where the player is, without seeking to
     * mStopPosition.
     */
    public void playSelected(boolean playing, boolean fromPause) throws IllegalStateException {
        if (playing) {

            // The ad SDK is told about the pause only when its stored state is not 1, and about
            // the play only when it is 1, so repeated calls do not send the same state twice.
            if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER && GlobalConfig.ARTI_CURRENT_VIDEO_STATE != 1) {
                IxvinoAdProvider.getInstance().updateVideoState(AMContentState.VIDEO_STATE_PAUSE);
            }

            PLAYER_STATE = PLAYER_STATE_PAUSED;
            Log.d(TAG, "PLAYER_STATE = PLAYER_STATE_PAUSED;");

        } else {
            if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER && GlobalConfig.ARTI_CURRENT_VIDEO_STATE == 1) {
                IxvinoAdProvider.getInstance().updateVideoState(AMContentState.VIDEO_STATE_PLAY);
            }
            PLAYER_STATE = PLAYER_STATE_ACTIVE;
            Log.d(TAG, "PLAYER_STATE = PLAYER_STATE_ACTIVE;");
        }

        // A play request is dropped while the app is in the background, unless background play is
        // on or the floating service is active.
        if (!playing && MainActivity.mInstance.isAppInBackGround && !StoredConfigurations.getBoolean("backgroundPlay") && !GlobalConfig.IS_FLOATING_SERVICE_ACTIVE) {
            Log.d(TAG, "playSelected: if 2");
            return;
        }

        isplaying = playing;

        if (!playing) {
            // While casting, local playback starts only for an ad; content plays on the remote
            // device.
            if (GlobalConfig.IS_CASTING) {
                if (!isAdPlayin) {
                    return;
                }
            }

            try {
                if (!isPlayerPlaying()) {
                    mPlay.setImageResource(R.drawable.pause_btn);
                }
            } catch (NullPointerException e) {

            }
            //playSelected false:
            if (getmStopPosition() == 0) {
                Log.d(TAG, "playSelected: getmStopPosition() == 0");

                try {
                    if (!isPlayerPlaying()) {
                        Log.d(TAG, "playSelected: !isPlayerPlaying()");
                    }
                    playerControl.start();
                } catch (NullPointerException e) {
                    Log.d(TAG, "playSelected: NullPointerException");
                }

            } else {
                Log.d("PAUSE_LIVE", "playerControl.start(); ");
                if (!fromPause) {
                    playerObject.seekTo(getmStopPosition());
                }

                try {
                    // A connected ConnectSDK device is told to play too, so local and remote stay
                    // in step.
                    if (ConnectSDKMediaBeamer.mMediaControl != null) ConnectSDKMediaBeamer.mMediaControl.play(null);
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                playerControl.start();


            }

            try {//just in case player is not initialized
                // Keeps the screen awake while playing; the catch covers a call made before init
                // set mPlayer.
                mPlayer.setKeepScreenOn(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            //playSelected true:
            Log.d("PAUSE_LIVE", "playSelected: !!!");
            try {
                mPlay.setImageResource(R.drawable.play_btn);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);

            try {
                if (ConnectSDKMediaBeamer.mMediaControl!=null)ConnectSDKMediaBeamer.mMediaControl.pause(null);
            }catch (NullPointerException e){
                e.printStackTrace();
            }

            Log.d("PAUSE_LIVE", "playSelected: playerControl.exoPlayer.setPlayWhenReady(false)");
            // The player is paused directly, because PlayerControl.pause only records PLAYER_STATE
            // and leaves playback running.
            playerControl.exoPlayer.setPlayWhenReady(false);
            // mStopPosition moves only forward here. For example, with a stored value of 120,000
            // and a current position of 90,000 it stays 120,000.
            if (playerControl.getCurrentPosition() > mStopPosition) {
                Log.d(TAG, "playSelected: mStopPosition = playerControl.getCurrentPosition() " + playerControl.getCurrentPosition());
                mStopPosition = playerControl.getCurrentPosition();
            }

            mPlayer.setKeepScreenOn(false);

        }
        // Leaves isplaying as the negation of the argument, true after a play request and false
        // after a pause.
        isplaying = !playing;
        Log.d("updateVideoTime", "playSelected: " + isPlayerPlaying());
    }

    //For opening/closing the hidden ui.
    //0-hide
    //1-visible
    public void fadeUISmooth(float fadeTo) {


        // Any fade restarts the seven-tick countdown that the timer uses to hide the controls
        // again.
        mUiWatchCounter = 0;

        if (fadeTo == 1) {
            //open ui
            if (isAdPlayin) {
                // Controls cannot be shown during an ad; the show request turns into a hide.
                fadeTo = 0;
            }
        } else {
            //close ui
            if (GlobalConfig.IS_CASTING) return;
        }


        // Returns without animating if neither the holder nor a layout is known yet, for example
        // before init.
        if (UImainHolder == null) {
            if (mPlayer == null) {
                return;
            } else {
                UImainHolder = (FrameLayout) mPlayer.findViewById(R.id.player_ui_main_holder);
            }
        }

        uiFade = (int) fadeTo;

        // The first few buttons start from the full-screen button's alpha, and the gradient starts
        // from the timeline's, so the group animates from one shared value even if their own
        // alphas differ.
        ObjectAnimator mMinimizeBtnAnim = ObjectAnimator.ofFloat(UImainHolder.findViewById(R.id.player_minimize_btn), View.ALPHA,
                UImainHolder.findViewById(R.id.player_full_screen_btn).getAlpha(), fadeTo);
        ObjectAnimator mMediaRouteButtonAnim = ObjectAnimator.ofFloat(UImainHolder.findViewById(R.id.media_route_button), View.ALPHA,
                UImainHolder.findViewById(R.id.player_full_screen_btn).getAlpha(), fadeTo);
        ObjectAnimator mConnectSDKButtonAnim = ObjectAnimator.ofFloat(UImainHolder.findViewById(R.id.connect_sdk_button), View.ALPHA,
                UImainHolder.findViewById(R.id.player_full_screen_btn).getAlpha(), fadeTo);
        ObjectAnimator mShareBtnAnim = ObjectAnimator.ofFloat(UImainHolder.findViewById(R.id.player_share_btn), View.ALPHA,
                UImainHolder.findViewById(R.id.player_full_screen_btn).getAlpha(), fadeTo);
        ObjectAnimator mFullScreenBtnAnim = ObjectAnimator.ofFloat(UImainHolder.findViewById(R.id.player_full_screen_btn), View.ALPHA,
                UImainHolder.findViewById(R.id.player_full_screen_btn).getAlpha(), fadeTo);
        ObjectAnimator mSeekBarAnim = ObjectAnimator.ofFloat(UImainHolder.findViewById(R.id.player_seekbar), View.ALPHA,
                UImainHolder.findViewById(R.id.player_seekbar).getAlpha(), fadeTo);
        ObjectAnimator mPlayBtnAnim = ObjectAnimator.ofFloat(UImainHolder.findViewById(R.id.player_play_btn), View.ALPHA,
                UImainHolder.findViewById(R.id.player_play_btn).getAlpha(), fadeTo);
        ObjectAnimator mCloseBtnAnim = ObjectAnimator.ofFloat(UImainHolder.findViewById(R.id.player_close_btn), View.ALPHA,
                UImainHolder.findViewById(R.id.player_close_btn).getAlpha(), fadeTo);
        ObjectAnimator mTimelineAnim = ObjectAnimator.ofFloat(UImainHolder.findViewById(R.id.player_timeline), View.ALPHA,
                UImainHolder.findViewById(R.id.player_timeline).getAlpha(), fadeTo);
        ObjectAnimator mGradAnim = ObjectAnimator.ofFloat(UImainHolder.findViewById(R.id.player_grad), View.ALPHA,
                UImainHolder.findViewById(R.id.player_timeline).getAlpha(), fadeTo);


        ObjectAnimator mRadioModeAnim = ObjectAnimator.ofFloat(UImainHolder.findViewById(R.id.player_radio_mode), View.ALPHA,
                UImainHolder.findViewById(R.id.player_radio_mode).getAlpha(), fadeTo);

        // All eleven fades run together over 250 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(mRadioModeAnim, mConnectSDKButtonAnim, mMinimizeBtnAnim, mMediaRouteButtonAnim, mShareBtnAnim, mFullScreenBtnAnim, mSeekBarAnim, mPlayBtnAnim, mCloseBtnAnim, mTimelineAnim, mGradAnim);
        animatorSet.setDuration(250);
        animatorSet.start();
    }

    /**
     * Only clears play-when-ready; the player object stays alive and can be resumed, and the timer
     * calls this when neither player screen is shown.
     */
    public void releasePlayer() {
        Log.d("Firebase", "releasePlayer: ");
        if (playerObject != null) {

            playerObject.setPlayWhenReady(false);
        }

    }

    /**
     * Seeks to the saved stop position before play(), so a resumed video continues from where
     * savePosition left it; without a control only play() runs.
     */
    public void resume() {
        if (playerControl != null) {
            Log.d("LIVEDVR", "resume: ");
            Log.d("LIVEDVR", "resume:: seekTo : " + playerControl.getDuration());
            playerObject.seekTo(getmStopPosition());
        }

        play();
    }


    /**
     * Plays a DFP ad through the ad controller and does nothing under other providers. The ad tag
     * is picked by screen: the VOD mid-roll link, or on the live tab the pre-roll link when
     * isResetAd is false and the mid-roll link when it is true. On the live tab only a timeTag of
     * 0 gets past the check below, and no ad starts while another is playing.
     */
    public void showMidRoll(int timeTag, boolean isResetAd) {
        if (!(GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER)) return;

        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
            // The [timestamp] placeholder is filled with the current time in milliseconds, so each
            // request carries a new value.
            GlobalConfig.CURRENT_VIDEO_AD_TAG = ConfigParser.mDfpVodMidrollLinkUrl.replace("[timestamp]", String.valueOf(System.currentTimeMillis()));
        } else if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {

            if (!isResetAd) {
                GlobalConfig.CURRENT_VIDEO_AD_TAG = ConfigParser.getmDfpLivePrerollLinkUrl().replace("[timestamp]", String.valueOf(System.currentTimeMillis()));
            } else {
                GlobalConfig.CURRENT_VIDEO_AD_TAG = ConfigParser.getmDfpLiveMidrollLinkUrl().replace("[timestamp]", String.valueOf(System.currentTimeMillis()));
            }
        }

        if (isAdPlayin) {
            Log.i("DFP", "AdPlaying still active - aborting ad");
            return;
        }

        if (timeTag > 0 && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())
            return;
        // Set before the controller starts, so timer ticks and state callbacks that arrive
        // meanwhile already see an ad in progress.
        isAdPlayin = true;

        // Marks the checkpoint that fired as shown and resets every other one to not shown. For
        // example, with checkpoints 600, 1500 and 2400 and a timeTag of 1500, only 1500 stays
        // marked, so a seek back before 600 arms 600 again.
        if (timeTag != 0) {
            for (CheckPoint checkpoint : getCheckpointTimes()) {
                if (checkpoint.getTimeTag() == timeTag) {
                    checkpoint.setHasShown(true);
                } else {
                    checkpoint.setHasShown(false);
                }
            }
        }

        try {
            mVideoPlayerController.setContentVideo(mUrl);

            if (mVideoPlayerController.getmVideoPlayerWithAdPlayback() != null) {
                // Hands the content position to the ad playback view so content resumes there once
                // the ad ends.
                mVideoPlayerController.getmVideoPlayerWithAdPlayback().savePosition((int) playerObject.getCurrentPosition());
            }

            mVideoPlayerController.play();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The watch counter starts over after each ad, so the next deferred mid-roll needs another
        // MIN_WATCH_TIME seconds.
        mActualWatchTimeCounter = 0;
        mAdCounterReachedAdtime = false;
    }

    /**
     * Plays the DFP ad after content ends, using the VOD mid-roll tag. Any earlier ads manager is
     * destroyed and the loader told content is complete before the controller starts again, and
     * IS_POSTROLL_PLAYING lets other code tell this ad from a mid-roll.
     */
    private void showPostRoll() {
        Log.d("Ixvino", "showPostRoll: ");
        GlobalConfig.CURRENT_VIDEO_AD_TAG = ConfigParser.mDfpVodMidrollLinkUrl.replace("[timestamp]", String.valueOf(System.currentTimeMillis()));
        isAdPlayin = true;

        if (mVideoPlayerController.getmAdsManager() != null) {
            Log.d("PostRoll", "showPostRoll: mVideoPlayerController.getmAdsManager() != null ");
            mVideoPlayerController.getmAdsManager().destroy();
            mVideoPlayerController.getmAdsLoader().contentComplete();
        }
        Log.d("PostRoll", "showPostRoll: 2");
        mVideoPlayerController.setContentVideo(mUrl);
        mVideoPlayerController.play();


        mActualWatchTimeCounter = 0;
        mUiWatchCounter = 0;
        mAdCounterReachedAdtime = false;
        GlobalConfig.IS_POSTROLL_PLAYING = true;


    }

    /**
     * Builds a media source for the URL and content type and prepares the player. With isCreate
     * true, and no Firebase notification flag, it only clears the checkpoints, hides the controls
     * and stops the player. A source is built only when isCreate is false and an active config
     * exists, or when the notification flag is set.
     */
    public void preparePlayerObject(final boolean playWhenReady, String mediaUrl, int contentType, boolean isCreate) {
        Log.i("ExoPlayer2Config", "Preparing new player: GlobalConfig.CONTENT_TYPE_MOFIFIER: " + GlobalConfig.CONTENT_TYPE_MOFIFIER + " firstRun: " + isCreate);
        // A new video gets its own mid-roll slots, built again from its duration.
        if (isCreate) {
            checkpointTimes.clear();
        }

        try {

            // A null mediaUrl throws here and, on the live tab, falls back to the global live
            // link. An empty one falls back to the stored URL. The source below plays the same.
            if (!mediaUrl.isEmpty()) {
                mUrl = mediaUrl;
            } else {
                mUrl = mediaUrl = StoredConfigurations.getString();
            }

        } catch (NullPointerException nullPointerException) {
            if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
                mUrl = mediaUrl = GlobalConfig.LIVE_LINK;
            }
        }
        // Stopping the player here moves it to STATE_IDLE, which is handled in
        // onPlayerStateChanged.
        if ((!isCreate && MainActivity.mInstance.getActiveExoPlayerConfig() != null) || MainActivity.isFirebaseNotification) {
            //only recreate exoPlayer if ExoPlayerConfig exits.

        } else {
            hideUI(true);
            if (playerObject != null) {
                Log.d("ExoPlayer", "stop preparePlayerObject: isFirebaseNotification: " + MainActivity.isFirebaseNotification);
                playerObject.stop();

            }
            return;
        }

        // This factory serves only the progressive branch; the HLS and DASH branches build their
        // own.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "Channel10AppAndroid"), bandwidthMeter);


        // Content type 3 is a progressive file, 2 is HLS and 4 is DASH. Any other value builds
        // nothing and leaves the previous videoSource in place.
        if (contentType == 3) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ExtractorMediaSource(Uri.parse(mediaUrl),
                    dataSourceFactory, extractorsFactory, mainHandler,
                    new ExtractorMediaSource.EventListener() {
                        @Override
                        public void onLoadError(IOException error) {

                        }
                    }

            );
            hideUI(true);
            // The progressive source is prepared directly instead of through preparePlayer, so
            // playSelected is not called and play-when-ready keeps its current value.
            playerObject.prepare(videoSource);
        } else if (contentType == 2) {
            Log.d(TAG, "preparePlayerObject: contentType == 2");

            if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded() && contentType == 2) {
                try {
                    // split takes a regular expression, so "/?" allows an optional slash before
                    // "ctoken=". For "a/b.m3u8?ctoken=xyz" the base is "a/b.m3u8?", and the
                    // current token from the token manager is appended to it.
                    String baseUrl = mediaUrl.split("/?ctoken=")[0];
                    try {
                        mediaUrl = baseUrl + HLSTokenManager.mInstance.getmCurrentToken();
                        try {
                            // The tokenized URL is stored so a later call with an empty URL reuses
                            // it through the fallback above.
                            StoredConfigurations.saveString(mediaUrl);
                        } catch (NullPointerException nullPointerException) {

                        }
                    } catch (NullPointerException nullPointerException) {
                        // Without a token manager the stream is played from the base URL alone.
                        mediaUrl = baseUrl;
                    }
                } catch (NullPointerException nullPointerException) {

                }
            }
            videoSource = new HlsMediaSource(Uri.parse(mediaUrl), new DefaultDataSourceFactory(mContext, "Channel10AppAndroid", bandwidthMeter),
                    mainHandler, new MediaSourceEventListener() {
                @Override
                public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

                }

                @Override
                public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

                    // On a live DVR stream in video mode the loader is left for STATE_READY to
                    // hide; in every other case it goes once a load completes.
                    if (!mIsLive || !GlobalConfig.IS_LIVE_DVR || !isVideoMode()) {
                        hidePlayerLoader("onLoadCompleted");
                    }

                    if (playWhenReady && !isPlayerPlaying()) {


                        if (!((MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) && PLAYER_STATE == PLAYER_STATE_ACTIVE) &&
                                !((MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) && PLAYER_STATE == PLAYER_STATE_ACTIVE)) {
                            if (isPlayerPlaying()) {
                                MainActivity.mInstance.getSupportFragmentManager().popBackStackImmediate();
                            }
                        }
                    }

                }

                @Override
                public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

                }

                @Override
                public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                    // Load errors are only logged to Crashlytics here; player-level failures are
                    // handled in onPlayerError.
                    Crashlytics.log("Video load error: ");
                }

                @Override
                public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

                }

                @Override
                public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

                }

                @Override
                public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

                }

                @Override
                public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

                }

                @Override
                public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

                }
            });

            if (contentType != 2) {
                if (contentType == 3) {
                    hideUI(true);
                }
            }
            Log.d(TAG, "preparePlayerObject: content typy == 2");
            // Prepares the HLS source and starts playback.
            preparePlayer();
        } else if (contentType == 4) {
            if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded() && contentType == 2) {
                try {
                    String baseUrl = mediaUrl.split("/?ctoken=")[0];
                    try {
                        mediaUrl = baseUrl + HLSTokenManager.mInstance.getmCurrentToken();
                    } catch (NullPointerException nullPointerException) {
                        mediaUrl = baseUrl;
                    }
                } catch (NullPointerException nullPointerException) {

                }
            }

            // The DASH manifest is fetched with a plain "Android" user agent, and chunks through a
            // factory that feeds the bandwidth meter. Failed loads are retried up to 3 times, and
            // live playback is held 30,000 ms behind the live edge.
            videoSource = new DashMediaSource(Uri.parse(mediaUrl), new DefaultDataSourceFactory(MainActivity.mInstance, "Android"), new DashManifestParser(),
                    new DefaultDashChunkSource.Factory(new DefaultDataSourceFactory(MainActivity.mInstance, "Android", bandwidthMeter)),
                    3,
                    30000,
                    mainHandler,
                    new MediaSourceEventListener() {
                        @Override
                        public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                            Log.v(getClass().getSimpleName(), "Load Started");
                        }

                        @Override
                        public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                            Log.v(getClass().getSimpleName(), "Load Complete");

                            if (!mIsLive || !GlobalConfig.IS_LIVE_DVR || !isVideoMode()) {
                                hidePlayerLoader("onLoadCompleted");
                            }

                            if (playWhenReady && !isPlayerPlaying()) {


                                // When a requested start completes with no ad playing and a player
                                // screen active and not paused by the user, the cast blur is
                                // removed.
                                if ((!isAdPlayin && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded() && PLAYER_STATE == PLAYER_STATE_ACTIVE) ||
                                        (!isAdPlayin && (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded() && PLAYER_STATE == PLAYER_STATE_ACTIVE))) {
                                    Log.i("ExoPlayer2Config", "Succeded loading video: Play Started");
                                    togglePlayerBlur(false);
                                } else {
                                    if (isPlayerPlaying()) {
                                        MainActivity.mInstance.getSupportFragmentManager().popBackStackImmediate();
                                        Log.i("ExoPlayer2Config", "Succeded loading video: Already playing");
                                    }
                                }

                            }
                        }

                        @Override
                        public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                            Log.i(getClass().getSimpleName(), "onLoadCanceled");
                        }

                        @Override
                        public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                            Log.i(getClass().getSimpleName(), "onLoadError");
                            Crashlytics.log("Video load error: ");
                        }

                        @Override
                        public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

                        }

                        @Override
                        public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

                        }

                        @Override
                        public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

                        }

                        @Override
                        public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
                            Log.d(TAG, "onUpstreamDiscarded: ");
                        }

                        @Override
                        public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
                            Log.d(TAG, "onDownstreamFormatChanged: ");
                        }
                    });
            Log.d(TAG, "preparePlayerObject: content type: " + contentType);
            // Prepares the DASH source and starts playback.
            preparePlayer();

        }
    }


    /**
     * The route button shows only when hide is false, the cast framework reports devices, and
     * DetermineConnectionMethod returns 2; in every other case it is hidden.
     */
    public void showCastButtonIfDevicesAvailable(boolean hide) {
        if (!hide) {
            if (MainActivity.mInstance.castContext.getCastState() != CastState.NO_DEVICES_AVAILABLE && MainActivity.mInstance.DetermineConnectionMethod() == 2) {
                if (mMediaRouteBtn != null) {
                    mMediaRouteBtn.setVisibility(View.VISIBLE);
                }
            } else {
                if (mMediaRouteBtn != null) {
                    mMediaRouteBtn.setVisibility(View.GONE);
                }
            }
        } else {
            if (mMediaRouteBtn != null) {
                mMediaRouteBtn.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Prepares the current source from its start and asks playSelected to play. Without a player
     * it minimizes the player and shows an error toast. While casting it only applies the cast
     * blur, or leaves the view alone during an ad. The loader flag is raised first, so the
     * activity can show it for every preparation.
     */
    public void preparePlayer() {
        Log.i("ExoPlayer2Config", "Preparing Player!!!");
        MainActivity.SHOULD_SHOW_LOADER = true;
        if (!GlobalConfig.IS_CASTING) {

            if (playerObject != null) {
                // No source yet while ad provider 1 runs its pre-roll: nothing to re-prepare.
                if (MainActivity.mInstance.getActiveExoPlayerConfig() != null && videoSource != null) {
                    // Both reset flags drop the old position and state, so a stored position comes
                    // back only through playSelected(false, false), which seeks to a non-zero
                    // mStopPosition because fromPause is false.
                    playerObject.prepare(videoSource, true, true);
                    Log.d(TAG, "preparePlayer: videoSource " + videoSource);
                }


                // A resized, minimized player keeps its controls hidden; a full player has them
                // shown once the position passes one second.
                if (GlobalConfig.IS_PLAYER_RESIZED) {
                    hideUI(true);
                } else {
                    hideUI(false);
                }


                playSelected(false, false);

            } else {
                MainActivity.mInstance.minimizeclicked(null);
                Toast.makeText(MainActivity.mInstance, "אירעה שגיאה בטעינת הסרטון, אנא נסו מאוחר יותר", Toast.LENGTH_SHORT).show();

            }
        } else {
            if (isAdPlayin) {
                //only switching player view, not its UI state.
            } else {
                togglePlayerBlur(true);
            }
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        //playbackStateChanged triggers several times at start so most of startup operations are done here;

        switch (playbackState) {

            // Buffering shows the loader, which also blocks touches on the window until
            // hidePlayerLoader clears the flag.
            case Player.STATE_BUFFERING:
                Log.i("LIVEDVR", "BUFFERING!");

                showPlayerLoader();

                if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER) {
                    if(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
                        if (!isAdPlayin) {
                            Log.d(TAG, "mSavedVideoPosition - " + getmStopPosition());
                        }
                    }
                }

                break;
            // STATE_IDLE follows stop() and errors. Unless casting or an ad is playing, the last
            // videoSource is prepared again and played.
            case Player.STATE_IDLE: {
                hidePlayerLoader("Player.STATE_IDLE");
                Log.i("LIVEDVR", "Player.STATE_IDLE: ");
                if (!GlobalConfig.IS_CASTING && !isAdPlayin) {
                    Log.d(TAG, "onPlayerStateChanged: ");
                    preparePlayer();
                }
                break;
            }
            case Player.STATE_READY: {

                Log.i("LIVEDVR", "STATE_READY!");

                // During an ad the skip board is only made invisible and keeps its layout space;
                // for content it is removed from layout.
                if (isAdPlayin) {
                    UImainHolder.findViewById(R.id.player_skip_board).setVisibility(View.INVISIBLE);
                } else {
                    UImainHolder.findViewById(R.id.player_skip_board).setVisibility(View.GONE);
                }


                Log.d("LIVEDVR", "STATE_READY: getDuration(): " + playerControl.getDuration());
                //Check if it is dvr video
                GlobalConfig.IS_LIVE_DVR = playerControl.getDuration() >= 300000 && mIsLive;


                if (mIsLive) {
                    if (GlobalConfig.IS_LIVE_DVR && isVideoMode()) {
                        mTimeLine.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        mTimeLine.setVisibility(View.INVISIBLE);
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mTimeLine.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                if (mIsLive && GlobalConfig.IS_LIVE_DVR && isVideoMode()) {
                    // The DVR anchor values are taken only while the stored position still fits
                    // inside the reported duration.
                    if (curDvrVideoPosition <= playerControl.getDuration()) {
                        curDvrVideoDuration = playerControl.getDuration();
                        curDvrVideoPosition = playerControl.getCurrentPosition();
                    }
                } else {
                    Log.d("LIVEDVR", "audio duration: " + playerControl.getDuration());
                }


                // Each READY restarts the tick timer and resets the seek-bar maximum for the
                // current duration.
                startTimer();

                hidePlayerLoader("Player.STATE_READY");

                if (mTimeLine != null) {
                    // A full-size player on the live tab hides the action bar.
                    if (!GlobalConfig.IS_PLAYER_RESIZED) {
                        // set fullscreen

                        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
                            MainActivity.mInstance.hideActionBar(true);
                        }


                    }
                }
                break;
            }
            case Player.STATE_ENDED: {
                Log.i("LIVEDVR", "STATE_ENDED!");
                hidePlayerLoader("Player.STATE_ENDED");
                // Tells the ad SDK the content stopped unless its stored state is already 3.
                if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER) {
                    if (GlobalConfig.ARTI_CURRENT_VIDEO_STATE != 3) {
                        IxvinoAdProvider.getInstance().updateVideoState(AMContentState.VIDEO_STATE_STOP);
                    }
                }

                //on VOD video complete
                mStopPosition = 0;
                mActualWatchTimeCounter = 0;

                // An ads manager left from the finished video is destroyed and the loader told
                // content is complete, so post-roll logic sees a finished video.
                if (mVideoPlayerController.getmAdsManager() != null) {
                    mVideoPlayerController.getmAdsManager().destroy();
                    mVideoPlayerController.getmAdsLoader().contentComplete();
                }

                // An ENDED event with no ad playing means the content finished. Under DFP a
                // post-roll follows. Otherwise, on the VOD screen, the next video opens when
                // autoplay is stored, or the player pauses.
                if (!isAdPlayin) {

                    Log.d("ExoPlayer", "onPlayerStateChanged: !isAdPlayin");
                    mVideoPlayerController.resetLastPosition();


                    if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER) {
                        showPostRoll();
                    } else {
                        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
                            if (StoredConfigurations.getBoolean("nextVideoAutoplay")) {
                                Log.d("NextVodVideo", "ExoPlayer: ");

                                MainActivity.mInstance.openNextVodVideo();
                            } else {
                                playSelected(true, false);
                            }
                        }
                    }


                } else {
                    // When an ad ends and the current tag contains "preroll" on the VOD screen, a
                    // VOD play event is sent. Any failure building the label, including a
                    // STATE_PLAYER_CURRENT outside 0..1 or a missing view, sends the fallback
                    // label instead.
                    if (GlobalConfig.CURRENT_VIDEO_AD_TAG.toLowerCase().contains("preroll")) {
                        String[] playerStates = {"Native", "HTML"};

                        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
                            try {
                                MainActivity.sendAnalActionEvent(MainActivity.ANAL_VOD_VIDEO_DESCRIPTION, "Play VOD Item", "Videotype=" + playerStates[GlobalConfig.STATE_PLAYER_CURRENT] + " Season ID=" + GlobalConfig.SEASON_ID +
                                        " Show Name= " + ((TextView) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").getView().findViewById(R.id.vod_title_text)).getText().toString() +
                                        " Video ID=" + VodRelatedContentFragment.VideoID, -1);
                            } catch (Exception e) {
                                MainActivity.sendAnalActionEvent(MainActivity.ANAL_VOD_VIDEO_DESCRIPTION, "Play VOD Item:", "info unavailable", -1);
                            }
                        }
                    }
                }

                boolean isAlreadyFullScreen = GlobalConfig.IS_PLAYER_RESIZED;
                // Completion is reported to every registered callback whether content or an ad
                // ended.
                for (VideoPlayer.PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onCompleted();
                }
                mActualWatchTimeCounter = 0;
                mUiWatchCounter = 0;
                mAdCounterReachedAdtime = false;
                // A second one-second timer is created on the first ENDED and then reused; it
                // serves the deferred mid-roll and shows the controls right after a counter reset.
                if (realPlaybackTimer == null) {
                    realPlaybackTimer = new Timer();
                    realPlaybackTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {

                            // The timer thread hands off to the UI thread, because fadeUISmooth
                            // animates views and showMidRoll starts ad playback.
                            MainActivity.mInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    // A watch counter of 0 means it was just reset by an ad or an
                                    // end, so the controls are faded in unless the player is
                                    // minimized.
                                    if (mActualWatchTimeCounter == 0 && !isAdPlayin && !GlobalConfig.IS_PLAYER_RESIZED) {
                                        fadeUISmooth(1);
                                    }

                                    // The deferred ad fires only on the tick where the watch
                                    // counter equals MIN_WATCH_TIME. For example, with a
                                    // MIN_WATCH_TIME of 60 and checkpoint 600 reached after 40
                                    // watched seconds, the flag is set and the ad plays when the
                                    // counter reaches 60.
                                    if (mActualWatchTimeCounter == MIN_WATCH_TIME && mAdCounterReachedAdtime && !isAdPlayin) {
                                        savePosition();
                                        showMidRoll(getCurrentPosition() / 1000, false);
                                    }


                                }
                            });


                        }
                    }, 0, 1000);


                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Replaces the tick timer with a new one, because a cancelled Timer cannot be scheduled again.
     * It then sets the seek-bar range and schedules a one-second task that drives the counters,
     * clock, progress, token refresh, mid-rolls and control fading.
     */
    private void startTimer() {

        if (mTimer == null) {
            mTimer = new Timer();
        } else {
            mTimer.cancel();
            mTimer = new Timer();
        }

        if (!isAdPlayin && !GlobalConfig.IS_LIVE_DVR) {

            // For VOD the bar stops one second short of the end. For example, a duration of
            // 600,000 gives a maximum of 599,000.
            mProgressBar.setMax(playerControl.getDuration() - 1000);
            Log.d("LIVEDVR", "startTimer setMax (IS_LIVE_DVR = false): " + (playerControl.getDuration() - 1000));
        } else if (!isAdPlayin && GlobalConfig.IS_LIVE_DVR && isVideoMode()) {

            // On a DVR stream in video mode the bar ends 30 seconds before the live edge, for
            // example 3,570,000 for a 3,600,000 window. During an ad, or in audio mode on DVR, the
            // old maximum stays.
            mProgressBar.setMax(playerControl.getDuration() - 30000);
            Log.d("LIVEDVR", "startTimer setMax (IS_LIVE_DVR = false): " + (playerControl.getDuration() - 30000));
        }


        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // Counts every tick, paused or playing, on the timer's own thread.
                mActualWatchTimeCounter++;

                // The ad SDK gets the content time only while content plays and no ad of its own
                // is running.
                if (playerControl != null && !IxvinoAdProvider.artiAdPlaying && isPlayerPlaying()) {
                    IxvinoAdProvider.getInstance().updateVideoTime(playerControl.getCurrentPosition());
                }
                // On live streams an analytics time update goes out every tenth tick, with the
                // watched time formatted by encodingtTime. For example, tick 30 sends "00:30".
                if (mActualWatchTimeCounter % 10 == 0 && !isAdPlayin && emitManager != null) {

                    try {
                        if (mIsLive) {
                            emitManager.emitTimeUpdateEvent(new JSONObject()
                                    .put("Platform", "Android")
                                    .put("Bundle", MainActivity.mInstance.getPackageName())
                                    .put("Duration", encodingtTime(mActualWatchTimeCounter * 1000))
                                    .put("customerid", ConfigParser.getmUserID()));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                mTokenCounter++;

                // From the third tick on, the controls may be shown; hideUI(false) itself shows
                // them only between one second in and the end.
                if (!isAdPlayin && mActualWatchTimeCounter > 2) {
                    hideUI(false);
                }

                // On the VOD screen a fresh stream token is requested after more than 1000 ticks,
                // and the counter starts over.
                if (mTokenCounter > 1000 && (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded())) {
                    HLSTokenManager.mInstance.getNewToken();
                    mTokenCounter = 0;
                }


                //release the player
                if (!(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) && !(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())) {
                    try {
                        MainActivity.mInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                releasePlayer();
                            }
                        });


                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The UI work runs only while play-when-ready is true, posted to the timeline view
                // so it runs on the UI thread.
                if (playerControl != null && playerControl.isPlaying()) {
                    mTimeLine.post(new Runnable() {

                        @Override
                        public void run() {
                            sec = getCurrentPosition() / 1000;

                            mUiWatchCounter++;
                            // Saves the position on every playing second, so pauses and ads resume
                            // from at most a second back.
                            retriveStreamData();

                            if (!GlobalConfig.IS_LIVE_DVR || MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") == null || !MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded() || !isVideoMode()) {
                                // Shows the time left. For example, a duration of 600,000 and a
                                // position of 59,999 give 540,000 ms, shown as "09:00".
                                mTimeLine.setText(encodingtTime(playerControl.getDuration() - (playerControl.getCurrentPosition() + 1)));
                            } else {
                                Log.v("LIVEDVR", "playerObject.getPlaybackState(): " + playerObject.getPlaybackState());
                                Calendar calendarInstance = Calendar.getInstance();
                                long curMillis = calendarInstance.getTimeInMillis();
                                // The DVR clock is now minus the fixed offset from the live edge,
                                // so it advances with wall time. For example, a window of
                                // 3,600,000 and an anchored position of 3,000,000 show the clock
                                // ten minutes behind now.
                                long curVideoPos = (curMillis - (curDvrVideoDuration - curDvrVideoPosition));
                                calendarInstance.setTimeInMillis(curVideoPos);
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
                                mTimeLine.setText(sdf.format(calendarInstance.getTime()));
                            }


                            // The thumb is left alone while the user drags it or in the last
                            // second of the video.
                            if (!isDraggingSeekBar &&
                                    (playerControl.getCurrentPosition()) < (playerControl.getDuration() - (1000))) {

                                int pos = playerControl.getCurrentPosition();

                                // The animated overload of setProgress exists only from API 24;
                                // older devices jump straight to the value.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    if (isPlayerPlaying() && !isAdPlayin) {
                                        mProgressBar.setProgress(pos, true);
                                    }
                                } else {
                                    if (isPlayerPlaying() && !isAdPlayin) {
                                        mProgressBar.setProgress(pos);
                                    }
                                }

                            }
                            // shouldShowAd marks a checkpoint shown whenever it returns true, so
                            // where it stands in each condition decides whether a checkpoint is
                            // used up. The first branch covers the first ad second. The second
                            // covers any later checkpoint, as long as the ad view is not already
                            // showing an ad.
                            if (sec == FIRST_AD_TIME && !isAdPlayin && shouldShowAd(sec)) {
                                //fire ad- First trigger
                                savePosition();
                                showMidRoll(sec, false);
                            } else if(shouldShowAd(sec) && !mVideoPlayerController.getmVideoPlayerWithAdPlayback().getIsAdDisplayed() && !isAdPlayin){
                                savePosition();
                                showMidRoll(sec, false);
                            }

                            // Every seventh playing tick fades the controls out on a full-size
                            // player, or on a full-screen player whose controls are currently
                            // shown.
                            if ((mUiWatchCounter % 7 == 0 && !isAdPlayin && !GlobalConfig.IS_PLAYER_RESIZED) || (mUiWatchCounter % 7 == 0 && !isAdPlayin && GlobalConfig.IS_FULLSCREEN && uiFade == 1)) {
                                fadeUISmooth(0);
                            }

                        }
                    });
                }

            }
        }, 0, 1000);

    }


    /**
     * Errors are handled in three ways. A stream that fell behind the live window is prepared
     * again, which starts at the default live position. Any HTTP status error outside an ad closes
     * the player and, on the VOD screen, removes that fragment. Any other error stops the player
     * after three seconds if it still is not playing.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        hidePlayerLoader("onPlayerError");
        if (isBehindLiveWindow(error)) {
            // Re-initialize player at the live edge.
            Crashlytics.log("Video load error: isBehindLiveWindow");
            Log.d(TAG, "onPlayerError: ");
            preparePlayer();

        } else if (isInvalidResponseCode(error)) {
            // The current token is logged with the failure for Crashlytics.
            Crashlytics.log(1, "403 Forbidden responce", "Token: " + HLSTokenManager.mInstance.getmCurrentToken());
            if (isAdPlayin) {
                Log.d("Ixvino", "onPlayerError: isAdPlayin == true");
            } else {
                MainActivity.mInstance.minimizeclicked(null);
                if (playerObject != null) {
                    Log.d("Firebase", "stop onPlayerError: ");
                    playerObject.stop();
                }
                Log.d("Ixvino", "onPlayerError: isInvalidResponseCode(error): " + error.getMessage());
                Toast.makeText(MainActivity.mInstance, "אירעה שגיאה בטעינת הסרטון, אנא נסו מאוחר יותר", Toast.LENGTH_SHORT).show();
                //remove VOD fragment
                if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
                    MainActivity.mInstance.getSupportFragmentManager().beginTransaction().remove(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).commitAllowingStateLoss();
                }
            }

        } else {
            // Runs on this Handler three seconds later, so a player that recovered by then keeps
            // going.
            postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (!isPlayerPlaying()) {
                        if (playerObject != null) {
                            Log.d("Firebase", "stop: postDelayed");
                            playerObject.stop();
                        }

                        Log.d("Ixvino", "onPlayerError: ");
                    }
                }
            }, 3000);
        }
    }

    /**
     * Walks the source exception's cause chain, so a BehindLiveWindowException wrapped at any
     * depth still counts; non-source errors are never a match.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Same cause-chain walk as isBehindLiveWindow, matching an HTTP response-code failure at any
     * depth.
     */
    private static boolean isInvalidResponseCode(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }


    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onVisibilityChange(int i) {
    }

    /**
     * Stores the player position as the resume point, in this object, in the ad playback view and
     * in the global last position. Nothing is stored during an ad, when PlayerControl reports 0
     * anyway.
     */
    public void savePosition() {
        //save current exoPlayer position.
        if (!isAdPlayin) {
            if (playerControl != null) {
                mStopPosition = playerControl.getCurrentPosition();
                getmVideoPlayerController().getmVideoPlayerWithAdPlayback().mSavedVideoPosition = mStopPosition;
                GlobalConfig.LAST_PLAYER_POSITION = getmStopPosition();
            }

        }
        Log.v("ExoPlayer", "savePosition: mStopPosition : " + mStopPosition);
    }

    /**
     * Like savePosition() but with a given value, and without updating the ad playback view.
     */
    public void savePosition(int position) {
        //save the given position.
        if (!isAdPlayin) {
            if (playerControl != null) {
                mStopPosition = position;
                GlobalConfig.LAST_PLAYER_POSITION = getmStopPosition();
            }

        }
        Log.v("ExoPlayer", "savePosition(int position): mStopPosition : " + mStopPosition);
    }

    private boolean isVideoMode() {
        // Returns true when audio mode is off, so every isVideoMode() check in this class means
        // video playback; for example, the DVR clock and seek bar are shown only outside audio
        // mode.
        return !mIsAudioMode;
    }

    /**
     * Returns mStopPosition in both branches; isAdPlayin only changes which log line is written.
     */
    public int getmStopPosition() {
        if (isAdPlayin) {
            Log.v("ExoPlayer", "RestorePositionFlow, get stop returns 0 because ad is playing  " + mStopPosition);
            return mStopPosition;

        } else {
            Log.v("ExoPlayer", "RestorePositionFlow, get Stop Position returns  " + mStopPosition);
            return mStopPosition;

        }
    }

    @Override
    public void play() {
        // Acts only when not already set to play; playing here means play-when-ready, so a
        // buffering player already counts.
        if (!isPlayerPlaying()) {
            playerObject.setPlayWhenReady(true);
        }

    }

    /**
     * Reports play-when-ready, not whether frames are rendering. With no control yet, it cancels
     * notification 3 and returns false.
     */
    public boolean isPlayerPlaying() {
        try {
            return playerControl.isPlaying();
        } catch (NullPointerException en) {
            NotificationManager notificationManager = (NotificationManager) MainActivity.mInstance.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(3);
        }


        return false;
    }

    @Override
    public void pause() {
        if (playerObject != null) {
            Log.d("Ixvino", "exoPlayer2Config.pause()");
            // PlayerControl.pause only records PLAYER_STATE_PAUSED and leaves the player running;
            // the callbacks below are told of the pause either way.
            playerControl.pause();

        }
        for (VideoPlayer.PlayerCallback callback : mVideoPlayerCallbacks) {
            Log.d("Ixvino", "exoPlayer2Config.pause() + callback.onPause()");
            callback.onPause();
        }
    }

    @Override
    public int getCurrentPosition() {
        if (playerControl != null) {
            return playerControl.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void stopPlayback() {
        Log.d("Firebase", "ExoPlayer stopPlayback: ");
        try {
            // Only clears play-when-ready; the catch covers a call made before any player exists.
            playerObject.setPlayWhenReady(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVideoPath(String url) {
        // Only records the URL that the ad controller uses as content video; nothing is prepared.
        mUrl = url;
    }

    @Override
    public void addPlayerCallback(VideoPlayer.PlayerCallback callback) {
        mVideoPlayerCallbacks.add(callback);
    }

    @Override
    public void removePlayerCallback(VideoPlayer.PlayerCallback callback) {
        mVideoPlayerCallbacks.remove(callback);
    }

    public void stopAd() {
        try {
            mVideoPlayerController.pause();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void seekTo(int timeMillis) {

        if (playerObject != null) {
            Log.d("LIVEDVR", "seekTo(int i), seekTo: " + timeMillis);
            // On a DVR stream in video mode a seek to 0 becomes 1 ms; PlayerControl.seekTo applies
            // the same rule again.
            if (timeMillis == 0 && mIsLive && GlobalConfig.IS_LIVE_DVR && isVideoMode()) {
                timeMillis = 1;
            }
            playerControl.seekTo(timeMillis);
        }
    }

    @Override
    public int getDuration() {
        if (playerControl == null) {
            return 0;
        }
        return playerControl.getDuration();
    }

    /**
     * Picks large or small icons for full-screen or normal mode. The play button shows pause while
     * playing, before any control exists, or in the first second. For example, a paused player at
     * 500 ms still shows pause, while one paused at 5,000 ms shows play.
     */
    public void setFullScreenUI(boolean isFullScreen) {

        final float scale = mContext.getResources().getDisplayMetrics().density;
        Log.d("Fullscreen", "setFullScreenUI: " + isFullScreen);

        if (isFullScreen) {


            if (playerControl == null || isPlayerPlaying()) {

                try {
                    mPlay.setImageResource(R.drawable.pause_btn_big);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                if (playerControl.getCurrentPosition() < 1000) {

                    mPlay.setImageResource(R.drawable.pause_btn_big);

                } else {

                    try {
                        mPlay.setImageResource(R.drawable.play_btn_big);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }

            try {
                mFullScreen.setImageResource(R.drawable.fullscreen_btn_big);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (playerControl != null && !playerControl.isPlaying()) {
                try {
                    mPlay.setImageResource(R.drawable.play_btn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                try {
                    mPlay.setImageResource(R.drawable.pause_btn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                mFullScreen.setImageResource(R.drawable.full_screen_btn);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void hideUI(boolean isHide) {

        // The hide is posted to the main handler, so it takes effect after the current message,
        // even when called from the timer thread.
        if (isHide) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    UImainHolder.setVisibility(View.INVISIBLE);
                }
            });

        } else {

            // Showing is skipped during an ad and before the holder is known. Inside the post, the
            // controls appear only when the position is past one second and before the duration.
            if (!isAdPlayin && UImainHolder != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (playerControl != null) {
                                if ((playerControl.getCurrentPosition() > 1000) && (playerControl.getCurrentPosition() < playerControl.getDuration())) {
                                    UImainHolder.setVisibility(View.VISIBLE);
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });

            }
        }
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up; zero or negative input gives an
     * empty string. For example, 3,725,000 gives "01:02:05", 65,000 gives "01:05", and 500 gives
     * "00:00".
     */
    public String encodingtTime(int millisecond) {
        int seconds = (millisecond / 1000);
        Log.v("LIVEDVR", "encodingtTime FUNCTION: " + seconds);

        if (millisecond <= 0)
            return "";

        int sec = seconds;

        int hour = (sec / (3600));
        int minute = ((sec % (3600)) / 60);
        int second = ((sec % (3600)) % 60);

        if (hour != 0) {
            Log.v("LIVEDVR", "encodingtTime 1: h:" + hour + "|m:" + minute + "|s:" + second);
            return ((hour < 10) ? ("0" + hour) : (hour)) + ":" + ((minute < 10) ? ("0" + minute) : (minute)) + ":" + ((second < 10) ? ("0" + second) : (second));
        } else {
            Log.v("LIVEDVR", "encodingtTime 2: h:" + hour + "|m:" + minute + "|s:" + second);
            return ((minute < 10) ? ("0" + minute) : (minute)) + ":" + ((second < 10) ? ("0" + second) : (second));
        }
    }

    /*MID-ROLL CHECKPOINTS*/
    private int getNumberOfCheckPoints() {//duration is in ms
        // The number of mid-roll slots is the whole number of NEXT_AD_TIME periods in the
        // duration. For example, 3,600,000 ms and 900 s give 4. A NEXT_AD_TIME of 0 would make the
        // division throw ArithmeticException.
        return ((playerControl.getDuration()) / 1000) / NEXT_AD_TIME;
    }

    private ArrayList<CheckPoint> getCheckpointTimes() {

        // Built on first use for each video and then kept. The count depends on the duration at
        // that moment, so a call made while the duration is still short gives an empty list, which
        // is rebuilt on the next call.
        if (checkpointTimes.isEmpty()) {
            for (int i = 0; i < getNumberOfCheckPoints(); i++) {
                // Slots start at FIRST_AD_TIME and are NEXT_AD_TIME apart. For example, 600 and
                // 900 with 4 slots give 600, 1500, 2400 and 3300 seconds.
                checkpointTimes.add(new CheckPoint((FIRST_AD_TIME + (i * NEXT_AD_TIME))));
            }
        }

        return checkpointTimes;
    }

    /**
     * Returns true for an unshown checkpoint at exactly this second once MIN_WATCH_TIME seconds
     * were watched, and marks it shown. With less watch time it only sets the deferred flag and
     * returns false.
     */
    private boolean shouldShowAd(int sec) {
        for (CheckPoint checkpoint : getCheckpointTimes()) {
            if (checkpoint.getTimeTag() == sec && checkpoint.isNotShown() && mActualWatchTimeCounter >= MIN_WATCH_TIME) {
                checkpoint.setHasShown(true);
                return true;
            } else if (checkpoint.getTimeTag() == sec && checkpoint.isNotShown() && mActualWatchTimeCounter < MIN_WATCH_TIME) {
                mAdCounterReachedAdtime = true;
            }
        }

        return false;
    }

    /**
     * Passing true makes playSelected pause and save the stop position.
     */
    public void forceStop() {
        Log.d("Firebase", "forceStop: ");
        playSelected(true,false);
    }

    /**
     * Finds the latest checkpoint strictly before the given second and reports whether its ad is
     * still unshown. For example, with 600, 1500 and 2400 and a seek to 2000 seconds, it checks
     * 1500. With no checkpoint before the second, maxVal stays 0, so the result is true only if a
     * checkpoint at 0 is unshown.
     */
    private boolean didPassMidrollCheckpoint(int seconds) {
        ArrayList<Integer> allLessers = new ArrayList<>();
        boolean didPass = false;
        for (int i = 0; i < getCheckpointTimes().size(); i++) {

            if (seconds > getCheckpointTimes().get(i).getTimeTag()) {
                allLessers.add(getCheckpointTimes().get(i).getTimeTag());
            }
        }

        int maxVal = 0;
        for (int i = 0; i < allLessers.size(); i++) {
            if (maxVal < allLessers.get(i)) {
                maxVal = allLessers.get(i);
            }
        }

        for (CheckPoint checkpoint : getCheckpointTimes()) {

            if (checkpoint.getTimeTag() == maxVal && checkpoint.isNotShown()) {
                didPass = true;
            }

        }
        return didPass;
    }

    /**
     * Logs every checkpoint time at error level, called after each seek-bar drag.
     */
    private void printCheckpointTimes() {
        for (int i = 0; i < getCheckpointTimes().size(); i++) {
            Log.e("ExoPlayer2Config", "CheckpointTimes- " + getCheckpointTimes().get(i).getTimeTag());
        }
    }

    /**
     * One mid-roll slot: its second within the video and whether its ad was shown.
     */
    private class CheckPoint {
        boolean hasShown = false;
        int timeTag = 0;

        public CheckPoint(int timetag) {
            this.timeTag = timetag;
        }

        public boolean isNotShown() {
            return !hasShown;
        }

        public void setHasShown(boolean hasShown) {
            this.hasShown = hasShown;
        }

        public int getTimeTag() {
            return timeTag;
        }
    }

    /**
     * Returns the largest checkpoint below sec, or the first checkpoint if none is larger than it.
     * For example, with 600, 1500 and 2400 and sec 2000 it gives 1500. It calls get(0), so the
     * list must not be empty; the seek path calls it only after didPassMidrollCheckpoint returned
     * true.
     */
    private int getClosestCheckPointTime(int sec) {
        int ret = getCheckpointTimes().get(0).getTimeTag();

        for (int i = 0; i < getCheckpointTimes().size(); i++) {
            if (ret < getCheckpointTimes().get(i).getTimeTag() && sec > getCheckpointTimes().get(i).getTimeTag()) {
                ret = getCheckpointTimes().get(i).getTimeTag();
            }
        }

        return ret;
    }


    /**
     * The ConnectSDK button is tinted grey while a session is active and white otherwise; the
     * catch covers a call made before init bound the button.
     */
    public void activateCastSdkBtn(boolean isActive) {

        try {
            if (isActive) {
                mConnectSDKButton.setColorFilter(ContextCompat.getColor(mContext, R.color.backGroundGrey));
            } else {
                mConnectSDKButton.setColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEmitManager(CT_Native_Web_Analytics_Plugin.EmitManager emitManager) {
        this.emitManager = emitManager;
    }

    /**
     * Starts the ad SDK with the site key, the live flag, pre-roll enabled, and for VOD the video
     * id and the URL-encoded media URL. If building the parameters or the start call throws, the
     * stored position is handed to the ad playback view and content resumes directly without the
     * SDK.
     */
    public void initIxviNo(View exoplayerView, String mediaUrl) {
        JSONObject mJsonParamsArti = new JSONObject();
        try {
            Log.d("ExoPlayer", "ExoPlayer2Config - initIxviNo: url - " + mediaUrl);
            mJsonParamsArti.put("siteKey", GlobalConfig.IXVINO_SITE_KEY);
            mJsonParamsArti.put("isLive", mIsLive);
            if (!mIsLive) {
                mJsonParamsArti.put("videoID", VodRelatedContentFragment.VideoID);
            }
            mJsonParamsArti.put("enablePreRoll", true);
            if (!mIsLive) {
                // URLEncoder with the UTF-8 name can throw UnsupportedEncodingException, which
                // lands in the catch below.
                mJsonParamsArti.put("videoURL", URLEncoder.encode(mediaUrl, "UTF-8"));
            }

            GlobalConfig.CURRENT_VOD_LINK = mediaUrl;

            Log.d("ExoPlayer", "initIxviNo: mJsonParamsArti: " + mJsonParamsArti);

            IxvinoAdProvider.getInstance().initIxvinoSdk(exoplayerView, mJsonParamsArti, this);
        } catch (Exception e) {
            GlobalConfig.CURRENT_VOD_LINK = mediaUrl;
            Log.d("LIVEDVR", "initIxviNo: catch resumeContentAfterAdPlayback: seekTo: ");
            getmVideoPlayerController().getmVideoPlayerWithAdPlayback().mSavedVideoPosition = getmStopPosition();
            getmVideoPlayerController().getmVideoPlayerWithAdPlayback().resumeContentAfterAdPlayback(GlobalConfig.CURRENT_VOD_LINK);
            e.printStackTrace();
        }
    }

    /**
     * Shows the resume dialog with everything it needs to start playback itself. When the app was
     * opened from a Firebase notification the dialog is skipped, and on that path init starts
     * nothing.
     */
    private void showLastPositionDialog(ExoPlayer2Config exoPlayer2Config, View exoplayerView, String mediaUrl, boolean isLive) {

        if (!MainActivity.isFirebaseNotification) {
            Log.d("ExoPlayer", "showLastPositionDialog: ");
            LastPositionDialog dialog = new LastPositionDialog();
            if (MainActivity.mInstance != null) {
                dialog.show(MainActivity.mInstance.getSupportFragmentManager(), exoPlayer2Config, exoplayerView, mediaUrl, isLive);
            }

        }
    }

    /**
     * Shows the loader of whichever player screen is added and makes the whole window ignore
     * touches. Both are skipped during an ad from the ad SDK or while the app is in the
     * background. hidePlayerLoader must follow to make the window touchable again.
     */
    public void showPlayerLoader() {
        Log.d("LOADER", "showPlayerLoader: ");
        if (!IxvinoAdProvider.artiAdPlaying && !MainActivity.mInstance.isAppInBackGround) {
            MainActivity.mInstance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
                ((LiveTab) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).mBackgroundPlayerLoader.setVisibility(View.VISIBLE);
                ((LiveTab) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).mPlayerLoaderHolder.setVisibility(View.VISIBLE);
            } else if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
                ((VodRelatedContentFragment) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).mBackgroundPlayerLoader.setVisibility(View.VISIBLE);
                ((VodRelatedContentFragment) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).mPlayerLoaderHolder.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Clears the touch block and hides the loader of the added player screen. In the background
     * nothing is changed, so the flag set earlier stays until a later call in the foreground.
     */
    public void hidePlayerLoader(String hideReason) {
        Log.d("LOADER", "hidePlayerLoader: " + hideReason);
        if (!MainActivity.mInstance.isAppInBackGround) {
            MainActivity.mInstance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
                ((LiveTab) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).mBackgroundPlayerLoader.setVisibility(View.GONE);
                ((LiveTab) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).mPlayerLoaderHolder.setVisibility(View.GONE);
            } else if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
                ((VodRelatedContentFragment) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).mBackgroundPlayerLoader.setVisibility(View.GONE);
                ((VodRelatedContentFragment) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).mPlayerLoaderHolder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adapts the player to MediaController.MediaPlayerControl, with times as int milliseconds, and
     * adds the DVR and cast handling around seeks.
     */
    public class PlayerControl implements MediaController.MediaPlayerControl {

        private final SimpleExoPlayer exoPlayer;

        public PlayerControl(SimpleExoPlayer exoPlayer) {
            this.exoPlayer = exoPlayer;
        }

        @Override
        public void start() {
            if (!isPlayerPlaying()) {
                exoPlayer.setPlayWhenReady(true);
            }

        }

        @Override
        public void pause() {
            // Only records the paused state; actual pausing is done by playSelected through
            // setPlayWhenReady(false).
            PLAYER_STATE = PLAYER_STATE_PAUSED;
            Log.d("ExoPlayer", "PlayerControl pause: ");
        }

        /**
         * Decides what happens when the app is left. With background play on and playback
         * requested, it shows the playing notification and keeps playing. With background play on
         * and paused, it shows the paused notification. Otherwise the VOD screen pauses, and
         * outside the live tab the ad SDK's ad is destroyed; casting skips the first two branches.
         */
        public void handlePause() {
            if (StoredConfigurations.getBoolean("backgroundPlay") && !GlobalConfig.IS_CASTING && isplaying) {
                if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
                    ((LiveTab) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).createMediaLiveNotification(true);

                } else if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
                    ((VodRelatedContentFragment) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).createMediaVODNotification(true);
                }
                Log.i("Ixvino", "background play triggered, status: " + StoredConfigurations.getBoolean("backgroundPlay") + " play!");
                // Background play is true in this branch, so the call is playSelected(false,
                // false), which keeps playing and may seek to the stored stop position.
                playSelected(!StoredConfigurations.getBoolean("backgroundPlay"), false);
            } else if (StoredConfigurations.getBoolean("backgroundPlay") && !GlobalConfig.IS_CASTING && !isplaying) {

                if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
                    ((LiveTab) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).createMediaLiveNotification(false);

                } else if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
                    ((VodRelatedContentFragment) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).createMediaVODNotification(false);
                }
                Log.i("Ixvino", "background play triggered, status: " + StoredConfigurations.getBoolean("backgroundPlay") + " pause!");
                playerControl.pause();
            } else {
                if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded() && !GlobalConfig.IS_CASTING) {
                    Log.i("Ixvino", "playSelected(true)");
                    playSelected(true, false);
                } else if (!(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())) {
                    if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER) {
                        IxvinoAdProvider.getInstance().destroyArtiAd();
                    }
                }
            }
        }

        @Override
        public boolean isPlaying() {
            // Returns play-when-ready, so a buffering or not yet prepared player with play
            // requested counts as playing.
            return exoPlayer.getPlayWhenReady();
        }

        @Override
        public int getDuration() {
            // The long duration is narrowed to int milliseconds; a zero duration is returned as 0.
            return exoPlayer.getDuration() == 0L ? 0 : (int) exoPlayer.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            Log.v(TAG, "getCurrentPosition: getDuration(): " + exoPlayer.getDuration() + " | getCurrentPosition(): " + exoPlayer.getCurrentPosition());
            Log.v(TAG, "getCurrentPosition: ");
            // Reports 0 while an ad plays or before a duration is known, so positions read then
            // are 0.
            return exoPlayer.getDuration() == 0L || isAdPlayin ? 0 : (int) exoPlayer.getCurrentPosition();
        }

        @Override
        public void seekTo(int timeMillis) {

            Log.d("LIVEDVR", "seekTo(int timeMillis), seekTo: " + timeMillis + " | duration: " + playerControl.getDuration());

            // On a DVR stream in video mode, a target within 40 seconds of the window end raises
            // SOCKET_CONNECTION_ADS_OPENED. For example, with a 3,600,000 window a seek to
            // 3,570,000 gives 3,610,000 and sets it, while a seek to 3,000,000 clears it.
            if (mIsLive && GlobalConfig.IS_LIVE_DVR && isVideoMode()) {
                int calculatedDuration = timeMillis + 40000;

                if (calculatedDuration >= curDvrVideoDuration) {
                    GlobalConfig.SOCKET_CONNECTION_ADS_OPENED = true;
                    Log.d("Socket", "seekTo >=: " + calculatedDuration + " | " + curDvrVideoDuration);
                } else {
                    GlobalConfig.SOCKET_CONNECTION_ADS_OPENED = false;
                    Log.d("Socket", "seekTo <: " + calculatedDuration + " | " + curDvrVideoDuration);
                }


                // A DVR seek to 0 goes to 1 ms instead.
                if (timeMillis == 0) {
                    timeMillis = 1;
                }
            }
            exoPlayer.seekTo(timeMillis);

            try {
                // The same position is sent to a connected ConnectSDK device.
                if (ConnectSDKMediaBeamer.mMediaControl != null) ConnectSDKMediaBeamer.mMediaControl.seek(timeMillis, null);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }

        @Override
        public int getBufferPercentage() {
            return exoPlayer.getBufferedPercentage();
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            // Audio session ids are not offered through this adapter; any caller gets
            // UnsupportedOperationException.
            throw new UnsupportedOperationException();
        }
    }

}
