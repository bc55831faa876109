/*
 * Reacts to a broadcast while the device is in power-save mode by asking the current activity to
 * show its power-saver dialog. MainActivity is preferred over EntryActivity, and nothing happens
 * when neither has an instance.
 */
package com.calletro.il.ten.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.calletro.il.ten.EntryActivity;
import com.calletro.il.ten.MainActivity;

public class PowerSaveModeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // isPowerSaveMode exists only from Lollipop, and the short-circuit keeps it from being
        // called on older devices, which never see the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && pm.isPowerSaveMode()) {
            if (MainActivity.mInstance != null)
                MainActivity.mInstance.createPowerSaverDialog();
            else if (EntryActivity.mInstance != null)
                EntryActivity.mInstance.createPowerSaverDialog();
        }
    }
}
