// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.MediaSource. prepareSource and
// releaseSource are the stand-in's own link to SimpleExoPlayer: the source loads its URL on a thread
// and answers on the caller's looper with a Timeline or with the IOException.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

public interface MediaSource {

    interface SourceInfoRefreshListener {
        void onSourceInfoRefreshed(MediaSource source, Timeline timeline, Object manifest);

        void onSourceError(MediaSource source, IOException error);
    }

    /** Identifies a media period; the stand-in sources create none and pass null. */
    final class MediaPeriodId {
        private MediaPeriodId() {
        }
    }

    void prepareSource(SourceInfoRefreshListener listener);

    void releaseSource();
}
