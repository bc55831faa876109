package net.ixvino.artisdk.api;

import android.graphics.Rect;

/**
 * The ad SDK as the app sees it. Times and durations are in seconds.
 */
public interface AMSDKAPI {
    void destroy();

    float getAdCurrentTime();

    float getAdDuration();

    void init(AMInitParams initParams);

    void initialize(AMInitParams initParams);

    void pauseAd();

    void registerEvent(AMEventType event, AMEventListener listener);

    void resumeAd();

    void setAdVolume(float volume);

    void startAdBreak(float adDuration);

    void stopAdBreak();

    void updateDisplayFrame(Rect nativeFrame);

    void updateVideoState(AMContentState state);

    void updateVideoTime(float currentNativeTime);
}
