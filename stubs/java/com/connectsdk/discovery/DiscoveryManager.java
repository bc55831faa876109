// Stand-in for ConnectSDK's com.connectsdk.discovery.DiscoveryManager: records the registered
// services, and its discovery runs and finds no devices.
package com.connectsdk.discovery;

import android.content.Context;
import android.util.Log;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiscoveryManager {
    public enum PairingLevel {
        OFF,
        ON
    }

    private static DiscoveryManager sInstance;

    private final Map<Class<? extends DeviceService>, Class<?>> mServices = new LinkedHashMap<Class<? extends DeviceService>, Class<?>>();
    private PairingLevel mPairingLevel = PairingLevel.OFF;

    private DiscoveryManager() {
    }

    public static synchronized void init(Context context) {
        sInstance = new DiscoveryManager();
    }

    /** The instance init() made, or an empty one when init() was not called. */
    public static synchronized DiscoveryManager getInstance() {
        // ConnectSDK throws an Error here instead of creating an instance.
        if (sInstance == null) {
            sInstance = new DiscoveryManager();
        }
        return sInstance;
    }

    public void setPairingLevel(PairingLevel pairingLevel) {
        mPairingLevel = pairingLevel;
    }

    public void registerDeviceService(Class<? extends DeviceService> deviceClass, Class<?> discoveryClass) {
        mServices.put(deviceClass, discoveryClass);
    }

    public void start() {
        // Only logs: no provider searches the network, unlike ConnectSDK, whose start() launches
        // each registered discovery provider.
        Log.i("DiscoveryManager", "Discovery started for " + mServices.keySet() + "; no devices found");
    }

    public Map<String, ConnectableDevice> getAllDevices() {
        return Collections.emptyMap();
    }
}
