// Stand-in for ConnectSDK's com.connectsdk.service.WebOSTVService: registered with DiscoveryManager only.
package com.connectsdk.service;

public class WebOSTVService extends DeviceService {
}
