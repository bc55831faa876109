// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.ExtractorMediaSource (progressive
// files). It reads the first 64 KB of the file; an MP4 'mvhd' box there gives the duration (a static,
// seekable window that ends). Without one (another format, or the MP4 index at the end of the file)
// the duration is unknown (C.TIME_UNSET): the window never ends, like an endless radio stream.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class ExtractorMediaSource extends BaseMediaSource {

    private static final int HEADER_BYTES = 64 * 1024;

    public interface EventListener {
        void onLoadError(IOException error);
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory, null, null, null);
        }
    }

    private final EventListener eventListener;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        super(uri, dataSourceFactory, eventHandler, null);
        this.eventListener = eventListener;
    }

    @Override
    protected Timeline load(Uri uri) throws IOException {
        long durationMs = mp4DurationMs(read(uri, HEADER_BYTES));
        boolean known = durationMs != C.TIME_UNSET;
        return new Timeline(known ? durationMs * 1000 : C.TIME_UNSET, 0, known, false);
    }

    @Override
    protected void dispatchLoadError(MediaSourceEventListener.LoadEventInfo info, final IOException error) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onLoadError(error);
                }
            });
        }
    }

    /** Duration of the 'mvhd' (movie header) box: version 0 has 32-bit times, version 1 64-bit. */
    private static long mp4DurationMs(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        for (int i = 4; i + 4 <= data.length; i++) {
            if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                int p = i + 4;
                boolean version1 = p < data.length && data[p] == 1;
                p += 4 + (version1 ? 16 : 8);
                if (p + (version1 ? 12 : 8) > data.length) {
                    return C.TIME_UNSET;
                }
                long timescale = buffer.getInt(p) & 0xffffffffL;
                long duration = version1 ? buffer.getLong(p + 4) : buffer.getInt(p + 4) & 0xffffffffL;
                return timescale == 0 ? C.TIME_UNSET : duration * 1000 / timescale;
            }
        }
        return C.TIME_UNSET;
    }
}
