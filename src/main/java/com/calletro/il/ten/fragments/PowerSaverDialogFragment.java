/*
 * Shows an alert about power saving, with a Settings button that opens the system Settings screen
 * and a Continue button that only lets the alert close. It extends the framework
 * android.app.DialogFragment rather than the support-library one used by the other dialogs, so it
 * must be shown through the activity's framework fragment manager.
 */
package com.calletro.il.ten.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.calletro.il.ten.R;

public class PowerSaverDialogFragment extends DialogFragment{




    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setIcon(R.drawable.channel10_red_icon_toprow)
                .setMessage(R.string.power_saver_dialog)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivityForResult(intent, 9003);
                    }
                })
                .setNegativeButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        return builder.create();
    }

}
