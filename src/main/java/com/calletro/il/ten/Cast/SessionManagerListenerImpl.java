/*
 * Bridges the Google Cast session lifecycle to the app's local ExoPlayer-based players. On start
 * or resume it takes the session's RemoteMediaClient and calls loadNewVideo, then polls progress
 * every second into mApproximatePosition. loadNewVideo loads either the current VOD item at the
 * local player's position or the live channel's HLS link, and opens ExpandedControlsActivity on
 * the first status update. When a start fails, a resume fails or a session ends, it clears
 * GlobalConfig.IS_CASTING, unblurs the local player and restarts local playback: VOD seeks to
 * mApproximatePosition and live re-prepares. State flows through GlobalConfig,
 * MainActivity.mInstance and the fragments tagged VODRELATED and LIVETAB, with VODRELATED always
 * checked first.
 */
package com.calletro.il.ten.Cast;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.calletro.il.ten.ExpandedControlsActivity;
import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.Utils.ConfigParser;
import com.calletro.il.ten.Utils.ExoPlayer2Config;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.Utils.StoredConfigurations;
import com.calletro.il.ten.fragments.LiveTab;
import com.calletro.il.ten.fragments.VodRelatedContentFragment;
import com.google.android.gms.cast.AdBreakInfo;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Cast session manager listener.
 */

public class SessionManagerListenerImpl implements SessionManagerListener<CastSession>, RemoteMediaClient.ParseAdsInfoCallback {

    /**
     * Assigned in onSessionStarted and onSessionResumed; it is null before either runs, so
     * stopCast must not be called earlier.
     */
    public RemoteMediaClient remoteMediaClient;
    MediaQueueItem queueItem;
    /**
     * Last known remote position in milliseconds, cut to int (for example progress 90500 ms is
     * stored as 90500). It is written by the progress listener and the one-shot status listener,
     * and read by the failure and end handlers to seek the local VOD player.
     */
    public int mApproximatePosition;

    public void stopCast() {
        remoteMediaClient.stop();
    }

    /**
     * Builds the remote MediaInfo for the VOD item or the live channel and loads it;
     * approximateStreamPosition is used only on the VOD path.
     */
    public void loadNewVideo(String videoURL, long approximateStreamPosition) {
        // Build metadata
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        // Title and subtitle come from CURRENT_CAST_LINK slots 1 and 2.
        movieMetadata.putString(MediaMetadata.KEY_TITLE, GlobalConfig.CURRENT_CAST_LINK[1]);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, GlobalConfig.CURRENT_CAST_LINK[2]);
        try {
            // The clicked image is used only for non-live content whose URL is non-empty and does
            // not match numPattern; live content or a pattern match gets the fixed fallback image.
            // Note that matches runs before isEmpty.
            if (!MainActivity.mInstance.getActiveExoPlayerConfig().mIsLive && !MainActivity.mInstance.numPattern.matcher(MainActivity.mInstance.mCurrentClickedDrawableURL).matches() && !MainActivity.mInstance.mCurrentClickedDrawableURL.isEmpty()) {
                movieMetadata.addImage(new WebImage(Uri.parse(MainActivity.mInstance.mCurrentClickedDrawableURL)));            }
            else{
                movieMetadata.addImage(new WebImage(Uri.parse("http://media.example/upload/mediastock/img/1868/0/334/334451.jpg")));            }

        }
        catch (Exception e){
            // Any failure while choosing the image, for example no active player config, ends the
            // current session and skips the load entirely.
            e.printStackTrace();
            if(MainActivity.mInstance.mSessionManager != null){
                    MainActivity.mInstance.mSessionManager.endCurrentSession(true);
            }

            return;
        }

        // The same HLS content type is sent for both VOD and live.
        String contentType = "video/m3u8";

