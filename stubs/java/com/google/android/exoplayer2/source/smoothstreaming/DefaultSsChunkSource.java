// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource:
// only its Factory, which holds the fragment data source factory. The stand-in fetches no fragments.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultSsChunkSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }

    private DefaultSsChunkSource() {
    }
}
