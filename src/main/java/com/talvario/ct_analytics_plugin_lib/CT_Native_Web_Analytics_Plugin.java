/*
 * Keeps one socket.io client for the app and relays its events to a callback. getInstance creates
 * the shared object or returns it, and installs the caller's callback. setupNewConnection
 * disconnects any earlier socket, builds a new one for the given URL, attaches the connect,
 * disconnect, timeout and error listeners, and then starts connecting. The inner EmitManager is
 * handed to onSocketConnected and sends "timeupdate" events through whichever socket is current.
 * The three-argument variant also sends a query string with an id that is stored in default shared
 * preferences, so the same id is reused on later connections.
 */
package com.talvario.ct_analytics_plugin_lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton around one socket.io client; socket events are forwarded to the callback passed in
 * the latest getInstance call.
 */
public class CT_Native_Web_Analytics_Plugin {
    private String TAG = "CTAnalyticsPlugin";
    private static CT_Native_Web_Analytics_Plugin mInstance;

    /**
     * Set only by the three-argument setupNewConnection; it stays null if only the two-argument
     * variant has run.
     */
    String uniqueId;
    private Socket mSocket;
    /**
     * Holds the last URL given to setupNewConnection, even one that IO.socket rejected, because it
     * is stored before the socket is built.
     */
    protected String SOCKET_URL;
    /**
     * Maps an internal key to the socket event name. Only "time_update_key" is put, in the
     * constructor, and every EmitManager method emits under its value, "timeupdate".
     */
    private HashMap<String,String> mEmitKeys = new LinkedHashMap<String,String>();

    CT_ConnectionCallbacks_Interface mCt_connectionCallbacksPlugin;
    EmitManager emitManager;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;


    /**
     * Runs once, from getInstance, and takes its preferences from that first context. The callback
     * set here is also set again by getInstance right after.
     */
    private CT_Native_Web_Analytics_Plugin(Context context, CT_ConnectionCallbacks_Interface ctcci){
        this.mCt_connectionCallbacksPlugin = ctcci;
        if(emitManager == null){
            emitManager = new EmitManager();
        }
        mEmitKeys.put("time_update_key","timeupdate");
        if (sharedPreferences == null || editor == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            editor = sharedPreferences.edit();
        }

    }

    /**
     * Not synchronized. Later calls return the first instance and ignore their own context; socket
     * events go to the callback of the latest call.
     */
    public static CT_Native_Web_Analytics_Plugin getInstance(Context context, CT_ConnectionCallbacks_Interface ctcci){
        if (mInstance == null){
            mInstance = new CT_Native_Web_Analytics_Plugin(context, ctcci);
        }
        mInstance.mCt_connectionCallbacksPlugin = ctcci;
        return mInstance;
    }

