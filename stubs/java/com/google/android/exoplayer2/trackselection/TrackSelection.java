// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.trackselection.TrackSelection: only the
// Factory type. The stand-in player decodes nothing, so it selects no tracks.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
