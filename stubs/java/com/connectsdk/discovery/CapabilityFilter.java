// Stand-in for ConnectSDK's com.connectsdk.discovery.CapabilityFilter: the capabilities a device
// must have to be listed.
package com.connectsdk.discovery;

import java.util.Arrays;
import java.util.List;

public class CapabilityFilter {
    private final List<String> mCapabilities;

    public CapabilityFilter(String... capabilities) {
        mCapabilities = Arrays.asList(capabilities);
    }
}
