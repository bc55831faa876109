// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.DefaultBandwidthMeter. The
// stand-in player streams no media segments, so no bandwidth samples are ever reported.
package com.google.android.exoplayer2.upstream;

import android.os.Handler;

public final class DefaultBandwidthMeter implements BandwidthMeter {

    public DefaultBandwidthMeter() {
    }

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    }
}
