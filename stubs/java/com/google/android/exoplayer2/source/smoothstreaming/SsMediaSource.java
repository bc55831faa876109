// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource. It
// fetches the SmoothStreaming manifest once; the window is its Duration (in TimeScale units, 10 MHz by
// default) and ends; with IsLive="TRUE" it is live, its window the DVRWindowLength (unknown if 0),
// starting 30 s before its end.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This stub fetches the manifest once and never reloads it, unlike ExoPlayer, which keeps
 * refreshing the manifest of a live stream.
 */
public final class SsMediaSource extends BaseMediaSource {

    private static final int MAX_MANIFEST_BYTES = 1024 * 1024;
    private static final long LIVE_PRESENTATION_DELAY_US = 30000000;

    public static final class Factory {
        private final DataSource.Factory manifestDataSourceFactory;

        /**
         * The chunk source factory is ignored in this stub; ExoPlayer's Factory keeps it to build
         * the chunk sources that load fragments.
         */
        public Factory(DefaultSsChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public SsMediaSource createMediaSource(Uri manifestUri) {
            return new SsMediaSource(manifestUri, manifestDataSourceFactory);
        }
    }

    private SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory) {
        super(manifestUri, manifestDataSourceFactory, null, null);
    }

    @Override
    protected Timeline load(Uri uri) throws IOException {
        String manifest = text(read(uri, MAX_MANIFEST_BYTES));
        if (!manifest.contains("<SmoothStreamingMedia")) {
            throw new IOException("Not a SmoothStreaming manifest: " + uri);
        }
        boolean live = "TRUE".equalsIgnoreCase(attribute(manifest, "IsLive"));
        String timeScale = attribute(manifest, "TimeScale");
        String length = attribute(manifest, live ? "DVRWindowLength" : "Duration");
        long units = length == null ? 0 : Long.parseLong(length);
        if (units == 0) {
            return new Timeline(C.TIME_UNSET, 0, false, live);
        }
        long durationUs = units * 1000000 / (timeScale == null ? 10000000L : Long.parseLong(timeScale));
        return new Timeline(durationUs, live ? Math.max(0, durationUs - LIVE_PRESENTATION_DELAY_US) : 0, true, live);
    }

    private static String attribute(String manifest, String name) {
        Matcher matcher = Pattern.compile("<SmoothStreamingMedia[^>]*\\s" + name + "=\"([^\"]*)\"").matcher(manifest);
        return matcher.find() ? matcher.group(1) : null;
    }
}
