/*
 * Shows the live stream in a player above a schedule list and keeps the shared player, ads,
 * analytics socket and media notification in step with the fragment lifecycle. onCreateView builds
 * the views, places the player layout in its holder and sends two requests: one for the schedule,
 * which fills the list, and one through makeLinkRequest for the stream link. The link response
 * sets up the shared ExoPlayer2Config and a VideoPlayerController, opens the analytics socket and
 * starts content or the first ad. Socket messages then start and end live ad breaks, rotation
 * switches fullscreen on and off, and onPause, onStop and onDestroy pause, stop and release the
 * player. State is shared through static fields on GlobalConfig, ExoPlayer2Config, MainActivity
 * and this class, so the order of these callbacks matters.
 */
package com.calletro.il.ten.fragments;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.calletro.il.ten.Adapters.LiveAdapter;
import com.calletro.il.ten.Ads.IxvinoAdProvider;
import com.calletro.il.ten.Ads.VideoPlayerController;
import com.calletro.il.ten.CustomViews.DragLayout;
import com.calletro.il.ten.EntryActivity;
import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.Services.PlayerNotificationReciever;
import com.calletro.il.ten.Utils.ConfigParser;
import com.calletro.il.ten.Utils.ConnectionManager;
import com.calletro.il.ten.Utils.ExoPlayer2Config;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.Utils.StoredConfigurations;
import com.calletro.il.ten.Utils.SwipeDismissTouchListener;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.talvario.ct_analytics_plugin_lib.CT_ConnectionCallbacks_Interface;
import com.talvario.ct_analytics_plugin_lib.CT_Native_Web_Analytics_Plugin;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.socket.emitter.Emitter;

import java.net.CookieHandler;
import java.util.ArrayList;

import net.ixvino.artisdk.api.AMContentState;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the analytics plugin's callback interface so that socket connection, ad-break and geo
 * messages come back to this tab.
 */
public class LiveTab extends Fragment implements CT_ConnectionCallbacks_Interface {

    /**
     * Comes from ExoPlayer2Config.getInstance in onCreateView and is set to null at the end of
     * onDestroy, so callbacks that can arrive later check it for null first.
     */
    public ExoPlayer2Config exoPlayerConfig;
    /**
     * Holds the "serverType" value from the link response. Its substrings hls, dash, mp3 and mp4
     * choose the audio link suffix and the content type modifier.
     */
    public static String mServerType = "";
    public DragLayout mainView;
    /**
     * Assigned in onAttach to the tab most recently attached; this class never resets it.
     */
    public static LiveTab mInstance;
    /**
     * Mirrors GlobalConfig.SocketState for the live ad break: 1 while the socket reports a break,
     * 0 otherwise.
     */
    public static int mSocketOriginalState = 0;
    /**
     * The trimmed "Link" value of the first object in the link response; it is the stream the
     * player and cast use.
     */
    public String mLiveLink;
    /**
     * Copied from GlobalConfig.ANDROID_LIVE_AUDIO_LINK in the link response. It is replaced by
     * "unavailable" when that value is null, and otherwise gets a file suffix that depends on the
     * server type.
     */
    public String mLiveAudioLink;
    /**
     * Read once, when the class is first initialised, so later changes to the parsed config do not
     * reach it.
     */
    public static String LIVE_URL = ConfigParser.getmAndroidLiveLink();
    /**
     * Both loader views are found inside mainView in onCreateView and are public so other code can
     * show or hide them.
     */
    public RelativeLayout mBackgroundPlayerLoader;
    public RelativeLayout mPlayerLoaderHolder;
    private String mCdnName;
    private DragLayout liveTabLayout;
    private CT_Native_Web_Analytics_Plugin mSocketPluginInstance;
    /** Picasso holds a Target only weakly: the logo's Target is kept here until Picasso calls it. */
    private Target mLogoTarget;
    private float initialX, initialY;
    /**
     * The "SocketLiveAddress" value from the link response; the analytics socket connection is
     * opened to this address.
     */
    private String mSocketLiveAdress;
    /**
     * Holder Y saved when the resized player turns to landscape. It is restored in portrait only
     * when it is above 0.
     */
    private float oldY;
    public static float SWIPE_MAX_TRESHOLD_Y = 50;
    public static float SWIPE_MIN_TRESHOLD_X = 10;
    /**
     * Built from the schedule response and null until that arrives, which is why the link
     * response, onResume and the notification code check it or catch its failure.
     */
    private LiveAdapter liveAdapter;
    /**
     * Created anew on each successful link response. The DFP teardown and the socket ad-end paths
     * use it only when it is non-null.
     */
    private VideoPlayerController videoPlayerController;
    private RecyclerView relatedRecyclerView;
    /**
     * Limits the start step at the end of the link response to once per tab. It is set only when
     * playerControl exists and the provider is DFP or NONE, so the step can run on a later
     * response.
     */
    private boolean didSentAdRequest = false;
    /**
     * mPlayer is the inflated player layout that goes into playerHolder; mPlayerView is the view
     * inside it that the VideoPlayerController draws into.
     */
    private RelativeLayout mPlayer, mPlayerView;
    private RelativeLayout playerHolder;
    /**
     * The holder's layout params as taken in onCreateView; setPlayerFullScreen(false) puts them
     * back after fullscreen replaced them with MATCH_PARENT params.
     */
    private ViewGroup.LayoutParams mFrameParams;
    /**
     * Clears the ad-request flag and the saved Y; both are already 0 or false by default.
     */
    public LiveTab() {
        didSentAdRequest = false;
        oldY = 0;
    }


