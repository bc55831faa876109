/*
 * Lets the IMA SDK play ads on the app's shared ExoPlayer wrapper and then returns that same
 * player to the content stream. init builds three pieces: a VideoAdPlayer whose loadAd prepares
 * the ad URL on the player; a player callback that forwards play, pause, resume, error and end
 * events to the registered IMA callbacks only while mIsAdDisplayed is true; and a
 * ContentProgressProvider that reports content position outside ads. After a break,
 * resumeContentAfterAdPlayback picks a content URL and content type from global state, prepares
 * the player again and seeks to the saved position. Calls must run in order: construct, then init,
 * then pass getVideoAdPlayer and getContentProgressProvider to the SDK.
 */
package com.calletro.il.ten.Ads;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calletro.il.ten.CustomViews.AdTextView;
import com.calletro.il.ten.Interfaces.VideoPlayer;
import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.Utils.ExoPlayer2Config;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.fragments.LiveTab;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * Video player that supports ad playback.
 * This class plays IMA ads on the shared ExoPlayer and resumes the content video
 * once the ad break is over.
 */
public class VideoPlayerWithAdPlayback {
    /**
     * IMA callbacks added through addCallback; the player callback set up in init loops over this
     * list for every relayed event.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks = new ArrayList<>(1);

    /**
     * Wrapper that prepares, plays, seeks and reports on the shared player; init registers its
     * player callback here, so init needs this to be non-null.
     */
    private ExoPlayer2Config mExo2Config;

    /**
     * Copied once from the static ExoPlayer2Config.playerControl at construction, while
     * getAdProgress reads the static field directly each time.
     */
    private ExoPlayer2Config.PlayerControl mVideoPlayerNew;
    // View group used to render video ads.
    private ViewGroup mAdUiContainer;
    // Label shown over the live player while an ad is playing.
    private AdTextView adTextView;

    // A VideoAdPlayer implementation that will be passed on to the IMA SDK.
    private VideoAdPlayer mVideoAdPlayer;
    // A ContentProgressProvider implementation that will be passed to the IMA SDK.
    private ContentProgressProvider mContentProgressProvider;
    // URL of the content video to resume after the ad.
    private String mContentVideoUrl;
    // Stores the state of the content video if the SDK requests a pause.
    public int mSavedVideoPosition;
    // Whether an ad is displayed.
    private boolean mIsAdDisplayed;

    /**
     * Reset in init and set to true when the player finishes while no ad is displayed.
     */
    private boolean mIsContentComplete;

    /**
     * Told about the end of content from onCompleted, before mIsContentComplete is set.
     */
    private OnContentCompleteListener mOnContentCompleteListener;

    /**
     * Last animator built by AdTransition; the hide branch runs only after a show has created one.
     */
    private ObjectAnimator mAdtextXTrans;

    int oldwidth;


