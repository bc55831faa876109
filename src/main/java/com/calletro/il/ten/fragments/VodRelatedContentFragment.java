/*
 * Shows one VOD episode in a player above a list of other episodes from the same season. The input
 * is a String array passed as the "data_from_image" argument: indexes 0 to 3 give the title, a
 * second value used for sharing and casting, the season id and the video id. Once the view exists,
 * makeRequest loads the season's episodes into a VodRelatedAdapter and, on success or failure,
 * chains into makeVideoRequest. That method fetches the stream details, assembles the playback
 * URL, starts the shared ExoPlayer2Config and posts an open or error report. The lifecycle
 * callbacks then pause, save, resume and tear down that player and the ad path chosen by
 * GlobalConfig.CURRENT_AD_PROVIDER. Much of the state is static and shared with other screens, and
 * rotation switches the player between its framed layout and fullscreen.
 */
package com.calletro.il.ten.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.calletro.il.ten.Adapters.VodRelatedAdapter;
import com.calletro.il.ten.Ads.IxvinoAdProvider;
import com.calletro.il.ten.Ads.VideoPlayerController;
import com.calletro.il.ten.Cast.ConnectSDKMediaBeamer;
import com.calletro.il.ten.CustomViews.DragLayout;
import com.calletro.il.ten.EntryActivity;
import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.Services.PlayerNotificationReciever;
import com.calletro.il.ten.Utils.ConfigParser;
import com.calletro.il.ten.Utils.ConnectionManager;
import com.calletro.il.ten.Utils.ExoPlayer2Config;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.Utils.HLSTokenManager;
import com.calletro.il.ten.Utils.StoredConfigurations;
import com.calletro.il.ten.Utils.SwipeDismissTouchListener;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.util.ArrayList;

import net.ixvino.artisdk.api.AMContentState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity is cast to MainActivity throughout, and MainActivity.mInstance must be set
 * before any lifecycle callback runs.
 */
public class VodRelatedContentFragment extends Fragment {

    /**
     * Built from the episode list in makeRequest and kept so onConfigurationChanged can attach the
     * same adapter again on some boards.
     */
    private RecyclerView.Adapter relatedRecyclerViewAdapter;
    /**
     * Static, so the list view outlives this instance and is shared by every instance;
     * onCreateView reassigns it each time a page is built.
     */
    private static RecyclerView relatedRecyclerView;
    /**
     * First element of the video response; the open report in makeVideoRequest reads its fields
     * after the same callback has set it.
     */
    private JSONObject mJSONObject;
    /**
     * playerHolder is the slot in this page's layout; mPlayer is the separately inflated player
     * layout that onViewCreated adds into it and that ExoPlayer2Config.init receives.
     */
    private RelativeLayout playerHolder, mPlayer;
    public RelativeLayout mBackgroundPlayerLoader, mPlayerLoaderHolder;
    /**
     * Inner player_Layout view of mPlayer, handed to VideoPlayerController.
     */
    private RelativeLayout mPlayerView;
    /**
     * The holder's params as first laid out; setPlayerFullScreen(false) puts this object back
     * after fullscreen replaced it with MATCH_PARENT params. Because it is the object the holder
     * uses, a height set in makeVideoRequest while not fullscreen is kept in it.
     */
    private RelativeLayout.LayoutParams mFrameParams;
    /**
     * Holds the episode list first and is then overwritten by the video response, so it means the
     * episode list only until makeVideoRequest's response arrives.
     */
    private JSONArray mJsonArray;
    /**
     * Replaced in onCreate by the argument array; indexes 0 to 3 are read, plus positions counted
     * from the end in makeRequest.
     */
    private String[] mRecivedDataArray = new String[4];
    /**
     * Created only for the DFP and NONE providers, so it stays null on the ARIMEDIA path;
     * onDestroyView checks it before destroyDfp.
     */
    public VideoPlayerController videoPlayerController;
    /**
     * Read once when the instance is constructed, so a link that ConfigParser loads later is not
     * seen by this instance; the video id is appended to it for each video request.
     */
    private final String VideoURL = ConfigParser.getmAndroidVodLink();
    /**
     * Shared player wrapper from ExoPlayer2Config.getInstance. It is assigned in onViewCreated and
     * cleared at the end of onDestroy. A task posted by onDestroy may still release the player
     * after this field is cleared.
     */
    public ExoPlayer2Config exoPlayerConfig;

    /**
     * Root DragLayout returned from onCreateView. Its touch listener handles swipe-to-dismiss, and
     * smoothSlideTo is called on it after leaving fullscreen through the minimize button.
     */
    public DragLayout mainView;
    /**
     * Static id of the playing video, set from argument index 3 in onCreateView; it keys saved
     * positions, completes the video request URL and is sent in reports.
     */
    public static String VideoID;
    /**
     * Static list emptied in onCreate of each instance; nothing in this class adds to it.
     */
    public static ArrayList<String[]> mRelatedArrayList;
    /**
     * Season id from argument index 2, also copied to GlobalConfig.SEASON_ID and passed to the
     * adapter.
     */
    private String SeasonID;

