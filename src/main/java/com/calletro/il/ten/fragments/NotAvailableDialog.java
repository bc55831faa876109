/*
 * Shows a dialog when the server is not available, offering to close the app or to restart from
 * EntryActivity. show ignores a second call while this instance is already added, and it prints
 * any exception from the underlying show instead of throwing it.
 */
package com.calletro.il.ten.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.calletro.il.ten.EntryActivity;
import com.calletro.il.ten.R;

public class NotAvailableDialog extends DialogFragment{


    public NotAvailableDialog() {
    }

    public void show(FragmentManager manager, String tag) {

        if (isAdded() ) return;
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setIcon(R.drawable.channel10_red_icon_toprow).setMessage(R.string.server_not_available)
                .setNegativeButton("Close the app", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Finishes only the activity that hosts this dialog.
                        getActivity().finish();
                    }
                })
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Retry restarts the entry flow. A recorded EntryActivity instance is
                        // finished first, and then a fresh one is started with an intent built
                        // from this fragment's context.
                        Intent intent = new Intent(getContext(), EntryActivity.class);
                        if(EntryActivity.mInstance != null)
                        EntryActivity.mInstance.finish();
                        startActivity(intent);
                    }
                });
        return builder.create();
    }

}
