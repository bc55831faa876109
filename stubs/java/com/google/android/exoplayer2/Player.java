// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.Player: the playback states, the reasons
// the stand-in reports, and Player.EventListener as the code implements it.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Only these constants and the listener are defined here, while the library's Player also declares
 * the player methods, such as seekTo, and more reason constants.
 */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int DISCONTINUITY_REASON_SEEK = 1;

    int TIMELINE_CHANGE_REASON_PREPARED = 0;

    interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest, int reason);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onRepeatModeChanged(int repeatMode);

        void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity(int reason);

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

        void onSeekProcessed();
    }
}
