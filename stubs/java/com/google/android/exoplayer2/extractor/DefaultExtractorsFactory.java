// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.extractor.DefaultExtractorsFactory (a type
// only; the stand-in ExtractorMediaSource reads the MP4 header itself).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
