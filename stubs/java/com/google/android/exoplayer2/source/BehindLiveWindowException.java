// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.BehindLiveWindowException. The
// stand-in player never falls behind a live window, so it never throws this; the code tests for it.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
