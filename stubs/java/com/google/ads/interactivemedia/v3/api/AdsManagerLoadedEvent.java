// Stand-in for the Google IMA SDK (before 3.19) com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();

    Object getUserRequestContext();
}
