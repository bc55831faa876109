// Stand-in for the Google IMA SDK (before 3.19) com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate:
// a position and duration in milliseconds, read back in seconds.
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {

    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    private final long currentTimeMs;
    private final long durationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }

    public float getCurrentTime() {
        return currentTimeMs / 1000f;
    }

    public float getDuration() {
        return durationMs / 1000f;
    }
}