    /**
     * A null config returns at once and leaves every field null, so init, restorePosition and the
     * getters then have nothing to work with.
     */
    public VideoPlayerWithAdPlayback(ExoPlayer2Config exoPlayer2Config, ViewGroup adUiContainer) {
        if (exoPlayer2Config == null)
            return;

        mVideoPlayerNew = ExoPlayer2Config.playerControl;
        mAdUiContainer = adUiContainer;

        mExo2Config = exoPlayer2Config;

        // The label is made only when the "LIVETAB" fragment is added and GlobalConfig.SocketState
        // is 1.
        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null &&
                MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded() &&
                GlobalConfig.SocketState == 1 && adTextView == null) {
            adTextView = new AdTextView(MainActivity.mInstance.getApplicationContext());

            // Don't add a second label if the container already holds one
            for (int i=0; i<mAdUiContainer.getChildCount(); i++) {
                if (mAdUiContainer.getChildAt(i) instanceof TextView) {
                    // Leaves the constructor with adTextView created but not attached;
                    // AdTransition(true) adds it later because its parent is still null.
                    return;
                }
            }

            mAdUiContainer.addView(adTextView);
            // The cast only works if the container gives its children MarginLayoutParams; any
            // other kind throws ClassCastException here.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) adTextView.getLayoutParams();
            layoutParams.topMargin = 20;
            adTextView.setLayoutParams(layoutParams);
        }
    }

    public interface OnContentCompleteListener {
        void onContentComplete();
    }

    /**
     * Initializes the ad player, the player callbacks and the content progress provider.
     */
    public void init() {
        // Clears the flags before the IMA objects exist, so progress and event relaying start in
        // content mode with no saved position.
        mIsAdDisplayed = false;
        mSavedVideoPosition = 0;
        mIsContentComplete = false;

        mVideoAdPlayer = new VideoAdPlayer() {
            // implement the VideoAdPlayer interface methods

            @Override
            public void playAd() {
                // Setting the flag first makes the player events that follow go to the IMA
                // callbacks and not to the content listener.
                mIsAdDisplayed = true;
                mExo2Config.play();
            }

            @Override
            public void loadAd(String url) {
                // When casting, the remote player is paused for the ad; if that throws, the whole
                // cast session is ended.
                if (GlobalConfig.IS_CASTING) {
                    try {
                        MainActivity.mInstance.mSessionManagerListener.remoteMediaClient.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                        MainActivity.mInstance.getmSessionManager().endCurrentSession(true);
                    }
                }

                // Set before preparing, so getContentProgress reports NOT_READY and errors or
                // completion during loading go to the ad callbacks.
                mIsAdDisplayed = true;

                if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null &&
                        MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded() &&
                        GlobalConfig.SocketState == 1
                        ) {
                    // Passing false to hideAdBreakText is the live-tab counterpart of the true
                    // sent on resume.
                    LiveTab.mInstance.hideAdBreakText(false);
                }

                // Static flag shared with the player wrapper; both resumeContentAfterAdPlayback
                // overloads clear it.
                ExoPlayer2Config.isAdPlayin = true;
                mExo2Config.preparePlayerObject(true, url, 3, false);
            }

            @Override
            public void stopAd() {
                // Stops only by pausing; the ad flag is not touched here, and
                // resumeContentAfterAdPlayback relies on this call before it changes the source.
                if (mVideoPlayerNew != null) {
                    mVideoPlayerNew.pause();
                }
            }

            @Override
            public void pauseAd() {
                if (mVideoPlayerNew != null) {
                    mVideoPlayerNew.pause();
                }
            }

            @Override
            public void resumeAd() {
                // Resuming is the same as playing: the flag is set again and the player started.
                playAd();
            }

            @Override
            public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                mAdCallbacks.add(videoAdPlayerCallback);
            }

            @Override
            public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                mAdCallbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                try {
                    // NOT_READY during content or while the duration is still 0; for example,
                    // position 5000 ms of 15000 ms gives VideoProgressUpdate(5000, 15000).
                    if (!mIsAdDisplayed || ExoPlayer2Config.playerControl.getDuration() == 0) {
                        return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                    }
                    return new VideoProgressUpdate(ExoPlayer2Config.playerControl.getCurrentPosition(),
                            ExoPlayer2Config.playerControl.getDuration());

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // Reached only after an IllegalStateException from the player, so the SDK gets
                // null on that poll.
                return null;
            }
        };

        // One player listener serves both modes, and mIsAdDisplayed decides whether an event goes
        // to IMA or, on completion, to the content listener.
        mExo2Config.addPlayerCallback(new VideoPlayer.PlayerCallback() {
            @Override
            public void onPlay() {
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onPlay();
                    }
                }
            }

            @Override
            public void onPause() {
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onPause();
                    }
                }
            }

            @Override
            public void onResume() {
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onResume();
                    }
                }
            }

            @Override
            public void onError() {
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onCompleted() {
                // An ad end maps to IMA's onEnded; a content end notifies the listener first and
                // then sets mIsContentComplete.
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onEnded();
                    }
                } else {
                    if (mOnContentCompleteListener != null) {
                        mOnContentCompleteListener.onContentComplete();
                    }
                    mIsContentComplete = true;
                }
            }
        });

        mContentProgressProvider = new ContentProgressProvider() {
            // implement the ContentProgressProvider interface methods
            @Override
            public VideoProgressUpdate getContentProgress() {
                // Reads mVideoPlayerNew, which must be set; ads and durations of 0 or below both
                // report NOT_READY, so the SDK schedules no cue points until a duration exists.
                if (mIsAdDisplayed || mVideoPlayerNew.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }

                return new VideoProgressUpdate(mVideoPlayerNew.getCurrentPosition(),
                        mVideoPlayerNew.getDuration());
            }
        };
    }

    public void setOnContentCompleteListener(OnContentCompleteListener listener) {
        mOnContentCompleteListener = listener;
    }


    public void setContentVideoPath(String url) {
        mContentVideoUrl = url;
    }

    public void savePosition() {
        // Only positive positions are stored, so a player sitting at 0 never overwrites a position
        // saved earlier.
        if (mVideoPlayerNew != null && mVideoPlayerNew.getCurrentPosition() > 0) {
            Log.d("ExoPlayer", "savePosition() VideoPlayer: " + mVideoPlayerNew.getCurrentPosition());

            mSavedVideoPosition = mVideoPlayerNew.getCurrentPosition();
        }
    }

    public void savePosition(int ms) {
        // Overwrites without checks; storing 0 makes both resume paths prepare content without
        // seeking.
        mSavedVideoPosition = ms;
    }

    /**
     * true attaches the label and slides it from -100 px to its place; false slides it back and
     * detaches it. Either way the animation lasts 500 ms.
     */
    public void AdTransition(boolean isShow){
        if (isShow) {
            // Layout direction is set to LTR on show and RTL on hide, which changes the side the
            // label is placed on.
            mAdUiContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            // A label that an earlier hide removed goes back into the container.
            if (adTextView != null && adTextView.getParent() == null)
                mAdUiContainer.addView(adTextView);

            MainActivity.getScreenWidth();

            mAdtextXTrans = ObjectAnimator.ofFloat(adTextView, View.TRANSLATION_X, (float) -100, (float) 0);

            if (adTextView != null)
                adTextView.setAlpha(0.7f);

        } else {
            if (mAdtextXTrans != null && adTextView != null) {
                mAdUiContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                // The slide-out animator is built first, but the view is removed from the
                // container right after.
                mAdtextXTrans = ObjectAnimator.ofFloat(adTextView, View.TRANSLATION_X, (float) 0, (float) -100);

                if (adTextView != null)
                    mAdUiContainer.removeView(adTextView);
            }

        }

        // Starts only when both a label and an animator exist; any exception from start is printed
        // and swallowed so the transition cannot break playback.
        if (adTextView != null && mAdtextXTrans != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(mAdtextXTrans);
            animatorSet.setDuration(500);

            try {
                animatorSet.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Pauses the current content video.
     */
    public void pauseContentForAdPlayback() {
        if (mVideoPlayerNew != null) {
            mVideoPlayerNew.pause();
        }
    }

    /**
     * Resumes playback of the content video.
     */
    public void resumeContentAfterAdPlayback() {
        // Pauses the ad first, then resets both the live seek position and the wrapper's saved
        // position to 0 before the content source is loaded again.
        getVideoAdPlayer().stopAd();

        // seek to zero
        mExo2Config.seekTo(0);
        mExo2Config.savePosition(0);

        Log.d("LIVEDVR", "resumeContentAfterAdPlayback: mContentVideoUrl " + mContentVideoUrl);

        // No content URL set: the live link is used when the live tab is added, otherwise the
        // current VOD link.
        if (mContentVideoUrl == null || mContentVideoUrl.isEmpty()) {

            Log.d("LIVEDVR", "resumeContentAfterAdPlayback: mContentVideoUrl == null || mContentVideoUrl.isEmpty(): " + mContentVideoUrl);


            if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null &&
                    MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {

                mContentVideoUrl = GlobalConfig.LIVE_LINK;

                // A server type with neither "hls" nor "dash" leaves CONTENT_TYPE_MOFIFIER as it
                // was.
                if (LiveTab.mServerType.contains("hls")) {
                    GlobalConfig.CONTENT_TYPE_MOFIFIER = 2;
                } else if (LiveTab.mServerType.contains("dash")) {
                    GlobalConfig.CONTENT_TYPE_MOFIFIER = 4;
                }
            } else {
                mContentVideoUrl = GlobalConfig.CURRENT_VOD_LINK;

                Log.d("LIVEDVR", "resumeContentAfterAdPlayback: mContentVideoUrl - " + mContentVideoUrl);

            }
        }

        Log.d("LIVEDVR", "resumeContentAfterAdPlayback: 2");


        // Cleared before preparing, so player events from the content source go to the content
        // path and not to IMA.
        mIsAdDisplayed = false;
        ExoPlayer2Config.isAdPlayin = false;

        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null &&
                MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {

            LiveTab.mInstance.hideAdBreakText(true);

            if (LiveTab.mServerType.contains("hls")) {
                GlobalConfig.CONTENT_TYPE_MOFIFIER = 2;
            } else if (LiveTab.mServerType.contains("dash")) {
                GlobalConfig.CONTENT_TYPE_MOFIFIER = 4;
            }
        } else {
            Log.d("LIVEDVR", "resumeContentAfterAdPlayback: GlobalConfig.CONTENT_TYPE_MOFIFIER = GlobalConfig.HLS");

            // Outside the live tab the type is always forced to 2, the same value the "hls" branch
            // uses.
            GlobalConfig.CONTENT_TYPE_MOFIFIER = 2;
        }
        Log.d("LIVEDVR", "resumeContentAfterAdPlayback: 3");


        // Marks the player active before preparePlayerObject runs.
        ExoPlayer2Config.PLAYER_STATE = ExoPlayer2Config.PLAYER_STATE_ACTIVE;
        if (mSavedVideoPosition == 0) {
            Log.d("LIVEDVR", "resumeContentAfterAdPlayback: mSavedVideoPosition == 0");

            mExo2Config.preparePlayerObject(true, mContentVideoUrl, GlobalConfig.CONTENT_TYPE_MOFIFIER, false);
        } else {
            // Copied before preparing; the live DVR branch seeks to this copy, and the other
            // branch reads the field again after preparing. For example, 42000 gives a prepare
            // followed by seekTo(42000).
            int tempSavedPositionForDvr = mSavedVideoPosition;

            mExo2Config.preparePlayerObject(true, mContentVideoUrl, GlobalConfig.CONTENT_TYPE_MOFIFIER, false);

            Log.d("LIVEDVR", "resumeContentAfterAdPlayback: mSavedVideoPosition != 0: " + mSavedVideoPosition);

            if (GlobalConfig.IS_LIVE_DVR &&
                    MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null &&
                    MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {

                Log.d("LIVEDVR", "seekTo resumeContentAfterAdPlayback: tempSavedPositionForDvr");

                mExo2Config.seekTo(tempSavedPositionForDvr);
            } else {
                Log.d("LIVEDVR", "seekTo resumeContentAfterAdPlayback: mSavedVideoPosition");

                mExo2Config.seekTo(mSavedVideoPosition);
            }
        }

        Log.d("LIVEDVR", "resumeContentAfterAdPlayback: 4");

        // When casting, the first cast link is loaded on the remote player from 0 ms; if that
        // fails, the session is ended.
        if (GlobalConfig.IS_CASTING) {
            try {
                MainActivity.mInstance.mSessionManagerListener.loadNewVideo(GlobalConfig.CURRENT_CAST_LINK[0], 0L);
            } catch (Exception e) {
                e.printStackTrace();

                MainActivity.mInstance.mSessionManager.endCurrentSession(true);

            }
        }

        Log.d("LIVEDVR", "resumeContentAfterAdPlayback: 5");


        Log.d("LIVEDVR", "resumeContentAfterAdPlayback(): getDuration : " + mExo2Config.getDuration());
    }

    /**
     * Same as the overload without arguments, with these differences: it seeks to 0 only outside
     * the live tab, takes the given URL (null or empty still falls back), and applies
     * GlobalConfig.IS_FULLSCREEN again on the live or "VODRELATED" screen.
     */
    public void resumeContentAfterAdPlayback(String url) {

        Log.d("LIVEDVR", "resumeContentAfterAdPlayback: " + url);

        getVideoAdPlayer().stopAd();

        // On the live tab the seek to 0 is skipped, but the wrapper's saved position is still
        // reset below.
        if ((MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") == null ||
                !MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())) {
            Log.d("LIVEDVR", "seekTo resumeContentAfterAdPlayback: 0 ");

            mExo2Config.seekTo(0);
        }
        mExo2Config.savePosition(0);

        // The caller's URL replaces any earlier content URL, even if it is null or empty, and the
        // fallback below then applies.
        mContentVideoUrl = url;
        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null &&
                MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
            Log.d("LIVEDVR", "resumeContentAfterAdPlayback: mExo2Config.setFullScreenUI() Live: " + GlobalConfig.IS_FULLSCREEN);

            mExo2Config.setFullScreenUI(GlobalConfig.IS_FULLSCREEN);
        } else if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null &&
                MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
            Log.d("LIVEDVR", "resumeContentAfterAdPlayback: mExo2Config.setFullScreenUI() VOD: " + GlobalConfig.IS_FULLSCREEN);

            mExo2Config.setFullScreenUI(GlobalConfig.IS_FULLSCREEN);
        }
        Log.d("LIVEDVR", "resumeContentAfterAdPlayback: mContentVideoUrl " + mContentVideoUrl);


        if (mContentVideoUrl == null || mContentVideoUrl.isEmpty()) {

            Log.d("LIVEDVR", "resumeContentAfterAdPlayback: mContentVideoUrl == null || mContentVideoUrl.isEmpty(): " + mContentVideoUrl);


            if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null &&
                    MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {

                mContentVideoUrl = GlobalConfig.LIVE_LINK;

                if (LiveTab.mServerType.contains("hls")) {
                    GlobalConfig.CONTENT_TYPE_MOFIFIER = 2;
                } else if (LiveTab.mServerType.contains("dash")) {
                    GlobalConfig.CONTENT_TYPE_MOFIFIER = 4;
                }
            } else {
                mContentVideoUrl = GlobalConfig.CURRENT_VOD_LINK;

                Log.d("LIVEDVR", "resumeContentAfterAdPlayback: mContentVideoUrl - " + mContentVideoUrl);

            }
        }

        Log.d("LIVEDVR", "resumeContentAfterAdPlayback: 2");


        mIsAdDisplayed = false;
        ExoPlayer2Config.isAdPlayin = false;

        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null &&
                MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {

            Log.d("LIVEDVR", "resumeContentAfterAdPlayback: 2.5");

            LiveTab.mInstance.hideAdBreakText(true);

            if (LiveTab.mServerType.contains("hls")) {
                Log.d("LIVEDVR", "resumeContentAfterAdPlayback: hls");

                GlobalConfig.CONTENT_TYPE_MOFIFIER = 2;
            } else if (LiveTab.mServerType.contains("dash")) {
                Log.d("LIVEDVR", "resumeContentAfterAdPlayback: dash");

                GlobalConfig.CONTENT_TYPE_MOFIFIER = 4;
            }
        } else {
            Log.d("LIVEDVR", "resumeContentAfterAdPlayback: GlobalConfig.CONTENT_TYPE_MOFIFIER = GlobalConfig.HLS");

            GlobalConfig.CONTENT_TYPE_MOFIFIER = 2;
        }
        Log.d("LIVEDVR", "resumeContentAfterAdPlayback: 3");


        // The state is set before preparing, in the same order as the overload without arguments.
        ExoPlayer2Config.PLAYER_STATE = ExoPlayer2Config.PLAYER_STATE_ACTIVE;


        if (mSavedVideoPosition == 0) {

            Log.d("LIVEDVR", "resumeContentAfterAdPlayback: mSavedVideoPosition == 0  " +
                    "url: " + mContentVideoUrl + " Content: " + GlobalConfig.CONTENT_TYPE_MOFIFIER);

            mExo2Config.preparePlayerObject(true, mContentVideoUrl, GlobalConfig.CONTENT_TYPE_MOFIFIER, false);
        } else {
            // Same choice of seek as above: the live DVR branch uses the copy taken before
            // preparing.
            int tempSavedPositionForDvr = mSavedVideoPosition;

            mExo2Config.preparePlayerObject(true, mContentVideoUrl, GlobalConfig.CONTENT_TYPE_MOFIFIER, false);

            Log.d("LIVEDVR", "resumeContentAfterAdPlayback: mSavedVideoPosition != 0: " + mSavedVideoPosition);

            if (GlobalConfig.IS_LIVE_DVR &&
                    MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null &&
                    MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {

                Log.d("LIVEDVR", "seekTo resumeContentAfterAdPlayback: tempSavedPositionForDvr ");

                mExo2Config.seekTo(tempSavedPositionForDvr);
            } else {
                Log.d("LIVEDVR", "seekTo resumeContentAfterAdPlayback: mSavedVideoPosition");

                mExo2Config.seekTo(mSavedVideoPosition);
            }
        }

        Log.d("LIVEDVR", "resumeContentAfterAdPlayback: 4");

        // Loads the first cast link from 0 ms; a failure ends the cast session.
        if (GlobalConfig.IS_CASTING) {
            try {
                MainActivity.mInstance.mSessionManagerListener.loadNewVideo(GlobalConfig.CURRENT_CAST_LINK[0], 0L);
            } catch (Exception e) {
                e.printStackTrace();

                MainActivity.mInstance.mSessionManager.endCurrentSession(true);

            }
        }

        Log.d("LIVEDVR", "resumeContentAfterAdPlayback: 5");


        Log.d("LIVEDVR", "resumeContentAfterAdPlayback(String url): getDuration : " + mExo2Config.getDuration());
    }

    public void restorePosition() {
        // Seeks the stored player to the last saved position; it needs a constructor that did not
        // return early, because mVideoPlayerNew is otherwise null.
        mVideoPlayerNew.seekTo(mSavedVideoPosition);

        Log.d("LIVEDVR", "restorePosition: ");

    }

    public ViewGroup getAdUiContainer() {
        return mAdUiContainer;
    }

    public VideoAdPlayer getVideoAdPlayer() {
        // null until init has run.
        return mVideoAdPlayer;
    }

    public boolean getIsAdDisplayed() {
        return mIsAdDisplayed;
    }

    public ContentProgressProvider getContentProgressProvider() {
        return mContentProgressProvider;
    }

    public void invalidateAdTextView(boolean isShow) {
        // The label is animated only while the "LIVETAB" fragment is added; on other screens the
        // call does nothing.
        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null &&
                MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
            AdTransition(isShow);
        }
    }
}
