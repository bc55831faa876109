// Stand-in for the Google IMA SDK (before 3.19) com.google.ads.interactivemedia.v3.api.AdErrorEvent, an
// interface the app also implements itself (its load timeout), and its AdErrorListener.
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {

    interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }

    AdError getError();

    Object getUserRequestContext();
}
