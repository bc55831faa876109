// Stand-in for ConnectSDK's com.connectsdk.service.DeviceService: the base of the service classes
// registered with DiscoveryManager.
package com.connectsdk.service;

public class DeviceService {
    public enum PairingType {
        NONE,
        FIRST_SCREEN,
        PIN_CODE
    }
}
