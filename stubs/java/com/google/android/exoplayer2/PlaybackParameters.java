// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.PlaybackParameters (a listener parameter
// type only; the stand-in player never changes speed or pitch).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    private PlaybackParameters() {
    }
}