    /**
     * The portrait lock set here lasts until makeVideoRequest passes
     * Configuration.ORIENTATION_UNDEFINED after playback setup; the video request's error listener
     * locks portrait again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //lock screen orientation until the content is displayed
        MainActivity.mInstance.lockScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Resets shared state before the page is built. getArguments() must be non-null and hold a
     * "data_from_image" array with at least three elements here, or this throws; index 3 is read
     * later in onCreateView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        if (mRelatedArrayList != null) {
            if (!mRelatedArrayList.isEmpty())
                mRelatedArrayList.clear();
        } else {
            mRelatedArrayList = new ArrayList<>();
        }

        // Content type 2 is handed to preparePlayerObject in makeVideoRequest; onResume prepares
        // again from the stored URL when the player's mContentType is 2.
        GlobalConfig.CONTENT_TYPE_MOFIFIER = 2;
        mRecivedDataArray = getArguments().getStringArray("data_from_image");
        SeasonID = mRecivedDataArray[2];
        GlobalConfig.SEASON_ID = SeasonID;
        // Clearing the cache sends the next requests to the network. Cancelling the "VideoRequest"
        // tag drops a video request that a previous page queued, and Volley does not deliver a
        // cancelled request's response.
        ConnectionManager.getInstance(getContext()).getRequestQueue().getCache().clear();
        ConnectionManager.getInstance(getContext()).getRequestQueue().cancelAll("VideoRequest");
        // exoPlayerConfig is assigned only in onViewCreated, so on a newly constructed instance it
        // is null here and nothing is released.
        if (exoPlayerConfig != null)
            exoPlayerConfig.releasePlayer();
        GlobalConfig.IS_PLAYER_RESIZED = false;

        //Display power saver if the device is in powersaver mode.
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // isPowerSaveMode needs API 21. The else binds to the innermost if, so EntryActivity shows
        // the dialog only when MainActivity.mInstance is null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            if (pm.isPowerSaveMode())
                if (MainActivity.mInstance != null)
                    MainActivity.mInstance.createPowerSaverDialog();
                else if (EntryActivity.mInstance != null)
                    EntryActivity.mInstance.createPowerSaverDialog();

        if (StoredConfigurations.getBooleanNegative()) {
            TutorialDialog tutorialDialog = new TutorialDialog();
            Bundle b = new Bundle();
            b.putInt("state", 2);
            tutorialDialog.setArguments(b);
            tutorialDialog.show(getActivity().getSupportFragmentManager(), "tutorial");
        }


    }

    /**
     * Returns the image of the list row at adapter position 1, or null. In fullscreen it locks
     * portrait and returns null. If that row is not bound, findViewHolderForAdapterPosition gives
     * null and reading its image throws. The catch then locks portrait and null is returned.
     */
    public ImageView getRelatedItem(int currentPosition){
        if (GlobalConfig.IS_FULLSCREEN) {
            ((MainActivity) getActivity()).lockScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return null;
        }

        try {
            return ((VodRelatedAdapter.RelatedViewHolder) relatedRecyclerView.findViewHolderForAdapterPosition(1)).mRelatedImage;
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            ((MainActivity) getActivity()).lockScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        return null;
    }



    /**
     * Builds the page: stops the activity's active player, hides the action bar, and sets up the
     * list, the player layout and swipe dismissal. Needs mRecivedDataArray to hold at least four
     * elements.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Stops any playback from the activity's active player config before this page sets up its
        // own.
        if (((MainActivity) getActivity()).getActiveExoPlayerConfig() != null)
            ((MainActivity) getActivity()).getActiveExoPlayerConfig().playerObject.stop();
        MainActivity.mInstance.hideActionBar(true);

        VideoID = mRecivedDataArray[3];
        Drawable mDivider = ContextCompat.getDrawable(getContext(), R.drawable.gray_px);
        //Inflate the views and initialize ui components.
        mainView = (DragLayout) inflater.inflate(R.layout.vod_mediaview, null);
        relatedRecyclerView = (RecyclerView) mainView.findViewById(R.id.vod_related_recyclerview);
        // Uses the 600-pixel default extra layout space, so rows past the visible area are laid
        // out before scrolling reaches them.
        VodLayoutMenager vodLayoutMenager = new VodLayoutMenager(getContext());
        relatedRecyclerView.setLayoutManager(vodLayoutMenager);
        relatedRecyclerView.addItemDecoration(new DividerItemDecoration(mDivider));
        playerHolder = (RelativeLayout) mainView.findViewById(R.id.vod_related_player_holder);
        // Held on its own until onViewCreated adds it to playerHolder.
        mPlayer = (RelativeLayout) inflater.inflate(R.layout.player_layout, null);
        mPlayerView = (RelativeLayout) mPlayer.findViewById(R.id.player_Layout);
        mBackgroundPlayerLoader = (RelativeLayout) mainView.findViewById(R.id.background_player_loader);
        mPlayerLoaderHolder = (RelativeLayout) mainView.findViewById(R.id.player_loader_holder);

        // Installs ExoPlayer2Config.defaultCookieManager as the process-wide CookieHandler when a
        // different one, or none, is set, so later URL connections share its cookie store.
        if (CookieHandler.getDefault() != ExoPlayer2Config.defaultCookieManager) {
            CookieHandler.setDefault(ExoPlayer2Config.defaultCookieManager);
        }


        // Swipe dismissal acts on playerHolder; canDismiss lets it proceed only while
        // GlobalConfig.IS_PLAYER_RESIZED is true.
        mainView.setOnTouchListener(new SwipeDismissTouchListener(playerHolder, new SwipeDismissTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(Object token) {
                if (!GlobalConfig.IS_PLAYER_RESIZED)
                    return false;

                return true;
            }

            @Override
            public void onDismiss(View view, Object token) {
                // Removes the fragment tagged "VODRELATED", ends a cast session when one is
                // running, and shows the action bar again. Any exception, such as a null activity
                // once detached, is printed and the remaining steps are skipped.
                if (getActivity() != null)
                    ((MainActivity) getActivity()).lockScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                try {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .remove(getActivity().getSupportFragmentManager().findFragmentByTag("VODRELATED"))
                            .commitAllowingStateLoss();

                    if (((MainActivity) getActivity()).mSessionManagerListener != null && GlobalConfig.IS_CASTING)
                        ((MainActivity) getActivity()).mSessionManager.endCurrentSession(true);


                    // This resets MainActivity.IS_PLAYER_RESIZED, a different field from the
                    // GlobalConfig.IS_PLAYER_RESIZED that canDismiss reads; onDestroy clears the
                    // GlobalConfig one.
                    MainActivity.IS_PLAYER_RESIZED = false;
                    MainActivity.mInstance.hideActionBar(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));


        return mainView;
    }

    /**
     * Runs after onCreateView, so playerHolder exists. The player layout is attached, the holder's
     * params are saved for leaving fullscreen, and the request chain starts.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        exoPlayerConfig = ExoPlayer2Config.getInstance(getContext());
        playerHolder.addView(mPlayer);
        // Captured before any fullscreen change, so setPlayerFullScreen(false) has the framed
        // params to put back.
        mFrameParams = (RelativeLayout.LayoutParams) playerHolder.getLayoutParams();

        // Starts the list request; the video request follows from either of its callbacks.
        makeRequest();

    }

    /**
     * Publishes share data, tags the share button, then requests the season's episodes newest
     * first, skipping GlobalConfig.CurrentRelatedVideoPosition entries. Both callbacks set the
     * list adapter and then call makeVideoRequest, so the video request is queued only after the
     * list request finishes. Must run while the view exists, since getView() is used.
     */
    public void makeRequest() {
        //Make a request to gather info of the current selected episode content and then get all related episodes
        MainActivity.mInstance.VOD_SHARE_DATA.put("title", mRecivedDataArray[0]);

        // Tests the second-to-last argument element with the activity's numPattern; on a match the
        // share tag takes the last element instead. With a six-element array, a match on element 4
        // puts element 5 in the tag; otherwise element 4 is used.
        boolean isNumber = ((MainActivity) getActivity()).numPattern.matcher(mRecivedDataArray[mRecivedDataArray.length - 2]).matches();

        int shareIndexFromEnd = 2;
        if (isNumber)
            shareIndexFromEnd = 1;
        // shareUrl is the second-to-last element whether or not it matched; error reports append
        // "&errorType=xml" to it.
        MainActivity.mInstance.VOD_SHARE_DATA.put("shareUrl", mRecivedDataArray[mRecivedDataArray.length - 2]);
        getView().findViewById(R.id.player_share_btn).setTag(new String[]{mRecivedDataArray[0], mRecivedDataArray[1], mRecivedDataArray[mRecivedDataArray.length -shareIndexFromEnd]});

        // The SeasonId filter comes from argument index 2. The skip comes from
        // GlobalConfig.CurrentRelatedVideoPosition, which onDestroy resets to 0 unless
        // NEXT_VIDEO_FUNC_CALLED was set.
        JsonArrayRequest episodesRequest = new JsonArrayRequest("http://api.tvchannel.example/vod/episode/getall?%24filter=SeasonId%20eq%20" + mRecivedDataArray[2] + "&%24skip=" + GlobalConfig.CurrentRelatedVideoPosition + "&%24orderby=ModifyDate%20desc", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                mJsonArray = response;
                for (int i = 0; i < mJsonArray.length(); i++)
                    try {
                        // Drops the current video from the list. JSONArray.remove exists from API
                        // 19, so on older devices the current video stays in the list.
                        if (mJsonArray.getJSONObject(i).getString("VideoId").equals(getVideoID()))
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                                mJsonArray.remove(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                // The adapter receives the whole argument array and the season id along with the
                // filtered list.
                relatedRecyclerViewAdapter = new VodRelatedAdapter(getContext(), mRecivedDataArray, mJsonArray, SeasonID);
                relatedRecyclerView.setAdapter(relatedRecyclerViewAdapter);
                // Chained here so the video request is queued only once the list response is
                // handled.
                makeVideoRequest();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the adapter is still built, with mJsonArray as an earlier response
                // left it, which is null on a first load, and the video request still goes ahead.
                VodRelatedAdapter adapter = new VodRelatedAdapter(getContext(), mRecivedDataArray, mJsonArray, SeasonID);
                relatedRecyclerView.setAdapter(adapter);
                // Wrapped in try because getContext() is null once the fragment is detached, and
                // makeText then throws.
                try {
                    Toast.makeText(getContext(), "Error retrieving data from server", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                makeVideoRequest();
            }
        });
        ConnectionManager.getInstance(getActivity()).addToRequestQueue(episodesRequest);
    }

    /**
     * Loads the playback details for VideoID, assembles the stream URL from the first object of
     * the response, and starts the player and the ad path for the current provider. It then posts
     * a media-opened report. Needs a preroll ad tag from ConfigParser; without one the page
     * removes itself and sends no request.
     */
    private void makeVideoRequest() {

        try {
            // Stores the preroll tag with "[timestamp]" replaced by whole seconds; at 1234567 ms
            // the text becomes 1234.
            if (ConfigParser.getInstance() != null && ConfigParser.getmDfpVodPrerollLinkUrl() != null)
                GlobalConfig.CURRENT_VIDEO_AD_TAG = ConfigParser.getmDfpVodPrerollLinkUrl().replace("[timestamp]", String.valueOf(System.currentTimeMillis()/1000));
            else {
                // Without a tag the page removes itself and returns before any video request is
                // queued.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .remove(this).commitAllowingStateLoss();
                Toast.makeText(getContext(), "Error Loading Video, Please try again later ", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (JSONException e) {
            // A JSONException from ConfigParser is only printed; the video request still goes out
            // with whatever ad tag was stored before.
            e.printStackTrace();
        }
        // Final so both callbacks can use them; the error reports and the open report are all
        // built into the same postJsonObject.
        final ArrayList<String> urlParts = new ArrayList<>();
        final JSONObject postJsonObject = new JSONObject();

        // The token manager gets the request URL here and, in the response, the M3GParams value as
        // its current token.
        HLSTokenManager.mInstance.setmUrl(VideoURL + VideoID);
        Log.i(getClass().getSimpleName(), "RequestTest 1: " + VideoURL + VideoID);
        JsonArrayRequest videoRequest = new JsonArrayRequest(VideoURL + VideoID, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                MainActivity.mInstance.hideActionBar(true);
                mJsonArray = response;
                StringBuilder mStringBuilder = null;
                try {
                    // Only the first element is read; an empty array throws JSONException here and
                    // takes the error path below.
                    mJSONObject = mJsonArray.getJSONObject(0);
                    urlParts.add(mJSONObject.getString("ProtocolType"));
                    // URL parts, joined later with no separator in this order: ProtocolType,
                    // ServerAddress with CR and LF removed, MediaRoot, MediaFile, StreamingType,
                    // M3GParams.
                    urlParts.add(mJSONObject.getString("ServerAddress").replace("\r", "").replace("\n", ""));
                    urlParts.add(mJSONObject.getString("MediaRoot"));
                    try {
                        ((MainActivity) getActivity()).DetermineConnectionMethod();
                    } catch (Exception e) {

                    }
                    // M3GBitrates goes in before ".mp4" in MediaFile: with MediaFile "ep.mp4" and
                    // M3GBitrates "_b" the part becomes "ep_b.mp4". String.replace changes every
                    // ".mp4" occurrence.
                    String m3gBitrates = mJSONObject.getString("M3GBitrates");
                    String m3gParams = mJSONObject.getString("M3GParams");
                    HLSTokenManager.mInstance.setmCurrentToken(m3gParams);
                    urlParts.add(mJSONObject.getString("MediaFile").replace(".mp4", m3gBitrates.concat(".mp4")));
                    urlParts.add(mJSONObject.getString("StreamingType"));
                    urlParts.add(m3gParams);

                    mStringBuilder = new StringBuilder();
                    for (int j = 0; j < urlParts.size(); j++)
                        mStringBuilder.append(urlParts.get(j));

                    Log.i("ResponseTest 1: ", mJSONObject.toString());
                    Log.i("RequestTest 2: ", mStringBuilder.toString());

                    // The assembled URL is saved, then used for the cast link, the player, the
                    // controller's content video and GlobalConfig.CURRENT_VOD_LINK.
                    StoredConfigurations.saveString(mStringBuilder.toString());
                    // The cast link is the same URL with every occurrence of the M3G bitrates and
                    // params swapped for the MWifi ones; slots 1 and 2 carry argument indexes 0
                    // and 1. A missing MWifi field throws here, before the player is touched, and
                    // lands in the JSONException path.
                    GlobalConfig.CURRENT_CAST_LINK[0] = mStringBuilder.toString().replace(mJSONObject.getString("M3GBitrates"), mJSONObject.getString("MWifiBitrates")).replace(mJSONObject.getString("M3GParams"), mJSONObject.getString("MWifiParams"));
                    GlobalConfig.CURRENT_CAST_LINK[1] = mRecivedDataArray[0];
                    GlobalConfig.CURRENT_CAST_LINK[2] = mRecivedDataArray[1];

                    // Any exception from init, including the NullPointerException when onDestroy
                    // has already cleared exoPlayerConfig, shows a toast and removes the
                    // "VODRELATED" fragment. The return also skips the open report.
                    try {
                        exoPlayerConfig.init(mPlayer, false, mStringBuilder.toString()); // create the player instance
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (getContext() != null) {
                            try {
                                Toast.makeText(getContext(), "Error Loading Video, Please try again later ", Toast.LENGTH_SHORT).show();
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                        if (getActivity() != null)
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .remove(getActivity().getSupportFragmentManager().findFragmentByTag("VODRELATED"))
                                    .commitAllowingStateLoss();
                        return;
                    }

                    if (exoPlayerConfig == null) {
                        Toast.makeText(getContext(), "Error Loading Video, Please try again later ", Toast.LENGTH_SHORT).show();
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .remove(VodRelatedContentFragment.this).commitAllowingStateLoss();
                        return;
                    }

                    // Providers 0 and 2 play through VideoPlayerController. Provider 1 goes
                    // through IxvinoAdProvider and gets no controller here, so any later use of
                    // videoPlayerController has to stay behind the same provider check.
                    if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER || GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.NONE_AD_PROVIDER)
                        videoPlayerController = new VideoPlayerController(getContext(), exoPlayerConfig, mPlayerView);

                    // Marks the shared player active before preparing it with
                    // GlobalConfig.CONTENT_TYPE_MOFIFIER, which onCreate set to 2 unless onResume
                    // has changed it since.
                    ExoPlayer2Config.PLAYER_STATE = ExoPlayer2Config.PLAYER_STATE_ACTIVE;
                    exoPlayerConfig.preparePlayerObject(false, mStringBuilder.toString(), GlobalConfig.CONTENT_TYPE_MOFIFIER, true);

                    // Same provider test as the controller creation, so the controller is non-null
                    // here; it is paused and given the content URL before anything starts below.
                    if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER || GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.NONE_AD_PROVIDER) {
                        videoPlayerController.pause();
                        videoPlayerController.setContentVideo(mStringBuilder.toString());
                    }
                    GlobalConfig.CURRENT_VOD_LINK = mStringBuilder.toString();
                    // Releases the portrait lock from onAttach once the player is set up.
                    MainActivity.mInstance.lockScreenOrientation(Configuration.ORIENTATION_UNDEFINED);
                    // A saved position of 0 starts playback directly: DFP through the controller's
                    // play, NONE by resuming content as after an ad. Both need
                    // ExoPlayer2Config.playerControl, and for ARIMEDIA nothing starts here. A
                    // non-zero position, saved by onPause, opens the last-position dialog for
                    // every provider except ARIMEDIA.
                    if (StoredConfigurations.getPositionByVideoID(getVideoID()) == 0) {
                        Log.d("LastPositionDialog", "StoredConfigurations.getPositionByVideoID(getVideoID()) == 0");
                        if (ExoPlayer2Config.playerControl != null && GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER) {
                            Log.d("Firebase", "!didSentAdRequest: GlobalConfig.DFP_AD_PROVIDER");
                            videoPlayerController.play();
                        } else if (ExoPlayer2Config.playerControl != null && GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.NONE_AD_PROVIDER) {
                            Log.d("Firebase", "!didSentAdRequest: GlobalConfig.NONE_AD_PROVIDER");
                            videoPlayerController.getmVideoPlayerWithAdPlayback().resumeContentAfterAdPlayback();
                        }
                    } else if (GlobalConfig.CURRENT_AD_PROVIDER != GlobalConfig.ARIMEDIA_AD_PROVIDER) {
                        Log.d("LastPositionDialog", "StoredConfigurations.getPositionByVideoID(getVideoID()) != 0, showLastPositionDialog");
                        showLastPositionDialog();
                    }

                    // Sizes the holder from its current width: if ASPECT_RATIO_MODIFIER were 1.6,
                    // a 1080-pixel width gives a height of 675 after truncation. A holder not yet
                    // laid out has width 0 and gets height 0.
                    ViewGroup.LayoutParams lp = playerHolder.getLayoutParams();
                    lp.height = (int) (playerHolder.getWidth() / MainActivity.ASPECT_RATIO_MODIFIER);
                    playerHolder.setLayoutParams(lp);
                } catch (JSONException e) {
                    // Reached when a read field is missing or cannot be converted. The action bar
                    // returns, showProgressDialog is called with false, and the player is
                    // minimized. An error report with the show id and the share URL plus
                    // "&errorType=xml" is then posted, and the return skips the open report.
                    e.printStackTrace();
                    MainActivity.mInstance.getSupportActionBar().show();
                    MainActivity.mInstance.hideActionBar(false);
                    MainActivity.mInstance.showProgressDialog("", "", false, null);
                    Toast.makeText(getContext(), getString(R.string.player_no_content_error_msg), Toast.LENGTH_SHORT).show();
                    MainActivity.mInstance.minimizeclicked(null);
                    try {
                        postJsonObject.put("showID", VideoID);
                        postJsonObject.put("referrer", MainActivity.mInstance.VOD_SHARE_DATA.get("shareUrl") + "&errorType=xml");
                    } catch (JSONException e9) {
                        e9.printStackTrace();
                    }
                    postVideoDataToTheServer(postJsonObject, ConfigParser.getmPostVodLinkError());
                    return;
                }

                // Open report, sent only after playback setup. A missing RefID, MediaFileID or
                // CampaignID throws and quietly skips the post. ShowTitle is read with get, so any
                // JSON type is accepted, and c_ip comes from the activity.
                try {
                    postJsonObject.put("refID", mJSONObject.getString("RefID"));
                    postJsonObject.put("mediaFileID", mJSONObject.getString("MediaFileID"));
                    postJsonObject.put("showID", VideoID);
                    postJsonObject.put("campaignId", mJSONObject.getString("CampaignID"));
                    postJsonObject.put("showTitle", mJSONObject.get("ShowTitle"));
                    postJsonObject.put("cs_url", mStringBuilder.toString());
                    postJsonObject.put("c_ip", ((MainActivity) getActivity()).getIp());
                    postJsonObject.put("eventType", "MediaOpened - ExternalAndroidPlayer");
                    postJsonObject.put("platformType", "Android");
                    postJsonObject.put("userID", "USER_ID_PLACEHOLDER");
                    postVideoDataToTheServer(postJsonObject, ConfigParser.getmPostVodLink());
                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast and the dialog call use the activity only while attached, otherwise
                // MainActivity.mInstance; the host activity is cast to GlobalConfig for the dialog
                // call.
                if (getActivity() != null) {
                    Toast.makeText(getContext(), getString(R.string.player_no_content_error_msg), Toast.LENGTH_SHORT).show();
                }
                if (getActivity() != null) {
                    Log.d("1820", "GlobalConfig !null ");
                    ((GlobalConfig) getActivity()).showProgressDialog("", "", false, null);
                } else {
                    Log.d("1820", "GlobalConfig null ");
                    MainActivity.mInstance.showProgressDialog("", "", false, null);
                }
                // Returns to portrait and minimizes the player, then posts the same error report
                // as the parse-failure path.
                MainActivity.mInstance.lockScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                MainActivity.mInstance.minimizeclicked(null);
                try {
                    postJsonObject.put("showID", VideoID);
                    postJsonObject.put("referrer", MainActivity.mInstance.VOD_SHARE_DATA.get("shareUrl") + "&errorType=xml");
                    postVideoDataToTheServer(postJsonObject, ConfigParser.getmPostVodLinkError());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


        // Matches the cancelAll in onCreate, so a later page can drop this request.
        videoRequest.setTag("VideoRequest");
        ConnectionManager.getInstance(getActivity()).addToRequestQueue(videoRequest);

    }

    /**
     * Prepares the existing player again when the fragment starts; nothing happens until the
     * config and its playerObject exist.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("Firebase", "VodRelatedContentFragment onStart: ");
        if (exoPlayerConfig != null && exoPlayerConfig.playerObject != null) {
            exoPlayerConfig.preparePlayer();
        }

    }

    /**
     * Restores playback after the fragment returns. Relies on exoPlayerConfig having been set in
     * onViewCreated, which precedes the first onResume. While casting, the local player is left
     * alone.
     */
    @Override
    public void onResume() {

        super.onResume();

        Log.d("Firebase", "VodRelatedContentFragment onResume: exoPlayerConfig.isAdPlayin " + ExoPlayer2Config.isAdPlayin);

        ExoPlayer2Config.IS_PARENT_DESTROYED = true;
        // onResume sends RESUME only in Ixvino state 3. onStop sends STOP in every other state.
        if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER && GlobalConfig.ARTI_CURRENT_VIDEO_STATE == 3)
            IxvinoAdProvider.getInstance().updateVideoState(AMContentState.VIDEO_STATE_RESUME);

        LiveTab.mSocketOriginalState = 0;

        ExoPlayer2Config.PLAYER_STATE = ExoPlayer2Config.PLAYER_STATE_ACTIVE;
        // The action bar is visible while the player is resized and hidden otherwise.
        if (GlobalConfig.IS_PLAYER_RESIZED)
            MainActivity.mInstance.hideActionBar(false);
        else
            MainActivity.mInstance.hideActionBar(true);

        if (GlobalConfig.IS_CASTING)
            return;

        // mStopPosition above 0 means the player was stopped with progress. Content type 2 is
        // prepared again from the stored URL. Other types seek to the current position, first
        // copying the type into CONTENT_TYPE_MOFIFIER when an ad was playing.
        if (exoPlayerConfig.mStopPosition > 0) {
            Log.d("ExoPlayer", "onResume exoPlayerConfig.mStopPosition > 0");
            if (exoPlayerConfig.mContentType == 2) {
                if (exoPlayerConfig.playerObject != null) {
                    exoPlayerConfig.preparePlayerObject(true, exoPlayerConfig.mUrl, exoPlayerConfig.mContentType, false);
                }
            } else {

                if (ExoPlayer2Config.isAdPlayin)
                    GlobalConfig.CONTENT_TYPE_MOFIFIER = exoPlayerConfig.mContentType;

                Log.d("ExoPlayer", "seekTo onResume 1: " + exoPlayerConfig.getCurrentPosition());
                exoPlayerConfig.seekTo(exoPlayerConfig.getCurrentPosition());
            }

            // Seeks again when there is a position or an ad is running, after either content type
            // branch.
            if (exoPlayerConfig.getCurrentPosition() > 0 || ExoPlayer2Config.isAdPlayin) {
                Log.d("ExoPlayer", "seekTo onResume 2: " + exoPlayerConfig.getCurrentPosition());
                exoPlayerConfig.seekTo(exoPlayerConfig.getCurrentPosition());
            }

            // For an Ixvino midroll, the content is paused with its UI hidden and content type
            // set to 3. A live stream is stopped 500 ms later, a non-live one goes through
            // playSelected(true, false), and the ad resumes last.
            if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER && ExoPlayer2Config.isAdPlayin) {   //resume midroll.
                Log.d("ExoPlayer", "Resume midroll for Ixvino ");
                // Ixvino state 4 sends PAUSE before the ad is resumed, here and in the preroll
                // path below.
                if (GlobalConfig.ARTI_CURRENT_VIDEO_STATE == 4)
                    IxvinoAdProvider.getInstance().updateVideoState(AMContentState.VIDEO_STATE_PAUSE);
                GlobalConfig.CONTENT_TYPE_MOFIFIER = 3;
                exoPlayerConfig.getmVideoPlayerController().pause();
                ExoPlayer2Config.isAdPlayin = true;
                exoPlayerConfig.hideUI(true);
                if (exoPlayerConfig.mIsLive) {
                    exoPlayerConfig.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exoPlayerConfig.playerObject.stop();
                        }
                    }, 500);
                } else
                    exoPlayerConfig.playSelected(true, false);
                IxvinoAdProvider.getInstance().resumeArtiAd();
            } else {
                // Any other provider, or no ad playing, continues content through
                // playSelected(false, false).
                exoPlayerConfig.playSelected(false, false);
            }
        } else {
            // With no stop position, only an Ixvino ad that was playing is resumed; content is
            // left as it is.
            Log.d("ExoPlayer", "Resume preroll for Ixvino ");
            if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER && ExoPlayer2Config.isAdPlayin) {
                if (GlobalConfig.ARTI_CURRENT_VIDEO_STATE == 4)
                    IxvinoAdProvider.getInstance().updateVideoState(AMContentState.VIDEO_STATE_PAUSE);
                IxvinoAdProvider.getInstance().resumeArtiAd();
            }
        }

    }


    /**
     * onCreateView replaces VideoID from argument index 3, so a value set before then does not
     * last.
     */
    public void setVideoID(String VIDEO_ID) {
        VideoID = VIDEO_ID;
    }

    /**
     * Pauses through playerControl and stores the stop position under VideoID. makeVideoRequest
     * reads it back with getPositionByVideoID to choose between starting directly and the
     * last-position dialog. When exoPlayerConfig or playerControl is null, nothing is saved.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("Firebase", "onPause: exoPlayerConfig.mBackgroundPlayEnabled: " + StoredConfigurations.getBoolean("backgroundPlay"));
        // The Ixvino ad keeps running in the background only when the "backgroundPlay" setting
        // is on.
        if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER && !StoredConfigurations.getBoolean("backgroundPlay"))
            IxvinoAdProvider.getInstance().pauseArtiAd();

        if (exoPlayerConfig != null && ExoPlayer2Config.playerControl != null) {
            Log.d("ExoPlayer", "onPause exoPlayerConfig.getmStopPosition() " + exoPlayerConfig.getmStopPosition());
            ExoPlayer2Config.playerControl.handlePause();
            StoredConfigurations.saveCurrentPosition(VideoID, exoPlayerConfig.getmStopPosition());
        } else {
            Log.d("ExoPlayer", "exoPlayerConfig == null || exoPlayerConfig.playerControl == null");
        }

    }


    @Override
    public void onStop() {
        super.onStop();
        Log.d("DFP", "onStop: ");
        if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER && GlobalConfig.ARTI_CURRENT_VIDEO_STATE != 3)
            IxvinoAdProvider.getInstance().updateVideoState(AMContentState.VIDEO_STATE_STOP);

        if (!ExoPlayer2Config.isAdPlayin && exoPlayerConfig.getCurrentPosition() < exoPlayerConfig.getDuration())
            Log.d("CURRENT_POSITION", "onStop: " + exoPlayerConfig.getCurrentPosition());

        if (exoPlayerConfig != null)
            exoPlayerConfig.hidePlayerLoader("VodRelatedContentFragment onStop");

        // Shows the action bar unless an added "ALLSHOWSFRAGMENT" is present;
        // onConfigurationChanged applies the same test.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") == null || !getActivity().getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded()) {
            MainActivity.mInstance.hideActionBar(false);
        }
    }

    /**
     * Stops remote and local playback and resets shared flags; the local player is torn down by a
     * posted task, and the notification is cancelled.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.d("Firebase", "VodRelated onDestroy1: ");
        try {
            Log.d("Firebase", "VodRelated onDestroy2: ");
            // mMediaControl is static on ConnectSDKMediaBeamer; stop gets a null listener, and a
            // NullPointerException is only logged.
            if (ConnectSDKMediaBeamer.mMediaControl != null) {
                Log.d("Firebase", "VodRelated onDestroy3: ");
                ConnectSDKMediaBeamer.mMediaControl.stop(null);
            }
        } catch (NullPointerException e) {
            Log.d("Firebase", "VodRelated onDestroy4: ");
            e.printStackTrace();
        }


        // While casting, the remote media client is paused; any failure, such as a missing session
        // listener, is logged.
        if (GlobalConfig.IS_CASTING) {
            try {
                Log.d("Firebase", "VodRelated onDestroy5: ");
                ((MainActivity) getActivity()).mSessionManagerListener.remoteMediaClient.pause();
            } catch (Exception e) {
                Log.d("Firebase", "VodRelated onDestroy6: ");
                e.printStackTrace();
            }
        }

        ExoPlayer2Config.IS_PARENT_DESTROYED = true;
        MainActivity.mInstance.lockScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (exoPlayerConfig != null && exoPlayerConfig.playerObject != null) {
            Log.d("Firebase", "VodRelated onDestroy7: ");
            // Teardown of ad, playback and player is posted 1000 ms later on the player config
            // instead of running here. The field is cleared below, so the task keeps the config
            // and this page's player; a player that another page has made since is left to it.
            final ExoPlayer2Config config = exoPlayerConfig;
            final SimpleExoPlayer player = exoPlayerConfig.playerObject;
            exoPlayerConfig.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("Firebase", "VodRelated onDestroy8: ");
                    if (config.playerObject == player) {
                        try {
                            Log.d("Firebase", "VodRelated onDestroy9: ");
                            config.stopAd();
                            config.stopPlayback();
                            config.releasePlayer();
                        } catch (Exception e) {
                            Log.d("Firebase", "VodRelated onDestroy10: ");
                            e.printStackTrace();
                        }
                    }

                }
            }, 1000);
        }
        try {
            Log.d("Firebase", "VodRelated onDestroy11: ");
            MainActivity.mInstance.hideActionBar(false);
        } catch (NullPointerException e) {
            Log.d("Firebase", "VodRelated onDestroy12: ");
        }
        GlobalConfig.IS_PLAYER_RESIZED = false;

        Log.d("NextVodVideo", "Vod Related Content Fragment onDestroy: ");

        // Unless NEXT_VIDEO_FUNC_CALLED was set, the skip used by makeRequest goes back to 0 for
        // the next page. When it was set, the position is kept and the flag is consumed here.
        if (!GlobalConfig.NEXT_VIDEO_FUNC_CALLED) {
            Log.d("Firebase", "VodRelated onDestroy13: ");
            GlobalConfig.CurrentRelatedVideoPosition = 0;
        } else {
            Log.d("Firebase", "VodRelated onDestroy14: ");
            GlobalConfig.NEXT_VIDEO_FUNC_CALLED = false;
        }

        // Cancels id 3, the id createMediaVODNotification posts under.
        clearNotification();

        // Cleared after the posted task took its own reference, so that task can still release the
        // player.
        if (exoPlayerConfig != null) {
            Log.d("Firebase", "VodRelated onDestroy15: ");
            exoPlayerConfig = null;
        }


    }

    /**
     * Runs before onDestroy. ARIMEDIA destroys the Ixvino SDK; DFP destroys the controller when
     * one was created. isAdPlayin is cleared for every provider, so a later onResume does not take
     * the ad branches.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("DFP", "onDestroyView: ");
        if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER)
            IxvinoAdProvider.getInstance().destroyAMSdk();
        else if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER && videoPlayerController != null)
            videoPlayerController.destroyDfp();
        ExoPlayer2Config.isAdPlayin = false;
    }

    public String getVideoID() {
        return VideoID;
    }

    /**
     * Holder Y saved before a resized player goes fullscreen; it is restored on return to portrait
     * only when above 0.
     */
    private float oldY = 0;

    /**
     * Landscape makes the player fullscreen with immersive system UI, first undoing the resized
     * layout; portrait reverses it. Relies on playerHolder and the activity being present.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            GlobalConfig.IS_FULLSCREEN = true;
            // A resized player is shrunk by scale. Fullscreen doubles mainView's X scale and the
            // holder's Y scale and moves both to the origin, and portrait halves them again: 0.5
            // becomes 1.0 and then 0.5. Controls are made opaque here and transparent on return.
            if (GlobalConfig.IS_PLAYER_RESIZED) {
                oldY = playerHolder.getY();
                playerHolder.setY(0);
                mainView.setScaleX(mainView.getScaleX() * 2);
                mainView.setX(0);
                playerHolder.setX(0);
                playerHolder.setScaleY(playerHolder.getScaleY() * 2);

                playerHolder.findViewById(R.id.player_minimize_btn).setAlpha(1);
                playerHolder.findViewById(R.id.player_share_btn).setAlpha(1);
                playerHolder.findViewById(R.id.player_seekbar).setAlpha(1);
                playerHolder.findViewById(R.id.player_play_btn).setAlpha(1);
                playerHolder.findViewById(R.id.player_timeline).setAlpha(1);
                if (exoPlayerConfig != null)
                    exoPlayerConfig.showCastButtonIfDevicesAvailable(false);

                playerHolder.findViewById(R.id.player_full_screen_btn).setAlpha(1);


            }


            // Hides the navigation and status bars and lays content out behind them; IMMERSIVE
            // keeps the bars hidden until the user swipes from an edge.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
            );


            setPlayerFullScreen(true /*fullscreen*/);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait leaves fullscreen in every branch below.
            GlobalConfig.IS_FULLSCREEN = false;

            // Coming back through the minimize button: leave fullscreen, slide the DragLayout to
            // 1f after 800 ms, clear the flag and skip the resized-layout restore.
            if (MainActivity.CAME_FROM_MINIMZE_BTN) {
                setPlayerFullScreen(false /*fullscreen*/);
                mainView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainView.smoothSlideTo(1f);
                    }
                }, 800);

