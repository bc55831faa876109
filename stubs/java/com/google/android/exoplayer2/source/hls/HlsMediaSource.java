// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.hls.HlsMediaSource. It fetches the
// playlist (and, for a master playlist, the first variant's media playlist, resolved against it). The
// window is the sum of the #EXTINF durations; with #EXT-X-ENDLIST it is static and ends, without it
// it is live (dynamic), starting three target durations before its end. Segments are not fetched.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.net.URL;

/**
 * This stub reads the playlist once, when loading, and never reloads it, unlike ExoPlayer, which
 * keeps refreshing the media playlist of a live stream; no segments are fetched.
 */
public final class HlsMediaSource extends BaseMediaSource {

    private static final int MAX_PLAYLIST_BYTES = 1024 * 1024;

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory, null, null);
        }
    }

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler, MediaSourceEventListener eventListener) {
        super(manifestUri, dataSourceFactory, eventHandler, eventListener);
    }

    @Override
    protected Timeline load(Uri uri) throws IOException {
        String[] lines = playlistLines(uri);
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("#EXT-X-STREAM-INF")) {
                for (int j = i + 1; j < lines.length; j++) {
                    if (!lines[j].isEmpty() && !lines[j].startsWith("#")) {
                        lines = playlistLines(Uri.parse(new URL(new URL(uri.toString()), lines[j]).toString()));
                        break;
                    }
                }
                break;
            }
        }
        double totalSeconds = 0;
        double targetSeconds = 0;
        boolean ended = false;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                totalSeconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
            } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                targetSeconds = Double.parseDouble(line.substring(22).trim());
            } else if (line.equals("#EXT-X-ENDLIST")) {
                ended = true;
            }
        }
        long durationUs = Math.round(totalSeconds * 1000000);
        long liveEdgeUs = Math.max(0, durationUs - Math.round(3 * targetSeconds * 1000000));
        return new Timeline(durationUs, ended ? 0 : liveEdgeUs, true, !ended);
    }

    private String[] playlistLines(Uri uri) throws IOException {
        String playlist = text(read(uri, MAX_PLAYLIST_BYTES)).trim();
        if (!playlist.startsWith("#EXTM3U")) {
            // This stub throws a plain IOException here, where ExoPlayer's playlist parser throws
            // an UnrecognizedInputFormatException.
            throw new IOException("Input does not start with the #EXTM3U header: " + uri);
        }
        String[] lines = playlist.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].trim();
        }
        return lines;
    }
}
