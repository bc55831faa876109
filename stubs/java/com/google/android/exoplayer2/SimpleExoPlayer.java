// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.SimpleExoPlayer. It decodes and draws
// nothing. prepare() has the media source fetch its URL over HTTP on a thread and read the window
// from it (HLS playlist, DASH/SS manifest, MP4 header); the state goes to STATE_BUFFERING at once and
// to STATE_READY when the source answers, or the listeners get onPlayerError (a source error) and
// STATE_IDLE. The position runs on SystemClock.elapsedRealtime() while playWhenReady is set and the
// state is READY; a window of known duration that is not live ends with STATE_ENDED. Listeners are
// called on the looper of the thread that built the player (the main looper if it has none).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    /** Reported as buffered ahead of the position while READY (DefaultLoadControl's minimum buffer). */
    private static final long BUFFER_AHEAD_MS = 15000;

    private final Handler handler;
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    /** The source listener of the current prepare; answers for older prepares are dropped. */
    private MediaSource.SourceInfoRefreshListener sourceListener;
    private volatile int playbackState = STATE_IDLE;
    private volatile boolean playWhenReady;
    private volatile Timeline.Window window;
    /** Position at anchorMs (elapsedRealtime); it advances from there while running. */
    private volatile long positionMs;
    private volatile long anchorMs;
    /** Until a seek, a prepared window starts at its default position (the live edge for live). */
    private boolean useDefaultPosition = true;
    private float volume = 1f;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (isRunning() && getCurrentPosition() >= getDuration()) {
                setState(STATE_ENDED);
            } else {
                scheduleEnd();
            }
        }
    };

    SimpleExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    /** No frames are decoded, so no video size is ever reported to these listeners. */
    public void addVideoListener(VideoListener listener) {
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        releaseSource();
        anchor();
        if (resetPosition) {
            positionMs = 0;
            useDefaultPosition = true;
        }
        if (resetState) {
            window = null;
        }
        this.mediaSource = mediaSource;
        final MediaSource.SourceInfoRefreshListener listener = new MediaSource.SourceInfoRefreshListener() {
            @Override
            public void onSourceInfoRefreshed(MediaSource source, Timeline timeline, Object manifest) {
                if (sourceListener == this) {
                    onSourceLoaded(timeline, manifest);
                }
            }

            @Override
            public void onSourceError(MediaSource source, IOException error) {
                if (sourceListener == this) {
                    onSourceFailed(error);
                }
            }
        };
        sourceListener = listener;
        setState(STATE_BUFFERING);
        for (Player.EventListener l : listeners) {
            l.onLoadingChanged(true);
        }
        mediaSource.prepareSource(listener);
    }

    private void onSourceLoaded(Timeline timeline, Object manifest) {
        anchor();
        window = timeline.getWindow(0, new Timeline.Window());
        if (useDefaultPosition) {
            positionMs = window.getDefaultPositionMs();
        }
        for (Player.EventListener l : listeners) {
            l.onTimelineChanged(timeline, manifest, TIMELINE_CHANGE_REASON_PREPARED);
        }
        for (Player.EventListener l : listeners) {
            l.onLoadingChanged(false);
        }
        setState(STATE_READY);
    }

    private void onSourceFailed(IOException error) {
        releaseSource();
        ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
        for (Player.EventListener l : listeners) {
            l.onLoadingChanged(false);
        }
        for (Player.EventListener l : listeners) {
            l.onPlayerError(exception);
        }
        setState(STATE_IDLE);
    }

    private void releaseSource() {
        if (mediaSource != null) {
            mediaSource.releaseSource();
            mediaSource = null;
        }
        sourceListener = null;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        anchor();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        for (Player.EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /** Before the window is known the position is kept as given; then it is clamped to the window. */
    public void seekTo(long positionMs) {
        anchor();
        long duration = getDuration();
        this.positionMs = Math.max(0, duration == C.TIME_UNSET ? positionMs : Math.min(positionMs, duration));
        useDefaultPosition = false;
        scheduleEnd();
        final MediaSource seekedSource = mediaSource;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playbackState == STATE_ENDED && mediaSource == seekedSource && getCurrentPosition() < getDuration()) {
                    setState(STATE_READY);
                }
                for (Player.EventListener l : listeners) {
                    l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
                }
                for (Player.EventListener l : listeners) {
                    l.onSeekProcessed();
                }
            }
        });
    }

    /** Keeps position and window; a new prepare is needed to play again. */
    public void stop() {
        releaseSource();
        setState(STATE_IDLE);
    }

    public void release() {
        releaseSource();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        anchor();
        playbackState = STATE_IDLE;
    }

    public long getDuration() {
        Timeline.Window w = window;
        return w == null ? C.TIME_UNSET : w.getDurationMs();
    }

    public long getCurrentPosition() {
        long position = positionMs + (isRunning() ? SystemClock.elapsedRealtime() - anchorMs : 0);
        long duration = getDuration();
        return duration == C.TIME_UNSET ? position : Math.min(position, duration);
    }

    public long getBufferedPosition() {
        long position = getCurrentPosition();
        long duration = getDuration();
        if (playbackState != STATE_READY && playbackState != STATE_ENDED) {
            return position;
        }
        return duration == C.TIME_UNSET ? position + BUFFER_AHEAD_MS : Math.min(duration, position + BUFFER_AHEAD_MS);
    }

    public int getBufferedPercentage() {
        long duration = getDuration();
        if (duration == C.TIME_UNSET) {
            return 0;
        }
        return duration == 0 ? 100 : (int) Math.max(0, Math.min(100, getBufferedPosition() * 100 / duration));
    }

    public boolean isCurrentWindowDynamic() {
        Timeline.Window w = window;
        return w != null && w.isDynamic;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    private boolean isRunning() {
        return playWhenReady && playbackState == STATE_READY;
    }

    /** Folds the time run so far into positionMs; called before anything that starts or stops the clock. */
    private void anchor() {
        positionMs = getCurrentPosition();
        anchorMs = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        anchor();
        playbackState = state;
        scheduleEnd();
        for (Player.EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endCheck);
        Timeline.Window w = window;
        long duration = getDuration();
        if (isRunning() && w != null && !w.isDynamic && duration != C.TIME_UNSET) {
            handler.postDelayed(endCheck, Math.max(0, duration - getCurrentPosition()));
        }
    }
}
