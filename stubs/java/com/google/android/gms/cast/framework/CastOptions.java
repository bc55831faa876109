// Stand-in for the Cast SDK's com.google.android.gms.cast.framework.CastOptions and its Builder,
// as the app's CastOptionsProvider builds them.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {
    private String mReceiverApplicationId;
    private boolean mStopReceiverApplicationWhenEndingSession;
    private CastMediaOptions mCastMediaOptions;

    public String getReceiverApplicationId() {
        return mReceiverApplicationId;
    }

    public static class Builder {
        private final CastOptions mOptions = new CastOptions();

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            mOptions.mReceiverApplicationId = receiverApplicationId;
            return this;
        }

        public Builder setStopReceiverApplicationWhenEndingSession(boolean stop) {
            mOptions.mStopReceiverApplicationWhenEndingSession = stop;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions castMediaOptions) {
            mOptions.mCastMediaOptions = castMediaOptions;
            return this;
        }

        /**
         * Returns the builder's own instance, so later setters still change it; the Cast SDK
         * builds a new CastOptions.
         */
        public CastOptions build() {
            return mOptions;
        }
    }
}
