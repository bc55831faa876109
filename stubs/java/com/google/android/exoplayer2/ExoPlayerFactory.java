// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.ExoPlayerFactory: builds the stand-in
// SimpleExoPlayer. Track selector and load control have no effect, as nothing is decoded.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
