// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.trackselection.DefaultTrackSelector: the
// called constructor only; the stand-in player selects no tracks.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
