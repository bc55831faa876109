// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.ui.SimpleExoPlayerView (the older name of
// PlayerView), inflated from the app's player_layout.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

public final class SimpleExoPlayerView extends PlayerView {

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
