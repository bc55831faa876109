// Stand-in for the Google IMA SDK (before 3.19) com.google.ads.interactivemedia.v3.api.AdEvent, its
// AdEventListener and the event types the stand-in AdsManager fires.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    enum AdEventType {
        LOADED,
        CONTENT_PAUSE_REQUESTED,
        STARTED,
        COMPLETED,
        CONTENT_RESUME_REQUESTED,
        ALL_ADS_COMPLETED
    }

    AdEventType getType();
}
