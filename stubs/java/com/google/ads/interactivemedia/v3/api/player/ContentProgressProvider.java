// Stand-in for the Google IMA SDK (before 3.19) com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider.
// The stand-in plays single VAST ads on request (no ad rules), so it never asks for content progress.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
