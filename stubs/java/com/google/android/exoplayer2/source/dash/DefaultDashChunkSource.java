// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.dash.DefaultDashChunkSource: only
// its Factory, which holds the segment data source factory. The stand-in fetches no segments.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }

    private DefaultDashChunkSource() {
    }
}
