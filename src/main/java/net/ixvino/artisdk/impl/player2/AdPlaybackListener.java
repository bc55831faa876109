package net.ixvino.artisdk.impl.player2;

public interface AdPlaybackListener {
    /**
     * Both values are in seconds. currentTime is the reported time and duration the ad's length.
     */
    void onProgress(float currentTime, float duration);

    void onError(String message);

}
