// Stand-in for the Google IMA SDK (before 3.19) com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer:
// the app's own ad player, as the app implements it. The stand-in AdsManager calls loadAd, playAd,
// pauseAd, resumeAd and stopAd, and listens on its VideoAdPlayerCallback for onEnded and onError.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onError();

        void onEnded();
    }

    void playAd();

    void loadAd(String url);

    void stopAd();

    void pauseAd();

    void resumeAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();
}
