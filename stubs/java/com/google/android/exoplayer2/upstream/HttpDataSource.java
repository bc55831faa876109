// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.HttpDataSource: only
// InvalidResponseCodeException, thrown for an HTTP status outside 2xx.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource {

    final class InvalidResponseCodeException extends IOException {
        public final int responseCode;

        public InvalidResponseCodeException(int responseCode) {
            super("Response code: " + responseCode);
            this.responseCode = responseCode;
        }
    }
}
