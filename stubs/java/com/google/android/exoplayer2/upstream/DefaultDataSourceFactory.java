// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory. It holds
// the user agent; read() is the stand-in's own loader that the stand-in media sources use: an
// HttpURLConnection GET with that User-Agent (8 s connect and read timeouts), which reads at most
// maxBytes of the body and throws HttpDataSource.InvalidResponseCodeException for a status outside 2xx.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private static final int TIMEOUT_MS = 8000;

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
    }

    public byte[] read(Uri uri, int maxBytes) throws IOException {
        URLConnection connection = new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        try {
            if (connection instanceof HttpURLConnection) {
                int responseCode = ((HttpURLConnection) connection).getResponseCode();
                if (responseCode < 200 || responseCode > 299) {
                    throw new HttpDataSource.InvalidResponseCodeException(responseCode);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while (out.size() < maxBytes && (n = in.read(buffer, 0, Math.min(buffer.length, maxBytes - out.size()))) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return out.toByteArray();
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
