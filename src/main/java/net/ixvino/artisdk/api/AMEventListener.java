package net.ixvino.artisdk.api;

/**
 * Receives the SDK events the app registered for with AMSDKAPI.registerEvent.
 */
public interface AMEventListener {
    void onAMSDKEvent(AMEventType eventType, Object param);
}
