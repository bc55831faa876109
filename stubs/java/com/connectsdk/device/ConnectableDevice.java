// Stand-in for ConnectSDK's com.connectsdk.device.ConnectableDevice: a found device. The stand-in
// discovery never finds one; a device here has no services, so connecting it fails.
package com.connectsdk.device;

import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.ArrayList;
import java.util.List;

public class ConnectableDevice {
    private final List<ConnectableDeviceListener> mListeners = new ArrayList<ConnectableDeviceListener>();
    private final List<String> mCapabilities = new ArrayList<String>();

    public void addListener(ConnectableDeviceListener listener) {
        mListeners.add(listener);
    }

    public void connect() {
        for (ConnectableDeviceListener listener : new ArrayList<ConnectableDeviceListener>(mListeners)) {
            listener.onConnectionFailed(this, new ServiceCommandError("No service to connect"));
        }
    }

    public List<String> getCapabilities() {
        return mCapabilities;
    }

    public boolean hasCapability(String capability) {
        return mCapabilities.contains(capability);
    }

    /** Null: the device has no media player service (the app catches the NullPointerException). */
    public MediaPlayer getMediaPlayer() {
        return null;
    }
}
