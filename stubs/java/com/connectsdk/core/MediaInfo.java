// Stand-in for ConnectSDK's com.connectsdk.core.MediaInfo: the media handed to a device's
// MediaPlayer (the stand-in discovery finds no device to hand it to).
package com.connectsdk.core;

public class MediaInfo {
    private final String mUrl;
    private final String mMimeType;
    private String mTitle;
    private String mDescription;
    private String mIcon;
    private SubtitleInfo mSubtitleInfo;

    MediaInfo(String url, String mimeType) {
        mUrl = url;
        mMimeType = mimeType;
    }

    public static class Builder {
        private final MediaInfo mInfo;

        public Builder(String url, String mimeType) {
            mInfo = new MediaInfo(url, mimeType);
        }

        public Builder setTitle(String title) {
            mInfo.mTitle = title;
            return this;
        }

        public Builder setDescription(String description) {
            mInfo.mDescription = description;
            return this;
        }

        public Builder setIcon(String iconUrl) {
            mInfo.mIcon = iconUrl;
            return this;
        }

        public Builder setSubtitleInfo(SubtitleInfo subtitleInfo) {
            mInfo.mSubtitleInfo = subtitleInfo;
            return this;
        }

        public MediaInfo build() {
            // build() returns the builder's one instance, so setters called afterwards still
            // change it; ConnectSDK's build() makes a new MediaInfo.
            return mInfo;
        }
    }
}
