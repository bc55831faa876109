// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.dash.manifest.DashManifestParser
// (a type only; the stand-in DashMediaSource reads the few MPD attributes it needs itself).
package com.google.android.exoplayer2.source.dash.manifest;

public class DashManifestParser {
}
