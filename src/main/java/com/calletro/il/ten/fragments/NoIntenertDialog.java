/*
 * Shows a dialog when there is no internet connection. Retry asks EntryActivity.mInstance to check
 * the connection again, and Close finishes the host activity. The loader callbacks are empty, and
 * onCreateLoader returns null.
 */
package com.calletro.il.ten.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;

import com.calletro.il.ten.EntryActivity;
import com.calletro.il.ten.R;

public class NoIntenertDialog extends DialogFragment implements LoaderManager.LoaderCallbacks {


    public NoIntenertDialog() {
    }


    public void show(FragmentManager manager, String tag) {

        // Skips showing when this instance is already added, so the same dialog is not stacked
        // twice, and also when the tag contains a space.
        if (isAdded() || tag.contains(" ")) return;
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

        builder.setIcon(R.drawable.channel10_red_icon_toprow).setMessage(R.string.no_internet_dialog_text)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Any exception from the check, including one from a null
                        // EntryActivity.mInstance, is caught and printed; the dialog has already
                        // closed on the button press.
                        try {
                            EntryActivity.mInstance.checkForInternetConnection();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).setNegativeButton("Close the app", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        return builder.create();
    }


    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {

    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {

    }
}
