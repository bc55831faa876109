// Stand-in for ConnectSDK's com.connectsdk.service.capability.MediaControl: play/pause/stop/seek of
// media launched on a device.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface MediaControl {
    void play(ResponseListener<Object> listener);

    void pause(ResponseListener<Object> listener);

    void stop(ResponseListener<Object> listener);

    void seek(long position, ResponseListener<Object> listener);
}
