// Stand-in for ConnectSDK's com.connectsdk.discovery.provider.SSDPDiscoveryProvider: named when
// registering services; the stand-in discovery finds nothing.
package com.connectsdk.discovery.provider;

public class SSDPDiscoveryProvider {
}
