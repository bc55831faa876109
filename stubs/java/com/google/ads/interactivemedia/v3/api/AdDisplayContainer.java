// Stand-in for the Google IMA SDK (before 3.19) com.google.ads.interactivemedia.v3.api.AdDisplayContainer:
// holds the app's VideoAdPlayer, which plays the ad, and the ad UI container. The stand-in draws no
// ad UI (no countdown, no skip button) into the container.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {

    private VideoAdPlayer player;
    private ViewGroup adContainer;

    AdDisplayContainer() {
    }

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }

    public VideoAdPlayer getPlayer() {
        return player;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }
}
