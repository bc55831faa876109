// Stand-in for the Google IMA SDK (before 3.19) com.google.ads.interactivemedia.v3.api.AdError: an error
// code and message; only the codes the stand-in raises.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {

    public enum AdErrorCode {
        /** The ad tag could not be fetched: no answer, a network error or an HTTP error status. */
        FAILED_TO_REQUEST_ADS,
        /** The VAST response holds no ad. */
        VAST_EMPTY_RESPONSE,
        /** The VAST ad has no linear MediaFile to play. */
        VAST_ASSET_NOT_FOUND,
        /** The app's VideoAdPlayer reported an error while playing the ad. */
        VIDEO_PLAY_ERROR
    }

    private final AdErrorCode errorCode;

    AdError(AdErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public AdErrorCode getErrorCode() {
        return errorCode;
    }

    AdErrorEvent toEvent(final Object userRequestContext) {
        return new AdErrorEvent() {
            @Override
            public AdError getError() {
                return AdError.this;
            }

            @Override
            public Object getUserRequestContext() {
                return userRequestContext;
            }
        };
    }
}
