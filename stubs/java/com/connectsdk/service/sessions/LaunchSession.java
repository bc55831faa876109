// Stand-in for ConnectSDK's com.connectsdk.service.sessions.LaunchSession: the handle of media
// launched on a device.
package com.connectsdk.service.sessions;

public class LaunchSession {
}
