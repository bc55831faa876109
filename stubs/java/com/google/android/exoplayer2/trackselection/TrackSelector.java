// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.trackselection.TrackSelector (a type only).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
