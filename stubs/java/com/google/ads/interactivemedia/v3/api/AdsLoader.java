// Stand-in for the Google IMA SDK (before 3.19) com.google.ads.interactivemedia.v3.api.AdsLoader.
// requestAds fetches the ad tag URL on a thread (HttpURLConnection, 8 s timeouts) and answers on the
// main looper: a VAST response whose first linear <MediaFile> gives a URL yields an
// AdsManagerLoadedEvent with an AdsManager for that file; no answer, a network error, a status outside
// 2xx, a VAST without <Ad> or an ad without a linear MediaFile yields an AdErrorEvent. Wrappers
// (VASTAdTagURI) are not followed. Both carry the request's user request context.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdsLoader {

    private static final int TIMEOUT_MS = 8000;
    private static final Pattern AD = Pattern.compile("<Ad[\\s>]");
    /**
     * Takes the first MediaFile after the first <Linear>, whatever its type or bitrate, while the
     * IMA SDK chooses among the media files by MIME type and bitrate.
     */
    private static final Pattern LINEAR_MEDIA_FILE = Pattern.compile(
            "<Linear[\\s>].*?<MediaFile[\\s>][^>]*>\\s*(?:<!\\[CDATA\\[)?\\s*([^<\\s\\]]+)", Pattern.DOTALL);

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(AdsRequest request) {
        final String adTagUrl = request.getAdTagUrl();
        final Object userRequestContext = request.getUserRequestContext();
        final VideoAdPlayer player = request.getAdDisplayContainer().getPlayer();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mediaFileUrl = null;
                AdError error = null;
                try {
                    String vast = fetch(adTagUrl);
                    Matcher mediaFile = LINEAR_MEDIA_FILE.matcher(vast);
                    if (!AD.matcher(vast).find()) {
                        error = new AdError(AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "VAST response holds no ad: " + adTagUrl);
                    } else if (!mediaFile.find()) {
                        error = new AdError(AdError.AdErrorCode.VAST_ASSET_NOT_FOUND, "VAST ad has no linear MediaFile: " + adTagUrl);
                    } else {
                        // Only &amp; is decoded, so other XML entities or character references in
                        // the URL stay as written; the IMA SDK reads the VAST as XML and decodes
                        // them.
                        mediaFileUrl = mediaFile.group(1).replace("&amp;", "&");
                    }
                } catch (IOException e) {
                    error = new AdError(AdError.AdErrorCode.FAILED_TO_REQUEST_ADS, "Ad tag request failed: " + e);
                }
                final AdError failure = error;
                final String url = mediaFileUrl;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            AdErrorEvent event = failure.toEvent(userRequestContext);
                            for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                                listener.onAdError(event);
                            }
                            return;
                        }
                        final AdsManager adsManager = new AdsManager(player, url, userRequestContext);
                        AdsManagerLoadedEvent event = new AdsManagerLoadedEvent() {
                            @Override
                            public AdsManager getAdsManager() {
                                return adsManager;
                            }

                            @Override
                            public Object getUserRequestContext() {
                                return userRequestContext;
                            }
                        };
                        for (AdsLoadedListener listener : loadedListeners) {
                            listener.onAdsManagerLoaded(event);
                        }
                    }
                });
            }
        }).start();
    }

    /** Single VAST ads only, so the end of the content asks for no post-roll. */
    public void contentComplete() {
    }

    private static String fetch(String adTagUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(adTagUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                throw new IOException("HTTP " + responseCode);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
