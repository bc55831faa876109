// Stand-in for ConnectSDK's com.connectsdk.core.SubtitleInfo: a subtitle track for MediaInfo.
package com.connectsdk.core;

public class SubtitleInfo {
    private final String mUrl;
    private String mMimeType;
    private String mLanguage;
    private String mLabel;

    SubtitleInfo(String url) {
        mUrl = url;
    }

    public static class Builder {
        private final SubtitleInfo mInfo;

        public Builder(String url) {
            mInfo = new SubtitleInfo(url);
        }

        public Builder setMimeType(String mimeType) {
            mInfo.mMimeType = mimeType;
            return this;
        }

        public Builder setLanguage(String language) {
            mInfo.mLanguage = language;
            return this;
        }

        public Builder setLabel(String label) {
            mInfo.mLabel = label;
            return this;
        }

        public SubtitleInfo build() {
            // Same instance every time, so later setters change it; ConnectSDK builds a new one.
            return mInfo;
        }
    }
}
