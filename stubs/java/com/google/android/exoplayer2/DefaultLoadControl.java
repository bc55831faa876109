// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.DefaultLoadControl. The stand-in player
// buffers no media; see SimpleExoPlayer.getBufferedPosition.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
