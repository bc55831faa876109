// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection:
// only its Factory with the called constructors; the stand-in player selects no tracks.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }

        public Factory(BandwidthMeter bandwidthMeter, int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs,
                       int minDurationToRetainAfterDiscardMs, float bandwidthFraction) {
        }
    }

    private AdaptiveTrackSelection() {
    }
}
