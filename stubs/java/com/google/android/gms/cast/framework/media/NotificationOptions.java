// Stand-in for the Cast SDK's com.google.android.gms.cast.framework.media.NotificationOptions and
// its Builder, as the app builds them (the stand-in posts no media notification).
package com.google.android.gms.cast.framework.media;

import java.util.List;

public class NotificationOptions {
    private String mTargetActivityClassName;
    private List<String> mActions;
    private int[] mCompatActionIndices;
    private long mSkipStepMs;

    public static class Builder {
        private final NotificationOptions mOptions = new NotificationOptions();

        public Builder setTargetActivityClassName(String className) {
            mOptions.mTargetActivityClassName = className;
            return this;
        }

        /**
         * Unchecked here; the Cast SDK throws IllegalArgumentException for too many actions or an
         * index out of range.
         */
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            mOptions.mActions = actions;
            mOptions.mCompatActionIndices = compatActionIndices;
            return this;
        }

        public Builder setSkipStepMs(long skipStepMs) {
            mOptions.mSkipStepMs = skipStepMs;
            return this;
        }

        public NotificationOptions build() {
            return mOptions;
        }
    }
}
