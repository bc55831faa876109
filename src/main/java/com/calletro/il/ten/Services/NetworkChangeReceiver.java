/*
 * On each network-change broadcast, asks MainActivity whether a network is available and, if not,
 * has it show its no-internet dialog. Nothing happens while MainActivity has no instance.
 */
package com.calletro.il.ten.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calletro.il.ten.EntryActivity;
import com.calletro.il.ten.MainActivity;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception thrown by the activity calls is caught and ignored, so the broadcast never
        // crashes the app.
        try {
            if (MainActivity.mInstance != null) {
                if (!MainActivity.mInstance.isNetworkAvailable()) {
                    if (MainActivity.mInstance != null)
                        MainActivity.mInstance.createNoInternetDialog();
                    else if (EntryActivity.mInstance != null)
                        EntryActivity.mInstance.createNoInternetDialog();
                }
            }
        } catch (Exception e) {

        }
    }
}
