// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.DataSource: only the Factory type
// that media sources take. The stand-in's HTTP reads are DefaultDataSourceFactory.read.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
