/*
 * Shows a fixed-size update prompt built from the update_dialog layout, with a skip button and an
 * update button. onCreateDialog only builds the dialog; onResume sizes its window and, once the
 * layout's views exist, applies fonts and touch handlers. Skip continues launching the app through
 * EntryActivity and is hidden when ConfigParser marks the update as mandatory. Update opens the
 * store page through a market URI.
 */
package com.calletro.il.ten.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calletro.il.ten.EntryActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.Utils.ConfigParser;

public class AlertDialogThemed extends DialogFragment {

    /**
     * Kept so that onResume can look up views inside the custom layout.
     */
    private AlertDialog alertDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Passing a layout id means the views are inflated only when the dialog is shown, which is
        // why the lookups happen in onResume.
        builder.setView(R.layout.update_dialog);
        builder.setCancelable(false);

        alertDialog = builder.create();

        return alertDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width and height come from dimension resources in pixels and are applied to the dialog
        // window each time it resumes.
        int dialogWidth = getResources().getDimensionPixelSize(R.dimen.popup_width);
        int dialogHeight = getResources().getDimensionPixelSize(R.dimen.popup_height);
        //noinspection ConstantConditions
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        // A missing view or font asset is logged, and the rest of the setup after that point is
        // left undone.
        try {
            TextView titleTextView = (TextView) alertDialog.findViewById(R.id.update_dialog_title);
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/oedooproregular.otf");
            titleTextView.setTypeface(tf);

            final TextView skipBtn = (TextView) alertDialog.findViewById(R.id.update_dialog_skip);
            Typeface tfr = Typeface.createFromAsset(getActivity().getAssets(),"fonts/oedoopromedium.otf");
            skipBtn.setTypeface(tfr);
            skipBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // The pressed state is drawn by tinting the background on ACTION_DOWN and
                    // clearing it on ACTION_UP, which is also when the action fires.
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        view.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.update_dialog_grey_pressed),
                                PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                    }else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        view.getBackground().clearColorFilter();
                        view.invalidate();
                        EntryActivity.mInstance.prepareLaunch();
                    }

                    // Returning false leaves the event unconsumed, so the view's own touch
                    // handling still runs.
                    return false;
                }
            });

            // With a mandatory update, only the update button remains.
            if(ConfigParser.ismIsUpdateMandatory()){
                skipBtn.setVisibility(View.GONE);
            }

            final TextView updateBtn = (TextView) alertDialog.findViewById(R.id.update_dialog_update);

            updateBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        view.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.update_dialog_red_pressed),
                                PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                    }else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        view.getBackground().clearColorFilter();
                        view.invalidate();

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // Opens the store listing in whichever app handles market URIs.
                        i.setData(Uri.parse("market://details?id=com.news13"));
                        startActivity(i);
                    }

                    return false;
                }
            });

            Typeface tfk = Typeface.createFromAsset(getActivity().getAssets(),"fonts/oedoopromedium.otf");
            updateBtn.setTypeface(tfk);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
