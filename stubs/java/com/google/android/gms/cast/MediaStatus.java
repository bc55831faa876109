// Stand-in for the Cast SDK's com.google.android.gms.cast.MediaStatus: what the stand-in Cast
// device plays and in which state (see framework/media/RemoteMediaClient).
package com.google.android.gms.cast;

public class MediaStatus {
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;

    private final MediaInfo mMediaInfo;
    private final int mPlayerState;
    private final long mStreamPosition;

    public MediaStatus(MediaInfo mediaInfo, int playerState, long streamPosition) {
        mMediaInfo = mediaInfo;
        mPlayerState = playerState;
        mStreamPosition = streamPosition;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public int getPlayerState() {
        return mPlayerState;
    }

    public long getStreamPosition() {
        return mStreamPosition;
    }
}
