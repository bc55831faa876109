/*
 * Logs the extras of every broadcast it receives and does nothing more; despite being a
 * WakefulBroadcastReceiver it starts no service.
 */
package com.calletro.il.ten.Services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class FirebaseDataReceiver extends WakefulBroadcastReceiver {
    private final String TAG = "FirebaseDataReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, intent.getExtras().toString());
    }
}
