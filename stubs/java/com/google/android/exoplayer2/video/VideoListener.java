// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.video.VideoListener as the code implements
// it. The stand-in player decodes no video, so it never calls it.
package com.google.android.exoplayer2.video;

public interface VideoListener {
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onRenderedFirstFrame();
}
