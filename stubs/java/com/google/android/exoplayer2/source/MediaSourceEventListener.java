// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.MediaSourceEventListener, with its
// nested LoadEventInfo and MediaLoadData that the code's anonymous listeners use unqualified. The
// stand-in sources call onLoadStarted, onLoadCompleted and onLoadError for their manifest or file
// load; the other methods are never called, as no media periods are created.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.io.IOException;

public interface MediaSourceEventListener {

    final class LoadEventInfo {
        public final Uri uri;
        public final long elapsedRealtimeMs;
        public final long loadDurationMs;
        public final long bytesLoaded;

        LoadEventInfo(Uri uri, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
            this.uri = uri;
            this.elapsedRealtimeMs = elapsedRealtimeMs;
            this.loadDurationMs = loadDurationMs;
            this.bytesLoaded = bytesLoaded;
        }
    }

    final class MediaLoadData {
        MediaLoadData() {
        }
    }

    void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

    void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

    void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

    void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled);

    void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData);

    void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData);
}
