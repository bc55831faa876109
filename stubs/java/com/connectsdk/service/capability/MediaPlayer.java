// Stand-in for ConnectSDK's com.connectsdk.service.capability.MediaPlayer: the media player
// capability of a device and its launch callback.
package com.connectsdk.service.capability;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

public interface MediaPlayer {
    String Subtitle_WebVTT = "MediaPlayer.Subtitle.WebVTT";

    void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener);

    interface LaunchListener extends ResponseListener<MediaLaunchObject> {
    }

    class MediaLaunchObject {
        public LaunchSession launchSession;
        public MediaControl mediaControl;
    }
}
