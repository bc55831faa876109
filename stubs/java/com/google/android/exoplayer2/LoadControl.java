// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.LoadControl (a type only here).
package com.google.android.exoplayer2;

public interface LoadControl {
}
