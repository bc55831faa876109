// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.TrackGroupArray (a listener
// parameter type only; the stand-in player reports no tracks).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    private TrackGroupArray() {
    }
}
