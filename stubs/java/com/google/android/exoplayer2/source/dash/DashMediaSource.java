// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.dash.DashMediaSource. It fetches
// the MPD once (no retries) with the manifest data source's user agent. A static MPD's window is its
// mediaPresentationDuration and ends; a type="dynamic" MPD is live, its window the timeShiftBufferDepth
// (unknown if absent), starting the live presentation delay before its end. Segments are not fetched.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DashMediaSource extends BaseMediaSource {

    private static final int MAX_MANIFEST_BYTES = 1024 * 1024;
    private static final long DEFAULT_LIVE_PRESENTATION_DELAY_MS = 30000;
    private static final Pattern ISO_DURATION = Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?");

    public static final class Factory {
        private final DefaultDashChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;

        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri manifestUri) {
            return new DashMediaSource(manifestUri, manifestDataSourceFactory, new DashManifestParser(), chunkSourceFactory,
                    3, DEFAULT_LIVE_PRESENTATION_DELAY_MS, null, null);
        }
    }

    private final long livePresentationDelayMs;

    /**
     * The manifestParser, chunkSourceFactory and minLoadableRetryCount are ignored: the MPD is
     * fetched once and scanned with regular expressions, while the library parses it in full and
     * retries failed loads.
     */
    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory, DashManifestParser manifestParser,
                           DefaultDashChunkSource.Factory chunkSourceFactory, int minLoadableRetryCount, long livePresentationDelayMs,
                           Handler eventHandler, MediaSourceEventListener eventListener) {
        super(manifestUri, manifestDataSourceFactory, eventHandler, eventListener);
        this.livePresentationDelayMs = livePresentationDelayMs;
    }

    /**
     * A live MPD is read only once, so its window stays fixed, unlike the library, which reloads
     * it.
     */
    @Override
    protected Timeline load(Uri uri) throws IOException {
        String mpd = text(read(uri, MAX_MANIFEST_BYTES));
        if (!mpd.contains("<MPD")) {
            throw new IOException("Not a DASH manifest: " + uri);
        }
        boolean dynamic = mpd.matches("(?s).*<MPD[^>]*\\stype=\"dynamic\".*");
        long durationMs = durationAttributeMs(mpd, dynamic ? "timeShiftBufferDepth" : "mediaPresentationDuration");
        if (durationMs == C.TIME_UNSET) {
            return new Timeline(C.TIME_UNSET, 0, false, dynamic);
        }
        long defaultPositionMs = dynamic ? Math.max(0, durationMs - livePresentationDelayMs) : 0;
        return new Timeline(durationMs * 1000, defaultPositionMs * 1000, true, dynamic);
    }

    private static long durationAttributeMs(String mpd, String attribute) {
        Matcher attr = Pattern.compile("\\s" + attribute + "=\"([^\"]+)\"").matcher(mpd);
        if (!attr.find()) {
            return C.TIME_UNSET;
        }
        Matcher iso = ISO_DURATION.matcher(attr.group(1).trim());
        // A duration with years or months fails this pattern and leaves the window unknown, though
        // the library's parser reads it.
        if (!iso.matches()) {
            return C.TIME_UNSET;
        }
        double seconds = number(iso.group(1)) * 86400 + number(iso.group(2)) * 3600 + number(iso.group(3)) * 60 + number(iso.group(4));
        return Math.round(seconds * 1000);
    }

    private static double number(String group) {
        return group == null ? 0 : Double.parseDouble(group);
    }
}
