package net.ixvino.artisdk.impl.player2;

public interface AdPlaybackListener {
    /**
     * Both values are in seconds. fullTime is the reported time and playTime the ad's length.
     */
    void onProgress(float fullTime, float playTime);

    void onError(String message);

}
