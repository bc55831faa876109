// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.ui.PlaybackControlView: a plain FrameLayout
// with no controls; the code uses only its VisibilityListener type.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class PlaybackControlView extends FrameLayout {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    public PlaybackControlView(Context context) {
        super(context);
    }
}
