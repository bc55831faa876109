// Stand-in for the Cast SDK's com.google.android.gms.cast.framework.media.RemoteMediaClient: the
// media channel of the stand-in Cast device. load() records the MediaInfo and reports it through
// getMediaInfo()/getMediaStatus(); the position runs on the clock while playing. Status and
// progress callbacks come on the main looper.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.AdBreakInfo;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RemoteMediaClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> mListeners = new ArrayList<Listener>();
    private final List<ProgressTick> mProgressTicks = new ArrayList<ProgressTick>();
    private ParseAdsInfoCallback mParseAdsInfoCallback;
    private MediaInfo mMediaInfo;
    private int mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
    private long mPosition;
    private long mPositionTime;

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    public interface ParseAdsInfoCallback {
        boolean parseIsPlayingAdFromMediaStatus(MediaStatus mediaStatus);

        List<AdBreakInfo> parseAdBreaksFromMediaStatus(MediaStatus mediaStatus);
    }

    public interface MediaChannelResult extends Result {
    }

    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        mMediaInfo = mediaInfo;
        // The media takes effect at once with no request sent anywhere, whereas the real client
        // sends a load request to the receiver and reports the outcome later.
        return setState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, playPosition);
    }

    public PendingResult<MediaChannelResult> pause() {
        return setState(MediaStatus.PLAYER_STATE_PAUSED, getApproximateStreamPosition());
    }

    public PendingResult<MediaChannelResult> stop() {
        return setState(MediaStatus.PLAYER_STATE_IDLE, 0);
    }

    public long getApproximateStreamPosition() {
        if (mPlayerState == MediaStatus.PLAYER_STATE_PLAYING) {
            return mPosition + SystemClock.elapsedRealtime() - mPositionTime;
        }
        return mPosition;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public MediaStatus getMediaStatus() {
        return mMediaInfo == null ? null : new MediaStatus(mMediaInfo, mPlayerState, getApproximateStreamPosition());
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public boolean addProgressListener(ProgressListener listener, long periodInMs) {
        ProgressTick tick = new ProgressTick(listener, periodInMs);
        mProgressTicks.add(tick);
        mHandler.postDelayed(tick, periodInMs);
        return true;
    }

    public void setParseAdsInfoCallback(ParseAdsInfoCallback callback) {
        // The callback is stored but never consulted in this stub, so no ad breaks are parsed from
        // the status.
        mParseAdsInfoCallback = callback;
    }

    private PendingResult<MediaChannelResult> setState(int playerState, long position) {
        mPlayerState = playerState;
        mPosition = position;
        mPositionTime = SystemClock.elapsedRealtime();
        // Only onStatusUpdated is ever called here; the other Listener callbacks never fire in
        // this stub.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : new ArrayList<Listener>(mListeners)) {
                    listener.onStatusUpdated();
                }
            }
        });
        for (ProgressTick tick : mProgressTicks) {
            mHandler.removeCallbacks(tick);
            mHandler.postDelayed(tick, tick.mPeriodMs);
        }
        return new DoneResult();
    }

    /** Reports the position every period while the device plays. */
    private class ProgressTick implements Runnable {
        private final ProgressListener mListener;
        private final long mPeriodMs;

        ProgressTick(ProgressListener listener, long periodMs) {
            mListener = listener;
            mPeriodMs = periodMs;
        }

        @Override
        public void run() {
            mListener.onProgressUpdated(getApproximateStreamPosition(), mMediaInfo == null ? 0 : mMediaInfo.getStreamDuration());
            if (mPlayerState == MediaStatus.PLAYER_STATE_PLAYING) {
                mHandler.postDelayed(this, mPeriodMs);
            }
        }
    }

    /** The stand-in device answers every request at once with success. */
    private static class DoneResult extends PendingResult<MediaChannelResult> implements MediaChannelResult {
        @Override
        public Status getStatus() {
            // Every request reports status code 0, which is success, so no failure can be
            // produced.
            return new Status(0);
        }

        @Override
        public MediaChannelResult await() {
            return this;
        }

        @Override
        public MediaChannelResult await(long time, TimeUnit unit) {
            return this;
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void setResultCallback(ResultCallback<? super MediaChannelResult> callback) {
            // Calls back at once on the calling thread, unlike Play services, which delivers the
            // result later on the main thread.
            callback.onResult(this);
        }

        @Override
        public void setResultCallback(ResultCallback<? super MediaChannelResult> callback, long time, TimeUnit unit) {
            callback.onResult(this);
        }
    }
}