    /**
     * Returns false only when IO.socket rejects the URL. A true result means connecting has
     * started, not that it succeeded: the outcome arrives later through the callback methods.
     */
    public boolean setupNewConnection(String url, final boolean connectToEmitter){

         setSocketUrl(url);

        try{
            mSocket = IO.socket(getSocketUrl());
        }catch(URISyntaxException e){
            Log.e(TAG,"Connection setup failed: wrong socket url");
            return false;
        }

        mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The EmitManager passed here reads the mSocket field on each call, so it targets
                // whichever socket is current, not only this one.
                mCt_connectionCallbacksPlugin.onSocketConnected(getEmitManager());
                Log.i(TAG,"Socket Connected to: " + getSocketUrl());

                // The stream-state and geo-block listeners are added only after a connect event,
                // and only when connectToEmitter is true; a reconnect replaces them.
                if(connectToEmitter){
                    // Without this removal, every reconnect would add another pair of listeners,
                    // and each incoming event would reach the callback once per past connect.
                    mSocket.off("message").off("onlinedetect");
                    mSocket.on("message", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            // Receive Stream State
                            Log.i(TAG, "Received new Adilius state: " + args[0].toString());
                            // Any payload whose string form contains the character 1 anywhere maps
                            // to 1. For example "1", "10" or {"s":1} give 1, while "0" or "2" give
                            // 0. The code reads args[0], so it expects at least one argument.
                            if(args[0].toString().contains("1")){
                                mCt_connectionCallbacksPlugin.onMessageReceived(1);
                            }else{
                                mCt_connectionCallbacksPlugin.onMessageReceived(0);
                            }
                        }

                    }).on("onlinedetect", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            // Receive Geo blocking status
                            Log.i(TAG, "onlinedetect: " + args[0].toString());
                            // Follows the same contains-"1" rule as the stream state, so "1" or
                            // "21" report 1 and anything else reports 0.
                            if(args[0].toString().contains("1")){
                                mCt_connectionCallbacksPlugin.onGeoBlockMessageReceived(1);
                            }else{
                                mCt_connectionCallbacksPlugin.onGeoBlockMessageReceived(0);
                            }
                        }

                    });
                }
            }
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mCt_connectionCallbacksPlugin.onSocketDisconnected();
                Log.i(TAG,"Socket Disconnected from: " + getSocketUrl());
            }
        }).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mCt_connectionCallbacksPlugin.onSocketTimedOut();
                Log.i(TAG,"Socket Connection Timed Out: " + getSocketUrl());
            }
        }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mCt_connectionCallbacksPlugin.onSocketError();
                // args[0] is the error reported by the client, logged in its string form.
                Log.e(TAG,"Connection Error: " + args[0]);
            }
        });

        // Connecting only after every listener is attached means no connect, timeout or error
        // event can fire before its handler exists.
        mSocket.connect();

        return true;
    }

    /**
     * Same flow as the two-argument variant, except that the socket is built with IO.Options
     * carrying a query string.
     */
    public boolean setupNewConnection(String url, final boolean connectToEmitter, String options) {

        IO.Options opts = new IO.Options();

        // The id is read from default shared preferences. On the first run it is created as a
        // random UUID and written with commit, which saves synchronously, so every later
        // connection from this install sends the same id.
        uniqueId = sharedPreferences.getString("uuid", null);
        if (uniqueId==null) {
            uniqueId = UUID.randomUUID().toString();
            editor.putString("uuid", uniqueId);
            editor.commit();
        }

        // options is used as the leading query parameters. For example, "room=5" becomes
        // "room=5&userid=" followed by the stored UUID.
        opts.query = options+"&userid="+uniqueId;

        setSocketUrl(url);

        try {
            mSocket = IO.socket(getSocketUrl(), opts);
        } catch (URISyntaxException e) {
            Log.e(TAG, "Connection setup failed: wrong socket url");
            return false;
        }

        mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mCt_connectionCallbacksPlugin.onSocketConnected(getEmitManager());
                Log.i(TAG,"Socket Connected to: " + getSocketUrl());

                if(connectToEmitter){
                    // This is the same remove-then-add step as in the two-argument variant, for
                    // the same reason.
                    mSocket.off("message").off("onlinedetect");
                    mSocket.on("message", new Emitter.Listener() {
                       @Override
                       public void call(Object... args) {
                           // Receive Stream State
                           Log.i(TAG, "Received new Adilius state: " + args[0].toString());
                           if(args[0].toString().contains("1")){
                               mCt_connectionCallbacksPlugin.onMessageReceived(1);
                           }else{
                               mCt_connectionCallbacksPlugin.onMessageReceived(0);
                           }
                       }
                    }).on("onlinedetect", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            // Receive Geo blocking status
                            Log.i(TAG, "onlinedetect: " + args[0].toString());
                            if(args[0].toString().contains("1")){
                                mCt_connectionCallbacksPlugin.onGeoBlockMessageReceived(1);
                            }else{
                                mCt_connectionCallbacksPlugin.onGeoBlockMessageReceived(0);
                            }
                        }

                    });
                }
            }
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mCt_connectionCallbacksPlugin.onSocketDisconnected();
                Log.i(TAG, "Socket Disconnected from: " + getSocketUrl());
            }
        }).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mCt_connectionCallbacksPlugin.onSocketTimedOut();
                Log.i(TAG, "Socket Connection Timed Out: " + getSocketUrl());
            }
        }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mCt_connectionCallbacksPlugin.onSocketError();
                Log.e(TAG, "Connection Error: " + args[0]);
            }
        });

        mSocket.connect();
        return true;
    }

    
    // Close Socket Connection
    public void closeSocketConnection(){
        // Does nothing if there is no socket; a socket still connecting stops trying.
        if(mSocket != null){
            mSocket.disconnect();
        }
    }

    private void setSocketUrl(String url){
        // The socket is disconnected, or stops connecting; the caller then replaces mSocket.
        if(mSocket != null){
            mSocket.disconnect();
        }
        // This runs before IO.socket. If IO.socket then throws, the old socket stays disconnected
        // and this field keeps the rejected URL.
        SOCKET_URL = url;
    }

    public String getSocketUrl(){
        return SOCKET_URL;
    }

    public EmitManager getEmitManager(){
        return this.emitManager;
    }


    public void createDataSet(HashMap<String,String> map) throws JSONException {
        new JSONObject(map.toString());
    }

    /**
     * Registers only on a socket that exists and is connected. When there is no socket it returns
     * silently. The listener belongs to the current socket only, so it is lost when
     * setupNewConnection builds a new one. Registering the same key twice adds two listeners.
     */
    public void registerNewEvent(String key, Emitter.Listener eventCallback){
        if(mSocket != null){
            if(mSocket.connected()){
                mSocket.on(key,eventCallback);
                Log.i(TAG,"Event : " + key + " has been registered!");
            }else{
                Log.e(TAG,"Error registring event: Socket is not connected!");
            }
        }
    }



    /**
     * As a non-static inner class, it reads the outer mSocket and mEmitKeys at the moment of each
     * call. Every overload silently drops the event when there is no socket or it is not
     * connected: nothing is queued and nothing is returned.
     */
    public class EmitManager{

        public void emitTimeUpdateEvent(){
            if(mSocket==null){return;}
            if(mSocket.connected()){
                // The Ack runs only if the server acknowledges the event. Here it only logs.
                mSocket.emit(mEmitKeys.get("time_update_key"), new Ack() {
                    @Override
                    public void call(Object... args) {
                        Log.i(TAG,"timeupdate event has been emitted successfully");
                    }
                });
            }
        }

        public void emitTimeUpdateEvent(String data){
            if(mSocket==null){return;}
            if(mSocket.connected()){
                mSocket.emit(mEmitKeys.get("time_update_key"), data, new Ack() {
                    @Override
                    public void call(Object... args) {
                        Log.i(TAG,"timeupdate event has been emitted successfully");
                    }
                });
            }
        }

        /**
         * The int is sent as a number payload under the same event name as the other overloads.
         */
        public void emitTimeUpdateEvent(int data){
            if(mSocket==null){return;}
            if(mSocket.connected()){
                mSocket.emit(mEmitKeys.get("time_update_key"), data, new Ack() {
                    @Override
                    public void call(Object... args) {
                        Log.i(TAG,"timeupdate event has been emitted successfully");
                    }
                });
            }
        }

        /**
         * The object is sent as a JSON payload. As with the other overloads, the caller gets no
         * result, and the acknowledgement is only logged.
         */
        public void emitTimeUpdateEvent(JSONObject data){
            if(mSocket==null){return;}
            if(mSocket.connected()){
                mSocket.emit(mEmitKeys.get("time_update_key"), data, new Ack() {
                    @Override
                    public void call(Object... args) {
                        Log.i(TAG,"timeupdate event has been emitted successfully");
                    }
                });
            }
        }

    }


}
