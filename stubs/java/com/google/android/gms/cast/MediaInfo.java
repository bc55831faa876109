// Stand-in for the Cast SDK's com.google.android.gms.cast.MediaInfo: the media a sender loads on
// the stand-in Cast device (see framework/CastContext).
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String mContentId;
    private int mStreamType = STREAM_TYPE_NONE;
    private String mContentType;
    private MediaMetadata mMetadata;
    private long mStreamDuration = -1;

    MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public String getContentType() {
        return mContentType;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    public long getStreamDuration() {
        return mStreamDuration;
    }

    public static class Builder {
        private final MediaInfo mInfo;

        public Builder(String contentId) {
            mInfo = new MediaInfo(contentId);
        }

        /**
         * This stub stores any int as the stream type, while the Cast SDK's setter throws
         * IllegalArgumentException for a value that is not one of its stream-type constants.
         */
        public Builder setStreamType(int streamType) {
            mInfo.mStreamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            mInfo.mContentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mInfo.mMetadata = metadata;
            return this;
        }

        public Builder setStreamDuration(long duration) {
            mInfo.mStreamDuration = duration;
            return this;
        }

        public MediaInfo build() {
            return mInfo;
        }
    }
}
