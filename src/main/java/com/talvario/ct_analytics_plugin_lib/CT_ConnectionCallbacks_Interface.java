package com.talvario.ct_analytics_plugin_lib;

public interface CT_ConnectionCallbacks_Interface {

    //This Callback triggers later since it runs on another thread
    void onSocketConnected(CT_Native_Web_Analytics_Plugin.EmitManager emitManager);
    void onSocketDisconnected();
    /**
     * state is 1 when the received payload text contains "1", otherwise 0.
     */
    void onMessageReceived(int state);
    void onGeoBlockMessageReceived(int state);
    void onSocketError();
    void onSocketTimedOut();


}