        MediaInfo mediaInfo;
        // An attached VODRELATED fragment selects the VOD path; any other state is treated as
        // live.
        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
            //play vod
            if (videoURL.split(":")[0].equals("http")) {
                mediaInfo = new MediaInfo.Builder(videoURL.replaceFirst("http", "https"))
                        .setStreamType(MediaInfo.STREAM_TYPE_NONE)
                        .setContentType(contentType)
                        .setMetadata(movieMetadata)
                        .setStreamDuration(-1)
                        .build();
            } else {
                mediaInfo = new MediaInfo.Builder(videoURL)
                        .setStreamType(MediaInfo.STREAM_TYPE_NONE)
                        .setContentType(contentType)
                        .setMetadata(movieMetadata)
                        .setStreamDuration(-1)
                        .build();
            }
        } else {
            //play live
            String castLink = ConfigParser.getmChromeCastLink().replace("manifest.mpd", "playlist.m3u8");
            if (castLink.split(":")[0].equals("http")) {
                mediaInfo = new MediaInfo.Builder(castLink.replaceFirst("http", "https"))
                        .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                        .setContentType(contentType)
                        .setMetadata(movieMetadata)
                        .setStreamDuration(-1)
                        .build();
            } else {
                // Same conversion as castLink, used unchanged because its scheme is not http.
                String castLink2 = ConfigParser.getmChromeCastLink().replace("manifest.mpd", "playlist.m3u8");
                mediaInfo = new MediaInfo.Builder(castLink2)
                        .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                        .setContentType(contentType)
                        .setMetadata(movieMetadata)
                        .setStreamDuration(-1)
                        .build();
            }
        }

        // Load remote media
        if (remoteMediaClient != null) {
            // A one-shot listener: on the first status update it acts, then removes itself.
            remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
                @Override
                public void onStatusUpdated() {
                    if(MainActivity.mInstance.getActiveExoPlayerConfig() !=null) {
                        // Turns off the cast button on the active local player once the receiver
                        // reports status.
                        MainActivity.mInstance.getActiveExoPlayerConfig().activateCastSdkBtn(false);
                    }
                    // Refreshes MainActivity's session from the session manager before opening the
                    // controls.
                    MainActivity.mInstance.mCastSession = MainActivity.mInstance.mSessionManager.getCurrentCastSession();
                    final Intent intent = new Intent(MainActivity.mInstance, ExpandedControlsActivity.class);
                    // The expanded controls open 100 ms later, posted on the realTabContent view's
                    // queue rather than started at once.
                    MainActivity.mInstance.realTabContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.mInstance.startActivity(intent);
                        }
                    }, 100);
                    remoteMediaClient.removeListener(this);
                    if (remoteMediaClient != null) {
                        try {
                            // Captures the remote position at that first status update, so failure
                            // handlers have a value even before progress ticks arrive.
                            mApproximatePosition = (int) remoteMediaClient.getApproximateStreamPosition();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                @Override
                public void onAdBreakStatusUpdated() {}
                @Override
                public void onMetadataUpdated() {}
                @Override
                public void onPreloadStatusUpdated() {}
                @Override
                public void onQueueStatusUpdated() {}
                @Override
                public void onSendingRemoteMediaRequest() {}
            });

            if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
                // For VOD, remote playback autoplays from the local player's position.
                remoteMediaClient.load(mediaInfo, true, approximateStreamPosition).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                     @Override
                        public void onResult(@NonNull RemoteMediaClient.MediaChannelResult result) {
                      }
                });
            } else {
                remoteMediaClient.load(mediaInfo, true, 0).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() { //in live you always start from 0
                    @Override
                    public void onResult(@NonNull RemoteMediaClient.MediaChannelResult result) {
                        result.getStatus();
                    }
                });
            }

            // This analytics event reports slot 1, the title, unlike the slot 0 link used
            // elsewhere.
            MainActivity.sendAnalActionEvent(MainActivity.ANAL_CAST_EVENT, "Cast video start","Casting video: " + GlobalConfig.CURRENT_CAST_LINK[1],0L);
        } else {
            // With no remote client there is nothing to load into, so the session is ended with
            // stopCasting true.
            MainActivity.mInstance.getmSessionManager().endCurrentSession(true);
        }
    }

    /* SessionManagerListener<CastSession> callbacks */
    @Override
    public void onSessionStarting(CastSession session) { // Invoked before the session execute a request to the Cast device to start itself.
        // The flag is set before the device confirms the start; onSessionStartFailed resets it.
        GlobalConfig.IS_CASTING = true;
        if (MainActivity.mInstance.getActiveExoPlayerConfig() != null) {
            // Stops local playback and blurs the player so it does not play alongside the
            // receiver.
            MainActivity.mInstance.getActiveExoPlayerConfig().forceStop();
            MainActivity.mInstance.getActiveExoPlayerConfig().togglePlayerBlur(GlobalConfig.IS_CASTING);
        }
        MainActivity.mInstance.minimizeclicked(null);
        List<String> buttonActions = new ArrayList<String>();
        buttonActions.add(MediaIntentReceiver.ACTION_REWIND);
        buttonActions.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);
        buttonActions.add(MediaIntentReceiver.ACTION_FORWARD);
        buttonActions.add(MediaIntentReceiver.ACTION_STOP_CASTING);

        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(buttonActions, new int[] {1, 3}) //set buttons indexes
                .setSkipStepMs(30000)
                .setTargetActivityClassName(MainActivity.class.getName())
                .build();
        }

    /**
     * Added with a 1000 ms interval when a session starts or resumes; it keeps mApproximatePosition
     * current and keeps the local player blurred.
     */
    private final RemoteMediaClient.ProgressListener mProgressListener = new RemoteMediaClient.ProgressListener() {
        // durationMs is ignored; only the position is kept, cut to int.
        @Override
        public void onProgressUpdated(long progressMs, long durationMs) {
            mApproximatePosition = (int) progressMs;
            if(MainActivity.mInstance.getActiveExoPlayerConfig()!=null){
                MainActivity.mInstance.getActiveExoPlayerConfig().togglePlayerBlur(true);
            }

        }
    };

    @Override
    public void onSessionStarted(CastSession mCastSession, String sessionId) { // Invoked after the session successfully start itself.
        // The session is stored on MainActivity before the remote client is fetched from it.
        MainActivity.mInstance.mCastSession = mCastSession;

        MainActivity.mInstance.invalidateOptionsMenu();
        // If no remote client can be obtained, the session is ended and this method returns before
        // loading or adding the progress listener.
        try {
            remoteMediaClient = MainActivity.mInstance.mCastSession.getRemoteMediaClient();
            remoteMediaClient.setParseAdsInfoCallback(this);

        } catch (Exception e) {
            e.printStackTrace();
            MainActivity.mInstance.getmSessionManager().endCurrentSession(true);
            return;
        }
        // VOD starts remotely at the local player's current position; live always passes 0.
        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
            loadNewVideo(GlobalConfig.CURRENT_CAST_LINK[0], ((VodRelatedContentFragment)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.getCurrentPosition());
        } else {
            loadNewVideo(GlobalConfig.CURRENT_CAST_LINK[0], 0);
        }
        // Registered after the load request.
        remoteMediaClient.addProgressListener(mProgressListener, 1000);
    }

    @Override
    public void onSessionStartFailed(CastSession session, int error) { //Called when session starting has failed.
        Log.d("ExoPlayer", "onSessionStartFailed: ");
        GlobalConfig.IS_CASTING = false;
        // Unlike the start path, this checks only that the fragment exists, not that it is added.
        if(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")!=null ){
            ((VodRelatedContentFragment)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.togglePlayerBlur(GlobalConfig.IS_CASTING);
            // Local playback restarts only when the app is in the foreground or the stored
            // backgroundPlay setting is true.
            if(!MainActivity.mInstance.isAppInBackGround||StoredConfigurations.getBoolean("backgroundPlay")) {
                ((VodRelatedContentFragment) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.playSelected(false, false);
            }
            // When a remote client exists, its position replaces the stored value before the local
            // seek.
            if (remoteMediaClient != null) {
                mApproximatePosition = (int)remoteMediaClient.getApproximateStreamPosition();
            }
            ((VodRelatedContentFragment)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.seekTo(mApproximatePosition);
            ((VodRelatedContentFragment)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.savePosition(mApproximatePosition);
        }else if(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")!=null) {
            ((LiveTab) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).exoPlayerConfig.togglePlayerBlur(GlobalConfig.IS_CASTING);
            ((LiveTab)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).exoPlayerConfig.preparePlayer();
        }
    }

    @Override
    public void onSessionEnding(CastSession session) {
        GlobalConfig.IS_CASTING = false;
        // The cast mini controller is hidden as soon as the session begins ending.
        MainActivity.mInstance.findViewById(R.id.castMiniController).setVisibility(View.GONE);

    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended) { //Called after a session has been successfully resumed.
        GlobalConfig.IS_CASTING = true;
        MainActivity.mInstance.invalidateOptionsMenu();
        // A resumed session reloads the current item instead of keeping what the receiver was
        // playing; loadNewVideo itself ends the session if this client is null.
        remoteMediaClient = session.getRemoteMediaClient();
        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
            loadNewVideo(GlobalConfig.CURRENT_CAST_LINK[0], ((VodRelatedContentFragment)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.getCurrentPosition());
        } else {
            loadNewVideo(GlobalConfig.CURRENT_CAST_LINK[0], 0);
        }
        if (remoteMediaClient != null) {
            remoteMediaClient.addProgressListener(mProgressListener, 1000);
        }
    }

    @Override
    public void onSessionResuming(CastSession session, String sessionId) { //Called when session resuming has started.
    }

    @Override
    public void onSessionResumeFailed(CastSession session, int error) { //Called when session resuming has failed.
        // Here the seek and save happen before unblurring, and playSelected receives IS_CASTING,
        // which is already false at this point.
        Log.d("ExoPlayer", "onSessionResumeFailed: ");
        GlobalConfig.IS_CASTING = false;
        if(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null) {
            ((VodRelatedContentFragment)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.seekTo(mApproximatePosition);
            ((VodRelatedContentFragment) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.savePosition(mApproximatePosition);
            ((VodRelatedContentFragment)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.togglePlayerBlur(GlobalConfig.IS_CASTING);

            if(!MainActivity.mInstance.isAppInBackGround||StoredConfigurations.getBoolean("backgroundPlay")) {
                ((VodRelatedContentFragment) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.playSelected(GlobalConfig.IS_CASTING, false);

            }
        }else if(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")!=null)  {
            ((LiveTab)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).exoPlayerConfig.togglePlayerBlur(GlobalConfig.IS_CASTING);
            ((LiveTab)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).exoPlayerConfig.preparePlayer();
        }

    }

    @Override
    public void onSessionSuspended(CastSession session, int reason) {
        // Suspension only clears the flag; the local player is not restarted here.
        GlobalConfig.IS_CASTING = false;
    }

    @Override
    public void onSessionEnded(CastSession session, int error) { // Called when session has ended.
        Log.d("ExoPlayer", "onSessionEnded: ");
        GlobalConfig.IS_CASTING = false;
        if(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null) {
            ((VodRelatedContentFragment)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.togglePlayerBlur(GlobalConfig.IS_CASTING);
            // Unlike the start-failure path, the seek to mApproximatePosition happens only when
            // local playback is allowed to resume.
            if(!MainActivity.mInstance.isAppInBackGround||StoredConfigurations.getBoolean("backgroundPlay")) {
                ((VodRelatedContentFragment)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.playSelected(false, false);
                ((VodRelatedContentFragment)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.seekTo(mApproximatePosition);
                ((VodRelatedContentFragment)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.savePosition(mApproximatePosition);
            }
        }else if(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")!=null) {
            ((LiveTab)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).exoPlayerConfig.togglePlayerBlur(GlobalConfig.IS_CASTING);
            ((LiveTab)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).exoPlayerConfig.preparePlayer();
        }
    }

    @Override
    public boolean parseIsPlayingAdFromMediaStatus(MediaStatus mediaStatus) {
        // Ad state comes from the static ExoPlayer2Config flag, not from the received mediaStatus.
        return ExoPlayer2Config.isAdPlayin;
    }

    @Override
    public List<AdBreakInfo> parseAdBreaksFromMediaStatus(MediaStatus mediaStatus) {
        // No ad break list is supplied to the remote client.
        return null;
    }

}
