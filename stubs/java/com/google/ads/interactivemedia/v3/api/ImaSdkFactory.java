// Stand-in for the Google IMA SDK (before 3.19) com.google.ads.interactivemedia.v3.api.ImaSdkFactory:
// builds the stand-in container, request and loader.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public class ImaSdkFactory {

    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }

    public AdsLoader createAdsLoader(Context context) {
        return new AdsLoader();
    }
}
