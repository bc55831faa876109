// Stand-in for the Google IMA SDK (before 3.19) com.google.ads.interactivemedia.v3.api.AdsManager for one
// linear VAST ad, played through the app's own VideoAdPlayer. Events go to the listeners on the main
// looper: init() fires LOADED; start() fires CONTENT_PAUSE_REQUESTED, calls loadAd(mediaFileUrl) and
// playAd(), then fires STARTED; the player's onEnded fires COMPLETED, CONTENT_RESUME_REQUESTED and
// ALL_ADS_COMPLETED; its onError raises an AdErrorEvent (VIDEO_PLAY_ERROR) and then
// CONTENT_RESUME_REQUESTED. destroy() during the ad stops it and ends the ad break with
// CONTENT_RESUME_REQUESTED (to the listeners still attached); after destroy() nothing else is fired.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<AdEvent.AdEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final VideoAdPlayer player;
    private final String mediaFileUrl;
    private final Object userRequestContext;
    private boolean started;
    /** Between CONTENT_PAUSE_REQUESTED and the end of the ad. */
    private boolean inAdBreak;
    private boolean destroyed;

    private final VideoAdPlayer.VideoAdPlayerCallback callback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onPlay() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onError() {
            // Posted: the app calls this while walking its own callback list.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!inAdBreak || destroyed) {
                        return;
                    }
                    inAdBreak = false;
                    AdErrorEvent event = new AdError(AdError.AdErrorCode.VIDEO_PLAY_ERROR, "Ad playback failed: " + mediaFileUrl)
                            .toEvent(userRequestContext);
                    for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                        listener.onAdError(event);
                    }
                    fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
                }
            });
        }

        @Override
        public void onEnded() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!inAdBreak || destroyed) {
                        return;
                    }
                    inAdBreak = false;
                    fire(AdEvent.AdEventType.COMPLETED);
                    fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
                    fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
                }
            });
        }
    };

    AdsManager(VideoAdPlayer player, String mediaFileUrl, Object userRequestContext) {
        this.player = player;
        this.mediaFileUrl = mediaFileUrl;
        this.userRequestContext = userRequestContext;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void removeAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.remove(listener);
    }

    public void init() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fire(AdEvent.AdEventType.LOADED);
            }
        });
    }

    public void start() {
        if (started || destroyed) {
            return;
        }
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                inAdBreak = true;
                fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
                if (destroyed) {
                    return;
                }
                // The player's ad progress is never polled, so no progress or quartile events
                // come, where the IMA SDK polls the VideoAdPlayer's getAdProgress() for them.
                player.addCallback(callback);
                player.loadAd(mediaFileUrl);
                player.playAd();
                fire(AdEvent.AdEventType.STARTED);
            }
        });
    }

    public void pause() {
        if (inAdBreak && !destroyed) {
            player.pauseAd();
        }
    }

    public void resume() {
        if (inAdBreak && !destroyed) {
            player.resumeAd();
        }
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        player.removeCallback(callback);
        if (inAdBreak) {
            inAdBreak = false;
            player.stopAd();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
                }
            });
        }
    }

    private void fire(AdEvent.AdEventType type) {
        if (!destroyed) {
            deliver(type);
        }
    }

    private void deliver(final AdEvent.AdEventType type) {
        AdEvent event = new AdEvent() {
            @Override
            public AdEventType getType() {
                return type;
            }
        };
        for (AdEvent.AdEventListener listener : eventListeners) {
            listener.onAdEvent(event);
        }
    }
}
