// Stand-in for ConnectSDK's com.connectsdk.service.AirPlayService: registered with DiscoveryManager only.
package com.connectsdk.service;

public class AirPlayService extends DeviceService {
}
