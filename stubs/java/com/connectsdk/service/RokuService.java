// Stand-in for ConnectSDK's com.connectsdk.service.RokuService: registered with DiscoveryManager only.
package com.connectsdk.service;

public class RokuService extends DeviceService {
}