                MainActivity.CAME_FROM_MINIMZE_BTN = false;
                return;
            }

            // Restores a resized player only when its Y was saved in landscape, and shows the
            // action bar under the same "ALLSHOWSFRAGMENT" test as onStop.
            if (oldY > 0 && GlobalConfig.IS_PLAYER_RESIZED && !MainActivity.CAME_FROM_MINIMZE_BTN) {

                playerHolder.setY(oldY);
                mainView.setX(0);
                playerHolder.setX(0);
                mainView.setScaleX(mainView.getScaleX() / 2);
                playerHolder.setScaleY(playerHolder.getScaleY() / 2);
                playerHolder.findViewById(R.id.player_minimize_btn).setAlpha(0);
                playerHolder.findViewById(R.id.player_share_btn).setAlpha(0);
                playerHolder.findViewById(R.id.player_full_screen_btn).setAlpha(0);
                playerHolder.findViewById(R.id.player_seekbar).setAlpha(0);
                playerHolder.findViewById(R.id.player_play_btn).setAlpha(0);
                playerHolder.findViewById(R.id.player_timeline).setAlpha(0);
                if (exoPlayerConfig != null)
                    exoPlayerConfig.showCastButtonIfDevicesAvailable(true);
                if (getActivity().getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") == null || !getActivity().getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded()) {
                    ((MainActivity) getActivity()).hideActionBar(false);
                }
            }

            MainActivity.CAME_FROM_MINIMZE_BTN = false;
            setPlayerFullScreen(false /*fullscreen*/);
        }

        // On boards whose name contains "msm" or "angler", the same adapter is set again 100 ms
        // after leaving fullscreen, which makes the list rebind its rows. This is skipped when the
        // list has no adapter by then.
        if ((!GlobalConfig.IS_FULLSCREEN && Build.BOARD.contains("msm")) || (!GlobalConfig.IS_FULLSCREEN && Build.BOARD.contains("angler"))) {
            relatedRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(relatedRecyclerView!=null && relatedRecyclerView.getAdapter()!=null) {
                        relatedRecyclerView.setAdapter(relatedRecyclerViewAdapter);
                    }
                }
            }, 100);

        }
    }

    /**
     * onCreate overwrites this from the arguments, so only a call after onCreate changes what the
     * page uses.
     */
    public void setmRecivedDataArray(String[] mRecivedDataArray) {
        this.mRecivedDataArray = mRecivedDataArray;
    }

    /**
     * LinearLayoutManager that asks for extra layout space, so rows outside the viewport are laid
     * out in advance.
     */
    class VodLayoutMenager extends LinearLayoutManager {

        private static final int DEFAULT_EXTRA_LAYOUT_SPACE = 600;
        /**
         * Any value of 0 or below, including the initial -1, falls back to 600 pixels;
         * setExtraLayoutSpace(0) still gives 600.
         */
        private int extraLayoutSpace = -1;
        private Context context;

        /**
         * Only this constructor keeps the context; it is the one onCreateView uses.
         */
        public VodLayoutMenager(Context context) {
            super(context);
            this.context = context;
        }

        public VodLayoutMenager(Context context, int orientation, boolean reverseLayout, int extraLayoutSpace) {
            super(context, orientation, reverseLayout);
            this.extraLayoutSpace = extraLayoutSpace;
        }

        public VodLayoutMenager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int extraLayoutSpace) {
            super(context, attrs, defStyleAttr, defStyleRes);
            this.extraLayoutSpace = extraLayoutSpace;
        }

        public void setExtraLayoutSpace(int extraLayoutSpace) {
            this.extraLayoutSpace = extraLayoutSpace;
        }

        /**
         * Returns the extra pixels LinearLayoutManager lays out beyond the visible area.
         */
        @Override
        protected int getExtraLayoutSpace(RecyclerView.State state) {
            if (extraLayoutSpace > 0) {
                return extraLayoutSpace;
            }
            return DEFAULT_EXTRA_LAYOUT_SPACE;
        }
    }

    /**
     * Switches the holder between MATCH_PARENT params with the list gone and the saved
     * mFrameParams with the list shown. It mirrors the state to the activity's ad view and the
     * player UI. Needs exoPlayerConfig, so it works only between onViewCreated and onDestroy.
     */
    private void setPlayerFullScreen(boolean fullscreen) {
        GlobalConfig.IS_FULLSCREEN = fullscreen;

        if (fullscreen) {
            playerHolder.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            relatedRecyclerView.setVisibility(View.GONE);
            ((MainActivity) getActivity()).hideADView(fullscreen);
            playerHolder.invalidate();
            exoPlayerConfig.setFullScreenUI(fullscreen);
            ((MainActivity) getActivity()).hideActionBar(true);
        } else {
            playerHolder.setLayoutParams(mFrameParams);
            relatedRecyclerView.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).hideADView(fullscreen);
            playerHolder.requestLayout();
            playerHolder.invalidate();
            exoPlayerConfig.setFullScreenUI(fullscreen);
            // Leaving fullscreen shows the action bar only for a resized player; otherwise the
            // action bar is left unchanged.
            if (GlobalConfig.IS_PLAYER_RESIZED)
                ((MainActivity) getActivity()).hideActionBar(false);
        }

    }


    /**
     * Draws a drawable divider between list rows, using the drawable's intrinsic height both for
     * the gap and for the drawn line.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private final Drawable mDivider;

        public DividerItemDecoration(Drawable divider) {
            mDivider = divider;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // The first adapter item gets no top gap; every other row is pushed down by the
            // divider height, and onDraw paints the divider into that space below the row above.
            if (parent.getChildAdapterPosition(view) == 0) {
                return;
            }
            outRect.top = mDivider.getIntrinsicHeight();
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            // Draws below every attached child except the last, so 5 children give 4 dividers.
            // Each spans the padded width and starts at the child's bottom margin.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    /**
     * Gives callers the framed params that setPlayerFullScreen(false) restores.
     */
    public RelativeLayout.LayoutParams getmFrameParams() {
        return mFrameParams;
    }


    public final boolean didSentAdRequest = false;
    private final String TAG = "Firebase";
    private JSONObject lastVideoObject = null;

    /**
     * Posts the JSON as a UTF-8 body with a JSON content type. Both listeners are empty, so
     * success and failure are ignored. Used for the media-opened report and the error reports.
     */
    private void postVideoDataToTheServer(JSONObject postJsonObject, String postLink) {
        final String mRequestBody = postJsonObject.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, postLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }

            // The reply body is not read; only the status code becomes the string result, or an
            // empty string for a null response.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                parsed = response != null ? String.valueOf(response.statusCode) : "";
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        ConnectionManager.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Shown only while attached, under the tag "LastPositionDialog".
     */
    private void showLastPositionDialog() {
        LastPositionDialog lastPositionDialog = new LastPositionDialog();
        if (getActivity() != null) {
            lastPositionDialog.show(getActivity().getSupportFragmentManager(), "LastPositionDialog");
        }
    }

    /**
     * Hiding slides the fragment root down by half its height and to x 0 while the list fades out
     * over 500 ms, and sets the list GONE at once. Showing makes the list visible again without
     * animation.
     */
    public void hideContent(boolean shouldHide) {
        if (shouldHide) {
            ObjectAnimator translateY = ObjectAnimator.ofFloat(getView(), View.TRANSLATION_Y, 0, getView().getHeight() / 2);
            ObjectAnimator translateX = ObjectAnimator.ofFloat(getView(), View.TRANSLATION_X, getView().getX(), 0);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(playerHolder, View.SCALE_X, playerHolder.getWidth(), playerHolder.getWidth() / 4);
            ObjectAnimator hideContent = ObjectAnimator.ofFloat(relatedRecyclerView, View.ALPHA, 1, 0);
            AnimatorSet animation = new AnimatorSet();
            animation.setDuration(500);
            animation.playTogether(translateY, hideContent, translateX);
            animation.start();
            relatedRecyclerView.setVisibility(View.GONE);

        } else {
            relatedRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts notification id 3 with the episode title and one play or pause action that broadcasts
     * to PlayerNotificationReciever. Picasso loads the last clicked image. onPrepareLoad can post
     * before the image is ready, and onBitmapLoaded or onBitmapFailed post again with the same
     * builder.
     */
    public void createMediaVODNotification(boolean isPlaying) {
        //Mediacontroller intents
        Intent intent = new Intent(getContext(), PlayerNotificationReciever.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call.
        final PendingIntent pending = PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final String channelId = getString(R.string.background_player_notification_channel_id);
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getContext(), channelId);
        // One-element array, so the anonymous Target can store the bitmap through a final
        // variable.
        final Bitmap[] mBitmap = {null};
        Log.d("Firebase", "createMediaVODNotification: MainActivity.mInstance.mCurrentClickedDrawableURL: " + MainActivity.mInstance.mCurrentClickedDrawableURL);
        // Picasso rejects an empty path, so a null or empty URL becomes "default", which is then
        // loaded like any other path.
        if (MainActivity.mInstance.mCurrentClickedDrawableURL == null || MainActivity.mInstance.mCurrentClickedDrawableURL.equals(""))
            MainActivity.mInstance.mCurrentClickedDrawableURL = "default";
        Picasso.with(getContext()).load(MainActivity.mInstance.mCurrentClickedDrawableURL).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (getActivity() != null) {
                    NotificationManager mNotificationManager =
                            (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                        createChannel(mNotificationManager, channelId);

                    mBitmap[0] = bitmap;
                    // Play action while paused, pause action while playing. The action is added
                    // only when the builder has none, since onPrepareLoad may already have added
                    // one.
                    if (!isPlaying) {
                        if (mBuilder.mActions.size() < 1) {
                            mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                    .setSmallIcon(R.drawable.logo10)
                                    .setLargeIcon(mBitmap[0])
                                    .addAction(android.R.drawable.ic_media_play, "vibiton", pending)
                                    .setContentTitle("Example TV VOD")
                                    .setContentText(mRecivedDataArray[0])
                                    .setAutoCancel(true)
                                    .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                                            .setShowActionsInCompactView(0));
                        } else {
                            mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                    .setSmallIcon(R.drawable.logo10)
                                    .setLargeIcon(mBitmap[0])
                                    .setContentTitle("Example TV VOD")
                                    .setContentText(mRecivedDataArray[0])
                                    .setAutoCancel(true)
                                    .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                                            .setShowActionsInCompactView(0));
                        }

                    } else {
                        if (mBuilder.mActions.size() < 1) {
                            mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                    .setSmallIcon(R.drawable.logo10)
                                    .setLargeIcon(mBitmap[0])
                                    .addAction(android.R.drawable.ic_media_pause, "vibiton", pending)
                                    .setContentTitle("Example TV VOD")
                                    .setContentText(mRecivedDataArray[0])
                                    .setAutoCancel(true)
                                    .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                                            .setShowActionsInCompactView(0));
                        } else {
                            mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                    .setSmallIcon(R.drawable.logo10)
                                    .setLargeIcon(mBitmap[0])
                                    .setContentTitle("Example TV VOD")
                                    .setContentText(mRecivedDataArray[0])
                                    .setAutoCancel(true)
                                    .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                                            .setShowActionsInCompactView(0));
                        }


                    }

                    // Same id 3 in every callback, so each post replaces the previous
                    // notification.
                    mNotificationManager.notify(3, mBuilder.build());
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

                if (getActivity() != null) {
                    // onPrepareLoad may have added the play/pause action already.
                    mBuilder.mActions.clear();
                    NotificationManager mNotificationManager =
                            (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                        createChannel(mNotificationManager, channelId);

                    // No large icon here; the actions were cleared just above, so exactly one
                    // action is added.
                    if (!isPlaying) {
                        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .setSmallIcon(R.drawable.logo10)
                                .addAction(android.R.drawable.ic_media_play, "vibiton", pending)
                                .setContentTitle("Example TV VOD")
                                .setContentText(mRecivedDataArray[0])
                                .setAutoCancel(true)
                                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                                        .setShowActionsInCompactView(0));

                    } else {
                        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .setSmallIcon(R.drawable.logo10)
                                .addAction(android.R.drawable.ic_media_pause, "vibiton", pending)
                                .setContentTitle("Example TV VOD")
                                .setContentText(mRecivedDataArray[0])
                                .setAutoCancel(true)
                                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                                        .setShowActionsInCompactView(0));

                    }

                    mNotificationManager.notify(3, mBuilder.build());
                }


            }

            // mBitmap[0] is still null here, so this first post has no large icon.
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                if (getActivity() != null) {
                    NotificationManager mNotificationManager =
                            (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                        createChannel(mNotificationManager, channelId);

                    if (!isPlaying) {
                        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .setSmallIcon(R.drawable.logo10)
                                .setLargeIcon(mBitmap[0])
                                .addAction(android.R.drawable.ic_media_play, "vibiton", pending)
                                .setContentTitle("Example TV VOD")
                                .setContentText(mRecivedDataArray[0])
                                .setAutoCancel(true)
                                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                                        .setShowActionsInCompactView(0));

                    } else {
                        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .setSmallIcon(R.drawable.logo10)
                                .setLargeIcon(mBitmap[0])
                                .addAction(android.R.drawable.ic_media_pause, "vibiton", pending)
                                .setContentTitle("Example TV VOD")
                                .setContentText(mRecivedDataArray[0])
                                .setAutoCancel(true)
                                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                                        .setShowActionsInCompactView(0));
                    }

                    mNotificationManager.notify(3, mBuilder.build());
                }
            }
        });


    }

    /**
     * Called before each notify on API 26 and above; the platform keeps one channel per id, and
     * the id doubles as the channel's visible name.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(NotificationManager mNotificationManager, String channelId) {
        Log.d("VOD_BACKGROUND_PLAYER", "createChannel: ");
        // The user-visible name of the channel.
        CharSequence name = channelId;

        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);

        mNotificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Cancels notification id 3; needs an attached context, as in onDestroy.
     */
    public void clearNotification() {
        Log.d("VOD_BACKGROUND_PLAYER", "clearNotification: ");
        NotificationManager mNotificationManager =
                (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(3);
    }
}
