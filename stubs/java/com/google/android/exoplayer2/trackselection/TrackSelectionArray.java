// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.trackselection.TrackSelectionArray (a
// listener parameter type only; the stand-in player reports no tracks).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    private TrackSelectionArray() {
    }
}