    @Override
    public void onAttach(Context context) {
        // The static instance is published here, before the view exists, so code that reaches the
        // tab through mInstance may find no views or player yet.
        super.onAttach(context);

        mInstance = this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Locks the activity to portrait on creation. The link response unlocks rotation once the
        // stream is ready.
        super.onCreate(savedInstanceState);
        ((MainActivity)getActivity()).lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPause() {
        // The ad SDK is paused only when the ARIMEDIA provider is active and background play is
        // off. The player control, in contrast, is paused whatever that setting is.
        super.onPause();
        Log.d("Ixvino", "Live onPause: ");
        if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER && !StoredConfigurations.getBoolean("backgroundPlay")) {
            Log.d("ExoPlayer", "Live onPause: if 1");
            IxvinoAdProvider.getInstance().pauseArtiAd();
        }
        if(exoPlayerConfig != null && ExoPlayer2Config.playerControl != null) {
            Log.d("ExoPlayer", "Live onPause: if 2");
            ExoPlayer2Config.playerControl.pause();
            ExoPlayer2Config.playerControl.handlePause();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("ExoPlayer", "LiveTab onCreateView: ");
        // When the stored flag calls for it, shows the tutorial dialog with state 2. Any exception
        // from show is printed and the view is still built.
        if (StoredConfigurations.getBooleanNegative()) {
            TutorialDialog tutorialDialog = new TutorialDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("state", 2);
            tutorialDialog.setArguments(bundle);
            try {
                tutorialDialog.show(getActivity().getSupportFragmentManager(), "tutorial");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Registers this tab as the plugin's callback target. onDestroy closes the connection, and
        // makeLinkRequest opens it once the socket address is known.
        mSocketPluginInstance = CT_Native_Web_Analytics_Plugin.getInstance(getContext(), this);

        // Matches the action bar to the resize flag for now. The end of this method clears the
        // flag and hides the bar anyway.
        if (GlobalConfig.IS_PLAYER_RESIZED) {
            ((MainActivity) getActivity()).hideActionBar(false);
        } else {
            ((MainActivity) getActivity()).hideActionBar(true);
        }

        // Puts the current time into the preroll tag's [timestamp] placeholder, so "x=[timestamp]"
        // becomes "x=1700000000000". If that fails, the tab asks the activity to close it and
        // shows a toast, but still builds and returns its view.
        try {
            GlobalConfig.CURRENT_VIDEO_AD_TAG = ConfigParser.getmDfpLivePrerollLinkUrl().replace("[timestamp]", String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
            ((MainActivity) getActivity()).closeLiveTab();
            Toast.makeText(getActivity(), "An error accured, please try again later", Toast.LENGTH_SHORT).show();
        }

        final Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.white_px);
        drawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);

        // Inflated with no parent, so the root's layout_ attributes from XML are ignored until the
        // fragment manager attaches the returned view.
        mainView = (DragLayout) inflater.inflate(R.layout.vod_mediaview, null);
        // The player config is shared across screens. This tab only keeps a reference to it and
        // drops that reference in onDestroy.
        exoPlayerConfig = ExoPlayer2Config.getInstance(getContext());
        liveTabLayout = (DragLayout) inflater.inflate(R.layout.live_tab_layout, null);
        playerHolder = mainView.findViewById(R.id.vod_related_player_holder);
        // The player layout is inflated on its own and then added to playerHolder below, so
        // finding player views through playerHolder works once it is added.
        mPlayer = (RelativeLayout) inflater.inflate(R.layout.player_layout, null);
        mPlayerView = mPlayer.findViewById(R.id.player_Layout);
        relatedRecyclerView = (RecyclerView) mainView.findViewById(R.id.vod_related_recyclerview);
        relatedRecyclerView.setHasFixedSize(true);
        //Use the player's cookie manager as the default one
        {
            // The identity check sets the default only when another handler is installed, so the
            // process-wide CookieHandler ends up shared with the player's requests.
            if (CookieHandler.getDefault() != ExoPlayer2Config.defaultCookieManager) {
                CookieHandler.setDefault(ExoPlayer2Config.defaultCookieManager);
            }
        }
        playerHolder.addView(mPlayer);
        mBackgroundPlayerLoader = mainView.findViewById(R.id.background_player_loader);
        mPlayerLoaderHolder = mainView.findViewById(R.id.player_loader_holder);

        // getLayoutParams returns the holder's own object. If the link response sets a height
        // while the tab is not fullscreen, that height therefore also ends up in mFrameParams.
        mFrameParams = playerHolder.getLayoutParams();

        // The first request adds a network type parameter. Retries from the error path pass an
        // empty string, so they carry no parameter.
        makeLinkRequest("&networkType=", ConfigParser.getmAndroidLiveLink());

    // Swiping the holder dismisses the tab only while the player is resized. Dismissing shows the
    // action bar, locks portrait, ends a cast session when casting, and removes the fragment
    // tagged LIVETAB with commitAllowingStateLoss so it also works after state has been saved.
    mainView.setOnTouchListener(new SwipeDismissTouchListener(playerHolder,
            new SwipeDismissTouchListener.DismissCallbacks() {
                @Override
                public boolean canDismiss(Object token) {
                    return GlobalConfig.IS_PLAYER_RESIZED;
                }
                @Override
                public void onDismiss(View view, Object token) {
                    ((MainActivity) getActivity()).hideActionBar(false);
                    MainActivity.mInstance.lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
                    if (((MainActivity) getActivity()).mSessionManagerListener != null) {
                        if (GlobalConfig.IS_CASTING) {
                            ((MainActivity) getActivity()).mSessionManager.endCurrentSession(true);
                        }
                    }
                    getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager().findFragmentByTag("LIVETAB")).commitAllowingStateLoss();
                }
            }));
        // Fetches the schedule for the list. On success the adapter is built and attached. An
        // error is ignored, so the list stays empty and the cast title falls back to its fixed
        // text.
        JsonArrayRequest scheduleArrayRequest = new JsonArrayRequest(ConfigParser.getmTimeServiceUrl(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                liveAdapter = new LiveAdapter(response);

                if (liveAdapter != null) {

                    relatedRecyclerView.setAdapter(liveAdapter);

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Both requests go through the same shared Volley queue from ConnectionManager, so the
        // schedule and the link may complete in either order.
        ConnectionManager.getInstance(getContext()).addToRequestQueue(scheduleArrayRequest);

        LinearLayoutManager llm = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };

        relatedRecyclerView.setLayoutManager(llm);

        // The tab always opens full size: the resize flag is cleared, the drag layout is maximised
        // and the action bar is hidden, whatever the earlier check chose.
        GlobalConfig.IS_PLAYER_RESIZED = false;
        mainView.maximize();
        ((MainActivity) getActivity()).hideActionBar(true);

        return mainView;
    }

    /**
     * Shows or hides the ad-break label inside the player layout. It needs mPlayer, which
     * onCreateView sets.
     */
    public void hideAdBreakText(boolean isHide) {
        /* adBreakTextview */
        if(isHide) {
            mPlayer.findViewById(R.id.player_adbreak_text).setVisibility(View.GONE);
        }
        else{
            mPlayer.findViewById(R.id.player_adbreak_text).setVisibility(View.VISIBLE);
        }
    }

    /**
     * In landscape, a resized player is first scaled back to full size and its controls are shown,
     * and then fullscreen is applied. Turning back to portrait reverses this, or, after the
     * minimise button, slides the player down instead.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        // 8 is the reverse landscape value
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            GlobalConfig.IS_FULLSCREEN = true;
            if (GlobalConfig.IS_PLAYER_RESIZED) {
                // Saves the mini-player's Y and moves it to the top so the fullscreen player
                // starts at 0.
                oldY = playerHolder.getY();
                playerHolder.setY(0);
                // Doubling assumes the resized player sits at half scale, so 0.5 becomes 1.0. The
                // close button is halved to keep it at its on-screen size.
                mainView.setScaleX(mainView.getScaleX() * 2);
                mainView.setX(0);
                playerHolder.setX(0);
                playerHolder.setScaleY(playerHolder.getScaleY() * 2);

                playerHolder.findViewById(R.id.player_minimize_btn).setAlpha(1);
                playerHolder.findViewById(R.id.player_share_btn).setAlpha(1);
                playerHolder.findViewById(R.id.player_full_screen_btn).setAlpha(1);
                playerHolder.findViewById(R.id.player_seekbar).setAlpha(1);
                playerHolder.findViewById(R.id.player_play_btn).setAlpha(1);
                playerHolder.findViewById(R.id.player_timeline).setAlpha(1);
                playerHolder.findViewById(R.id.player_radio_mode).setAlpha(1);
                playerHolder.findViewById(R.id.player_close_btn).setScaleX(playerHolder.findViewById(R.id.player_close_btn).getScaleX() / 2);
                playerHolder.findViewById(R.id.player_close_btn).setScaleY(playerHolder.findViewById(R.id.player_close_btn).getScaleY() / 2);
            }

            getActivity().getWindow().getDecorView().setSystemUiVisibility(3846);
            setPlayerFullScreen(true);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            GlobalConfig.IS_FULLSCREEN = false;

            // Arriving from the minimise button leaves fullscreen, clears the flag and returns
            // early, so the restore branch below does not run. After 800 ms the drag layout slides
            // to 1.
            if (MainActivity.CAME_FROM_MINIMZE_BTN) {
                setPlayerFullScreen(false);
                mainView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainView.smoothSlideTo(1);
                    }
                }, 800);
                MainActivity.CAME_FROM_MINIMZE_BTN = false;
                return;
            }

            // Restores the mini-player only when a positive Y was saved. A holder saved at Y 0 is
            // left at the top.
            if (oldY > 0 && GlobalConfig.IS_PLAYER_RESIZED && !MainActivity.CAME_FROM_MINIMZE_BTN) {

                playerHolder.setY(oldY);
                mainView.setX(0);
                playerHolder.setX(0);
                // Halving undoes the landscape doubling, so 1.0 becomes 0.5, and the controls are
                // hidden again with alpha 0.
                mainView.setScaleX(mainView.getScaleX() / 2);
                playerHolder.setScaleY(playerHolder.getScaleY() / 2);

                playerHolder.findViewById(R.id.player_minimize_btn).setAlpha(0);
                playerHolder.findViewById(R.id.player_share_btn).setAlpha(0);
                playerHolder.findViewById(R.id.player_full_screen_btn).setAlpha(0);
                playerHolder.findViewById(R.id.player_seekbar).setAlpha(0);
                playerHolder.findViewById(R.id.player_play_btn).setAlpha(0);
                playerHolder.findViewById(R.id.player_timeline).setAlpha(0);
                playerHolder.findViewById(R.id.player_radio_mode).setAlpha(0);
                // Doubles the close button's scale to cancel the halving done on entering
                // landscape.
                playerHolder.findViewById(R.id.player_close_btn).setScaleX(playerHolder.findViewById(R.id.player_close_btn).getScaleX() * 2);
                playerHolder.findViewById(R.id.player_close_btn).setScaleY(playerHolder.findViewById(R.id.player_close_btn).getScaleY() * 2);
                ((MainActivity) getActivity()).hideActionBar(false);
            }
            MainActivity.CAME_FROM_MINIMZE_BTN = false;
            setPlayerFullScreen(false);

        }

        // Because && binds tighter than ||, this means not fullscreen and a board name containing
        // either "msm" or "angler". On those boards the adapter is set again after 100 ms, but
        // only if one is already attached.
        if(!GlobalConfig.IS_FULLSCREEN && Build.BOARD.contains("msm") || !GlobalConfig.IS_FULLSCREEN && Build.BOARD.contains("angler")) {
            relatedRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (relatedRecyclerView.getAdapter() != null) {
                        relatedRecyclerView.setAdapter(liveAdapter);
                    }
                }
            }, 100);
        }
    }

    /**
     * Also writes GlobalConfig.IS_FULLSCREEN. Leaving fullscreen depends on mFrameParams, which
     * onCreateView captured before any call here.
     */
    private void setPlayerFullScreen(boolean value) {
        GlobalConfig.IS_FULLSCREEN = value;
        if(value) {
            //Make player fullscreen
            playerHolder.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            //Hide relatedRecyclerView
            relatedRecyclerView.setVisibility(View.GONE);
            //Hide the ad view
            ((MainActivity) getActivity()).hideADView(value);
            //Redraw the player holder
            playerHolder.invalidate();
            //Switch the player UI to fullscreen
            exoPlayerConfig.setFullScreenUI(value);
            ((MainActivity)getActivity()).hideActionBar(true);
        }
        else{
            //Change back to original size
            playerHolder.setLayoutParams(mFrameParams);
            //Show recyclerView
            relatedRecyclerView.setVisibility(View.VISIBLE);
            //Show the ad view again
            ((MainActivity)getActivity()).hideADView(value);
            //Request Layout
            playerHolder.requestLayout();
            //Redraw the player holder
            playerHolder.invalidate();
            //Switch the player UI back from fullscreen
            exoPlayerConfig.setFullScreenUI(value);
        }
    }

    /**
     * The fixed steps run at once: the ad state update, and the player state flags, which are set
     * before the view check so they change even when the method returns early. The view work runs
     * 100 ms later on the tab's view.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.d("ExoPlayer", "Live onResume: ");

        // Tells the ARIMEDIA SDK to resume only when the stored video state equals 3.
        if(GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER && GlobalConfig.ARTI_CURRENT_VIDEO_STATE == 3) {
            IxvinoAdProvider.getInstance().updateVideoState(AMContentState.VIDEO_STATE_RESUME);
        }

        ExoPlayer2Config.PLAYER_STATE = ExoPlayer2Config.PLAYER_STATE_ACTIVE;
        ExoPlayer2Config.IS_PARENT_DESTROYED = false;

        if (getView() == null || getActivity() == null) {
            return;
        }

        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("ExoPlayer", "Live onResume run: ");
                // When the activity instance throws NullPointerException, onResume runs again, up
                // to three times for each tab since the counter is never reset. Each retry
                // schedules another 100 ms run, and the fourth failure calls onDestroy directly.
                if (!GlobalConfig.IS_PLAYER_RESIZED) {
                    try {
                        Log.d("ExoPlayer", "Live onResume try: ");
                        MainActivity.mInstance.hideActionBar(true);
                    } catch (NullPointerException e) {
                        Log.d("ExoPlayer", "Live onResume catch: ");
                        if (onResumeCounter < 3) {
                            onResumeCounter++;
                            onResume();
                        } else {
                            onDestroy();
                        }
                    }
                }

                // The adapter is set again on each resume, so the list comes back with the
                // schedule already loaded.
                if (liveAdapter != null) {
                    relatedRecyclerView.setAdapter(liveAdapter);

                }

                if (exoPlayerConfig != null && exoPlayerConfig.playerObject != null) {
                    // An ARIMEDIA ad was playing when the tab paused, so content stays paused, the
                    // ad flag stays set and the player UI stays hidden before the SDK resumes the
                    // ad.
                    if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER && ExoPlayer2Config.isAdPlayin) {
                        Log.d("ExoPlayer", "Live onResume GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER && exoPlayerConfig.isAdPlayin ");
                        if (GlobalConfig.ARTI_CURRENT_VIDEO_STATE == 4) {
                            IxvinoAdProvider.getInstance().updateVideoState(AMContentState.VIDEO_STATE_PAUSE);

                        }
                        GlobalConfig.CONTENT_TYPE_MOFIFIER = 3;
                        exoPlayerConfig.getmVideoPlayerController().pause();
                        ExoPlayer2Config.isAdPlayin = true;
                        exoPlayerConfig.hideUI(true);

                        // A live stream is stopped 500 ms later. Other content is prepared again
                        // through playSelected(true, false).
                        if (exoPlayerConfig.mIsLive) {
                            exoPlayerConfig.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("ExoPlayer", "Live onResume run2: ");
                                    if (exoPlayerConfig != null && exoPlayerConfig.playerObject != null) {
                                        exoPlayerConfig.playerObject.stop();
                                    }
                                }
                            }, 500);                        }else {
                            Log.d("ExoPlayer", "Live onResume exoPlayerConfig.mIsLive == false: ");
                            exoPlayerConfig.playSelected(true, false);
                        }
                        IxvinoAdProvider.getInstance().resumeArtiAd();
                    }else {

                        Log.d("ExoPlayer", "Live onResume last else CurrentPosition: " + exoPlayerConfig.getCurrentPosition() + " isAdPlayin: " + ExoPlayer2Config.isAdPlayin);
                        // Content is resumed only if it had played (position above 0) or the ad
                        // flag is set. A stream still at 0 waits for the link response to start
                        // it.
                        if (exoPlayerConfig.getCurrentPosition() > 0 || ExoPlayer2Config.isAdPlayin) {
                            Log.d("ExoPlayer", "Live onResume prelast if ");
                            exoPlayerConfig.playSelected(false, false);
                        }
                        // Refreshes the stream data whenever a player object exists, whether or
                        // not playback was resumed above.
                        if (exoPlayerConfig.playerObject != null) {
                            Log.d("ExoPlayer", "Live onResume last if ");
                            exoPlayerConfig.retriveStreamData();
                        }
                    }
                }
            }
        },100);
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d("ExoPlayer", "LiveTab onStart: ");

        // Prepares the player again after onStop stopped it. On the first start there is no player
        // object yet, because the link response creates it.
        if(exoPlayerConfig != null && exoPlayerConfig.playerObject != null) {
            exoPlayerConfig.preparePlayer();
        }
        else{
            Log.d("LIVEDVR", "Live onStart do nothing: ");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d("hideActionBar", "Live onStop: ");
        // Reports the stop to the ARIMEDIA SDK unless the stored video state equals 3.
        if(GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER && GlobalConfig.ARTI_CURRENT_VIDEO_STATE != 3) {
            IxvinoAdProvider.getInstance().updateVideoState(AMContentState.VIDEO_STATE_STOP);
        }
        if(exoPlayerConfig != null) {
            Log.d("ExoPlayer", "Live onStop: if 1");
            exoPlayerConfig.hidePlayerLoader("Live onStop");
        }

        ((MainActivity)getActivity()).lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
        // The position is always saved. Playback stops only when the backgroundPlay setting is
        // off, so with it on the stream keeps running while the tab is hidden.
        if(exoPlayerConfig != null && ExoPlayer2Config.playerControl != null) {
            Log.d("ExoPlayer", "Live onStop: if 2");
            exoPlayerConfig.savePosition();
            if (!StoredConfigurations.getBoolean("backgroundPlay")) {
                Log.d("ExoPlayer", "Live onStop: if 2");
                exoPlayerConfig.stopPlayback();
            }
        }

    }

    @Override
    public void onDestroy() {
        Log.d("hideActionBar", "onDestroy: ");
        // Removes the media notification first, while getContext still returns the attached
        // context.
        clearNotification();
        if (GlobalConfig.IS_CASTING == true) {
            ((MainActivity) getActivity()).mSessionManagerListener.remoteMediaClient.pause();
        }

        ((MainActivity)getActivity()).lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
        super.onDestroy();
        GlobalConfig.IS_FULLSCREEN = false;

        // Tells shared player code that its parent is gone. onResume sets this back to false.
        ExoPlayer2Config.IS_PARENT_DESTROYED = true;

        ((MainActivity)getActivity()).lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
        if(exoPlayerConfig != null && exoPlayerConfig.playerObject != null) {
            // The field is cleared below, so the task keeps the config and this tab's player; a
            // player that another page has made since is left to it.
            final ExoPlayer2Config config = exoPlayerConfig;
            final SimpleExoPlayer player = exoPlayerConfig.playerObject;
            // Release is delayed by 1000 ms.
            exoPlayerConfig.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The steps run in order inside one try, so if stopAd throws, stopPlayback and
                    // releasePlayer are skipped and the error is only printed.
                    if(config.playerObject == player) {
                        try {
                            config.stopAd();
                            config.stopPlayback();
                            config.releasePlayer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 1000);
        }
        MainActivity.mInstance.lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).hideActionBar(false);
        // Closes the analytics socket that the link response opened.
        if (mSocketPluginInstance != null) {
            mSocketPluginInstance.closeSocketConnection();
        }
        // After this, the socket callbacks and the pending link callbacks find no config and skip
        // their player work.
        exoPlayerConfig = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("hideActionBar", "onDestroyView: ");
        // The Firebase flag is cleared only while hideActionBar runs and is then set back to true,
        // so that call sees false and later code still sees true.
        if (MainActivity.isFirebaseNotification) {
            MainActivity.isFirebaseNotification = false;

            ((MainActivity) getActivity()).hideActionBar(false);

            MainActivity.isFirebaseNotification = true;

        }

        clearNotification();

        // Tears down the SDK of the active ad provider. DFP teardown needs the controller, which
        // exists only after a link response.
        if(GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER) {
            IxvinoAdProvider.getInstance().destroyAMSdk();
        } else if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER && videoPlayerController != null) {
            videoPlayerController.destroyDfp();
        }

        // Clears the shared ad flag so the next screen does not start as if an ad were playing.
        ExoPlayer2Config.isAdPlayin = false;
    }

    /**
     * Counts link retries for this tab and is never reset, so it allows three retries in the tab's
     * life.
     */
    private int mTryoutCounter = 0;

    /**
     * Counts onResume retries after a NullPointerException; the fourth failure calls onDestroy
     * instead.
     */
    private int onResumeCounter = 0;

    /**
     * Maps a socket message to the ad-break state: any text containing "1", such as "1" or "10",
     * starts a midroll through showMidRoll(0, true). Any other text sets the state to 0 and ends
     * the ad transition.
     */
    private Emitter.Listener onMessageRecived = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            String message = args[0].toString();

            if (message.contains("1")) {

                GlobalConfig.SocketState = 1;
                mSocketOriginalState = 1;
                Log.i(getClass().getSimpleName(), "Pirsomet");

                if (exoPlayerConfig != null && exoPlayerConfig.getmVideoPlayerController() != null) {
                    exoPlayerConfig.showMidRoll(0, true);
                }

            } else {

                GlobalConfig.SocketState = 0;
                mSocketOriginalState = 0;
                if (videoPlayerController != null && videoPlayerController.getmVideoPlayerWithAdPlayback() != null) {

                    videoPlayerController.getmVideoPlayerWithAdPlayback().AdTransition(false);
                }
            }

        }
    };

    /**
     * Builds the link URL from the connection method: 1 adds "m3g", 2 adds "mwifi" and any other
     * value adds nothing. For example "&networkType=" with method 2 gives the link followed by
     * "&networkType=mwifi". An empty parameter adds nothing whatever the method.
     */
    private void makeLinkRequest(final String networkTypeParam, final String presentLiveLink) {
        Log.d("ExoPlayer", "makeLinkRequest:presentLiveLink " + presentLiveLink);
        int connectionMethod = 1;

        try {
            // If the activity is missing or the call throws, the method stays 1, the "m3g" case.
            connectionMethod = ((MainActivity) getActivity()).DetermineConnectionMethod();
        } catch (Exception e) {
        }
        String args = "";
        switch (connectionMethod) {
            case 1:
                if (!networkTypeParam.isEmpty()) {
                    args = networkTypeParam + "m3g";
                }
                break;
            case 2:
                if (!networkTypeParam.isEmpty()) {
                    args = networkTypeParam + "mwifi";
                }
                break;
        }

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(presentLiveLink + args, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray response) {

                try {
                    Log.d("ExoPlayer", "makeLinkRequest onResponse: ");
                    // Only the first array element is read. A missing key or an empty array throws
                    // JSONException, which the catch at the end prints, skipping the rest of the
                    // setup.
                    mLiveLink = response.getJSONObject(0).getString("Link");
                    mLiveLink = mLiveLink.trim();
                    mServerType = response.getJSONObject(0).getString("serverType");
                    mLiveAudioLink = GlobalConfig.ANDROID_LIVE_AUDIO_LINK;

                    /* The audio link is not loaded yet: request it again and mark it unavailable for now */
                    if (mLiveAudioLink == null) {
                        if(EntryActivity.mInstance != null) {
                            EntryActivity.mInstance.makeAndroidLiveAudioLinkRequest();
                        }
                        mLiveAudioLink = "unavailable";
                    }

                    Log.i(getClass().getSimpleName(), "LIVE link: " + mLiveLink);

                    // A link that already names a format sets the audio content type, and .mpd is
                    // checked first, so a link holding both .mpd and .m3u8 gets 4. Otherwise a
                    // suffix from the server type is added and the type is left as it was:
                    // "a/live" with "hls" becomes "a/live/playlist.m3u8".
                    if(mLiveAudioLink.contains(".mpd") || mLiveAudioLink.contains(".m3u8") || mLiveAudioLink.contains(".mp3") || mLiveAudioLink.contains(".mp4")){
                        if(mLiveAudioLink.contains(".mpd")) {
                            GlobalConfig.CURRENT_AUDIO_CONTENT_TYPE = 4;
                        } else if(mLiveAudioLink.contains(".m3u8")) {
                            GlobalConfig.CURRENT_AUDIO_CONTENT_TYPE = 2;
                        } else if(mLiveAudioLink.contains(".mp3") || mLiveAudioLink.contains(".mp4")) {
                            GlobalConfig.CURRENT_AUDIO_CONTENT_TYPE = 3;
                        }
                    }
                    else {
                        if (mServerType.contains("hls")) {
                            mLiveAudioLink = mLiveAudioLink + "/" + "playlist.m3u8";
                        } else if (mServerType.contains("dash")) {
                            mLiveAudioLink = mLiveAudioLink + "/" + "manifest.mpd";
                        } else if (mServerType.contains("mp3")) {
                            mLiveAudioLink = mLiveAudioLink + "/" + ".mp3";
                        } else if (mServerType.contains("mp4")) {
                            mLiveAudioLink = mLiveAudioLink + "/" + ".mp4";
                        }
                    }

                    mCdnName = response.getJSONObject(0).getString("CdnName");
                    mSocketLiveAdress = response.getJSONObject(0).getString("SocketLiveAddress");

                    GlobalConfig.LIVE_LINK = mLiveLink;

                    // Slot 0 holds the stream link, slot 1 a fixed title, and slot 2 the current
                    // program if the schedule has arrived or a fixed fallback if not.
                    GlobalConfig.CURRENT_CAST_LINK[0] = mLiveLink;
                    GlobalConfig.CURRENT_CAST_LINK[1] = "החדשות 13";

                    if (liveAdapter != null) {
                        GlobalConfig.CURRENT_CAST_LINK[2] = liveAdapter.getCurrentProgramName();
                    } else {
                        GlobalConfig.CURRENT_CAST_LINK[2] = "שידור חי";
                    }

                    //Analytics-Live Socket Connection
                    ArrayList<String> mArrayOfData = new ArrayList<>();
                    mArrayOfData.add(ConfigParser.getmUserID());
                    if (getActivity() != null) {
                        mArrayOfData.add(getActivity().getPackageName());
                    } else {
                        mArrayOfData.add("Package name N/A");
                    }

                    if (getActivity() != null) {
                        mArrayOfData.add(((MainActivity) getActivity()).getIp());
                    } else {
                        mArrayOfData.add("IP unavailable");
                    }

                    if (mSocketPluginInstance != null) {
                        mSocketPluginInstance.setupNewConnection(mSocketLiveAdress, true, "customerid=" + mArrayOfData.get(0) + "&Bundle=" + mArrayOfData.get(1) + "&ip=" + mArrayOfData.get(2));
                    }


                    // Sets the activity's current clicked drawable URL to a fixed image address.
                    MainActivity.mInstance.mCurrentClickedDrawableURL = "http://images.globes.co.il/Images/NewGlobes/bomba200x150/2015/e08_logo10200.jpg";

                    // With no player layout the tab is removed and a toast is shown. Without a
                    // return, processing carries on to the controller creation below.
                    if (mPlayer == null) {
                        Log.d("ExoPlayer", "makeLinkRequest onResponse: mPlayer == null ");
                        try {
                            getActivity().getSupportFragmentManager().beginTransaction().
                                    remove(LiveTab.this).commitAllowingStateLoss();

                            if (getContext().getResources() != null) {
                                Toast.makeText(getContext(), "Error Loading Video, Please try again later ", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.d("ExoPlayer", "makeLinkRequest onResponse: mPlayer != null ");
                        // The config is null when onDestroy ran before this response arrived, so
                        // the tab is removed and the method returns before using it.
                        if (exoPlayerConfig == null) {
                            try {
                                getActivity().getSupportFragmentManager().beginTransaction().
                                        remove(LiveTab.this).commitAllowingStateLoss();
                                if (getContext().getResources() != null) {
                                    Toast.makeText(getContext(), "Error Loading Video, Please try again later ", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return;
                        }

                        // Binds the shared player to this tab's layout in live mode with the
                        // trimmed link.
                        exoPlayerConfig.init(mPlayer, true, mLiveLink);


                    }


                    videoPlayerController = new VideoPlayerController(getContext(), exoPlayerConfig, mPlayerView);

                    // A new player object is prepared when none exists or when the tab opened from
                    // a Firebase notification. The modifier is 2 for hls and 4 for dash; any other
                    // server type keeps its previous value.
                    if (exoPlayerConfig.playerObject == null || MainActivity.isFirebaseNotification) {
                        Log.d("ExoPlayer", "makeLinkRequest onResponse: exoPlayerConfig.playerObject == null ");
                        if (mServerType.contains("hls")) {
                            GlobalConfig.CONTENT_TYPE_MOFIFIER = 2;
                        } else if (mServerType.contains("dash")) {
                            GlobalConfig.CONTENT_TYPE_MOFIFIER = 4;
                        }

                        exoPlayerConfig.preparePlayerObject(false, mLiveLink, GlobalConfig.CONTENT_TYPE_MOFIFIER, true);
                    }


                    // The controller is paused and given the link before the start step, so
                    // content does not play ahead of an ad.
                    videoPlayerController.pause();
                    videoPlayerController.setContentVideo(mLiveLink);
                    try {
                        ((MainActivity)getActivity()).lockScreenOrientation(Configuration.ORIENTATION_UNDEFINED);
                    }catch (NullPointerException e){}
                    // DFP starts through play, which sends the ad request. NONE resumes content
                    // straight away. With another provider or no player control, the flag stays
                    // false and a later response can try again.
                    if (!didSentAdRequest) {

						/* Send a request for an ad */
                        if (ExoPlayer2Config.playerControl != null && GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER) {
                            videoPlayerController.play();
                            didSentAdRequest = true;
                        } else if(ExoPlayer2Config.playerControl != null && GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.NONE_AD_PROVIDER) {
                            Log.d("LIVEDVR", "!didSentAdRequest: "+"GlobalConfig.NONE_AD_PROVIDER -> resumeContentAfterAdPlayback() -> seekTo");
                            videoPlayerController.getmVideoPlayerWithAdPlayback().resumeContentAfterAdPlayback();
                            didSentAdRequest = true;
                        }
                    }
                    ViewGroup.LayoutParams params = playerHolder.getLayoutParams();
                    // The height follows the width and the aspect modifier, so 1080 / 1.7777 gives
                    // 607 after the int cast. A holder not yet laid out has width 0 and gets
                    // height 0.
                    params.height = (int) (playerHolder.getWidth() / MainActivity.ASPECT_RATIO_MODIFIER);
                    playerHolder.setLayoutParams(params);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                try {
                    // Each failure shows a toast with the error and posts a retry on the
                    // activity's tab content view. A NullPointerException, such as one from a
                    // missing instance, skips both.
                    MainActivity.mInstance.realTabContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Retries run 3000 ms apart and stop after 3, so there are at most
                            // four link requests in all. Retries pass an empty networkTypeParam.
                            if (mTryoutCounter < 3) {
                                mTryoutCounter++;
                                makeLinkRequest("", ConfigParser.getmAndroidLiveLink());
                            }
                        }
                    }, 3000);
                    Toast.makeText(getContext(), "Error Loading Video, Please try again later " + error.toString(), Toast.LENGTH_LONG).show();

                } catch (NullPointerException e) {

                }

                // The tab stays while retries are left, so they run with its context.
                if(mTryoutCounter < 3 || getActivity() == null || getActivity().getSupportFragmentManager() == null) {
                    return;
                }
                // Reached after a failure that follows the third retry, when the counter is
                // already 3. The posted retry then does nothing and the tab is removed: failures
                // at counts 0, 1 and 2 return, and the failure at count 3 closes the tab.
                MainActivity.mInstance.lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
                getActivity().getSupportFragmentManager().beginTransaction().
                        remove(getActivity().getSupportFragmentManager().findFragmentByTag("LIVETAB")).commitAllowingStateLoss();
                ((MainActivity) getActivity()).hideActionBar(false);

            }
        });
        ConnectionManager.getInstance(getContext()).addToRequestQueue(jsonArrayRequest);
    }

        /**
         * Posts the media notification under id 3 once Picasso loads the logo. If the load fails,
         * nothing is posted. pause false shows a play action and pause true a pause action; both
         * broadcast to PlayerNotificationReciever.
         */
        public void createMediaLiveNotification(final boolean pause) {

        Intent localIntent = new Intent(getContext(), PlayerNotificationReciever.class);

        final String channelId = getString(R.string.background_player_notification_channel_id);

        // Uses request code 0 with FLAG_UPDATE_CURRENT, so each call reuses one PendingIntent and
        // refreshes its extras.
        PendingIntent cancelPendingIntent =
                PendingIntent.getBroadcast(getContext(), 0,
                        localIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), channelId);
            // The one-slot array lets the anonymous Target write a value that the enclosing method
            // declared.
            final Bitmap[] mBitmap = new Bitmap[1];

        Picasso.with(getContext()).load(getResources().getString(R.string.nana10_logo)).into(mLogoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                // The load finishes asynchronously, so the activity is checked again before the
                // system service is read.
                if (getActivity() != null) {
                    NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);


                    // Channels exist only from Android O, so the channel is created before each
                    // notify on those versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        LiveTab.this.createChannel(mNotificationManager, channelId);
                    }

                    mBitmap[0] = bitmap;

                    if (!pause) {
                        try {
                            // If building throws, for example while liveAdapter is still null, the
                            // error is printed and notify still posts the builder as it stands.
                            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                    .setSmallIcon(R.drawable.logo10)
                                    .setLargeIcon(mBitmap[0])
                                    .addAction(android.R.drawable.ic_media_play, "vibiton", cancelPendingIntent)
                                    .setContentTitle("ערוץ 10 VOD")
                                    .setContentText(liveAdapter.getCurrentProgramName())
                                    .setAutoCancel(true)
                                    .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                                            .setShowActionsInCompactView(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {

                        try {
                            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                    .setSmallIcon(R.drawable.logo10)
                                    .setLargeIcon(mBitmap[0])
                                    .addAction(android.R.drawable.ic_media_pause, "vibiton", cancelPendingIntent)
                                    .setContentTitle("ערוץ 10 VOD")
                                    .setContentText(liveAdapter.getCurrentProgramName())
                                    .setAutoCancel(true)
                                    .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                                            .setShowActionsInCompactView(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Id 3 is the same id that clearNotification cancels.
                    mNotificationManager.notify(3, builder.build());
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    /**
     * Creates a low-importance channel whose id and visible name are both channelName. It runs on
     * each logo load on Android O and later.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(NotificationManager notificationManager, String channelName) {
        Log.d("LIVE_BACKGROUND_PLAYER", "createChannel: ");

        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        NotificationChannel mChannel = new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_LOW);

        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Cancels notification 3. It needs an attached context, since getContext is called directly.
     */
    public void clearNotification() {
        Log.d("LIVE_BACKGROUND_PLAYER", "clearNotification: ");
        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(3);

    }



    /**
     * Hands the socket's emit manager to the player if the config still exists. Otherwise the
     * manager is not kept.
     */
    @Override
    public void onSocketConnected(CT_Native_Web_Analytics_Plugin.EmitManager emitManager) {
        if(exoPlayerConfig != null) {
            exoPlayerConfig.setEmitManager(emitManager);
        }
    }

    @Override
    public void onSocketError() {
    }

    @Override
    public void onSocketDisconnected() {

    }

    @Override
    public void onSocketTimedOut() {

    }

    /**
     * Stores the geo value. Only 0 triggers handling: a toast, an immediate player release and,
     * 3000 ms later, closing the page if LIVETAB is still added. Without an activity, the release
     * and close happen at once.
     */
    @Override
    public void onGeoBlockMessageReceived(int geoBlocked) {
        Log.d("GEO_TEST", "onGeoBlockMessageReceived: "+geoBlocked);
        Log.d("GEO_TEST", "isAdPlayin: "+ExoPlayer2Config.isAdPlayin);
        Log.d("GEO_TEST", "artiAdPlaying: "+IxvinoAdProvider.artiAdPlaying);

        GlobalConfig.geoState = geoBlocked;

        if(geoBlocked == 0) {
            if(getActivity() != null) {
                Log.d("GEO_TEST", "getActivity() != null");

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Acts only while the fragment tagged LIVETAB is added, so a message for a
                        // tab already closed does nothing.
                        if(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {

                            Toast.makeText(getContext(), getString(R.string.content_is_not_available_geo), Toast.LENGTH_LONG).show();

                            if (exoPlayerConfig != null && exoPlayerConfig.playerObject != null) {
                                Log.d("Firebase", "release live run: ");
                                exoPlayerConfig.playerObject.release();
                            }

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
                                        //Close LiveTab
                                        ((MainActivity) getActivity()).closecurrentpage();
                                    }
                                }
                            }, 3000);
                        }
                    }
                });

            }
            else{
                Log.d("GEO_TEST", "getActivity() == null");

                if(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {

                    if (exoPlayerConfig != null && exoPlayerConfig.playerObject != null) {
                        Log.d("Firebase", "release live run2: ");
                        exoPlayerConfig.playerObject.release();
                    }

                    if(MainActivity.mInstance != null) {
                        MainActivity.mInstance.closecurrentpage();
                    }
                }
            }
        }
    }

    @Override
    public void onMessageReceived(final int message) {
        // The plugin calls this on the socket thread, and the ad break touches views, so it runs
        // on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onMessageReceivedOnUiThread(message);
            }
        });
    }

    /**
     * Runs only when socket ads are opened, audio mode is off and a provider is set. Message 1
     * starts a break and any other value ends it, and either case acts only on a live player with
     * a controller.
     */
    private void onMessageReceivedOnUiThread(int message) {
        Log.d("Ixvino", "onMessageReceived: ");
            if (GlobalConfig.SOCKET_CONNECTION_ADS_OPENED && !ExoPlayer2Config.mIsAudioMode) {
                if(GlobalConfig.CURRENT_AD_PROVIDER != GlobalConfig.NONE_AD_PROVIDER) {
                    if (message == 1) {
                        Log.d("LIVEDVR", "onMessageReceived: SocketState = 1");
                        GlobalConfig.SocketState = 1;
                        mSocketOriginalState = 1;
                        Log.i(getClass().getSimpleName(), "Pirsomet");

                        if (exoPlayerConfig != null && exoPlayerConfig.getmVideoPlayerController() != null && exoPlayerConfig.mIsLive) {

                            if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER) {

                                // DFP starts a midroll only when no ad is already playing,
                                // stopping the content first.
                                if (!ExoPlayer2Config.isAdPlayin) {
                                    Log.d("DFP", "ShowMidRoll Live");
                                    exoPlayerConfig.stopPlayback();
                                    exoPlayerConfig.showMidRoll(0, true);
                                }
                            } else if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER) {
                                Log.d("Ixvino", "GlobalConfig.ARIMEDIA_AD_PROVIDER");
                                IxvinoAdProvider.getInstance().startAdBreak();
                            }
                        }

                    } else {
                        Log.d("LIVEDVR", "onMessageReceived: SocketState = 0");
                        GlobalConfig.SocketState = 0;
                        mSocketOriginalState = 0;

                        if (exoPlayerConfig != null && exoPlayerConfig.getmVideoPlayerController() != null && exoPlayerConfig.mIsLive) {

                            // Ending the break: ARIMEDIA stops its SDK break, while DFP ends the
                            // ad transition through the controller when one exists.
                            if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER) {
                                Log.d("Ixvino", "GlobalConfig.ARIMEDIA_AD_PROVIDER");
                                IxvinoAdProvider.getInstance().stopAdBreak();
                            } else if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER) {
                                Log.d("Ixvino", "GlobalConfig.DFP_AD_PROVIDER");

                                if (videoPlayerController != null && videoPlayerController.getmVideoPlayerWithAdPlayback() != null) {
                                    Log.d("Ads", "onMessageReceived: AdTransition(false)");

                                    videoPlayerController.getmVideoPlayerWithAdPlayback().AdTransition(false);
                                }
                            }
                        }
                    }
                }
            } else {
                Log.d("Socket", "onMessageReceived: do nothing | SOCKET_CONNECTION_ADS_OPENED : " + GlobalConfig.SOCKET_CONNECTION_ADS_OPENED);

            }

    }
}
