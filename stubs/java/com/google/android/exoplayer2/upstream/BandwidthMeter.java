// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.BandwidthMeter and its
// EventListener as the code implements it.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {

    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }
}
