// Stand-in for the Google IMA SDK (before 3.19) com.google.ads.interactivemedia.v3.api.AdsRequest: the ad
// tag URL, the display container, and the user request context that comes back with every event.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {

    private String adTagUrl;
    private AdDisplayContainer adDisplayContainer;
    private ContentProgressProvider contentProgressProvider;
    private Object userRequestContext;

    AdsRequest() {
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        this.adDisplayContainer = adDisplayContainer;
    }

    public AdDisplayContainer getAdDisplayContainer() {
        return adDisplayContainer;
    }

    public void setContentProgressProvider(ContentProgressProvider contentProgressProvider) {
        this.contentProgressProvider = contentProgressProvider;
    }

    public void setUserRequestContext(Object userRequestContext) {
        this.userRequestContext = userRequestContext;
    }

    public Object getUserRequestContext() {
        return userRequestContext;
    }
}
