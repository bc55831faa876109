// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.ExoPlayer: the player interface; the code
// reads the Player state constants through it (ExoPlayer.STATE_READY etc.).
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {
}
