// Stand-in for Firebase Messaging's com.google.firebase.messaging.FirebaseMessagingService: a
// Service that turns each start intent (com.google.firebase.MESSAGING_EVENT, the push data as
// string extras) into a RemoteMessage and hands it to onMessageReceived on a worker thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Bundle extras = intent == null || intent.getExtras() == null ? new Bundle() : intent.getExtras();
        final RemoteMessage message = new RemoteMessage(extras);
        new Thread(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(message);
                stopSelf(startId);
            }
        }, "FirebaseMessagingService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
