// Stand-in for ConnectSDK's com.connectsdk.service.command.ServiceCommandError: the error a device
// command reports.
package com.connectsdk.service.command;

public class ServiceCommandError extends Error {
    public ServiceCommandError(String message) {
        super(message);
    }
}
