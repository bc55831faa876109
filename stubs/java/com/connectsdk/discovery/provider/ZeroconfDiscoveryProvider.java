// Stand-in for ConnectSDK's com.connectsdk.discovery.provider.ZeroconfDiscoveryProvider: named
// when registering services; the stand-in discovery finds nothing.
package com.connectsdk.discovery.provider;

public class ZeroconfDiscoveryProvider {
}
