// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.BaseMediaSource: the shared part
// of the stand-in sources. prepareSource runs the subclass's load() on a thread; the HTTP reads go
// through DefaultDataSourceFactory.read (with its user agent); the result goes to the event listener
// (onLoadStarted, onLoadCompleted / onLoadError on the event handler) and to the player.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public abstract class BaseMediaSource implements MediaSource {

    private static final DefaultDataSourceFactory NO_USER_AGENT = new DefaultDataSourceFactory(null, (String) null);

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    protected final Handler eventHandler;
    private final MediaSourceEventListener eventListener;
    private volatile SourceInfoRefreshListener listener;
    private long bytesLoaded;

    protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler, MediaSourceEventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /** Runs on the loading thread: reads the URL and returns its window. */
    protected abstract Timeline load(Uri uri) throws IOException;

    /**
     * Unlike the library's prepareSource, which also takes the player, this one takes only the
     * listener and starts a new loading thread on each call; preparing again replaces the
     * listener, so the earlier load's answer is dropped.
     */
    @Override
    public final void prepareSource(final SourceInfoRefreshListener listener) {
        this.listener = listener;
        Looper looper = Looper.myLooper();
        final Handler playerHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long startMs = SystemClock.elapsedRealtime();
                bytesLoaded = 0;
                dispatchLoadStarted(new MediaSourceEventListener.LoadEventInfo(uri, startMs, 0, 0));
                Timeline timeline = null;
                IOException error = null;
                try {
                    timeline = load(uri);
                } catch (IOException e) {
                    error = e;
                } catch (RuntimeException e) {
                    // A manifest that does not parse.
                    error = new IOException(e);
                }
                long nowMs = SystemClock.elapsedRealtime();
                MediaSourceEventListener.LoadEventInfo info = new MediaSourceEventListener.LoadEventInfo(uri, nowMs, nowMs - startMs, bytesLoaded);
                final Timeline loaded = timeline;
                final IOException failure = error;
                if (BaseMediaSource.this.listener != listener) {
                    // Released or prepared again meanwhile: this load is dropped.
                    return;
                }
                if (failure == null) {
                    dispatchLoadCompleted(info);
                } else {
                    dispatchLoadError(info, failure);
                }
                playerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseMediaSource.this.listener != listener) {
                            return;
                        }
                        if (failure == null) {
                            listener.onSourceInfoRefreshed(BaseMediaSource.this, loaded, null);
                        } else {
                            listener.onSourceError(BaseMediaSource.this, failure);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Nothing is cancelled: the loading thread still runs to its end, and the listener checks then
     * drop its result.
     */
    @Override
    public final void releaseSource() {
        listener = null;
    }

    /** GET of the URL, at most maxBytes of the body; a status outside 2xx throws InvalidResponseCodeException. */
    protected final byte[] read(Uri uri, int maxBytes) throws IOException {
        // A factory of any other class goes unused, and its reads are sent with no user agent.
        DefaultDataSourceFactory http = dataSourceFactory instanceof DefaultDataSourceFactory
                ? (DefaultDataSourceFactory) dataSourceFactory : NO_USER_AGENT;
        byte[] data = http.read(uri, maxBytes);
        bytesLoaded += data.length;
        return data;
    }

    protected static String text(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    private void dispatchLoadStarted(final MediaSourceEventListener.LoadEventInfo info) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The MediaLoadData passed here and in the other dispatches carries no data in
                    // this stub, unlike the library's.
                    eventListener.onLoadStarted(0, null, info, new MediaSourceEventListener.MediaLoadData());
                }
            });
        }
    }

    private void dispatchLoadCompleted(final MediaSourceEventListener.LoadEventInfo info) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onLoadCompleted(0, null, info, new MediaSourceEventListener.MediaLoadData());
                }
            });
        }
    }

    protected void dispatchLoadError(final MediaSourceEventListener.LoadEventInfo info, final IOException error) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onLoadError(0, null, info, new MediaSourceEventListener.MediaLoadData(), error, false);
                }
            });
        }
    }
}
