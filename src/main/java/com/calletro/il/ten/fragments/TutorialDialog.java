/*
 * Shows a player tutorial as a dialog whose text and button use a custom font, and the button
 * dismisses it. While the dialog is resumed, MainActivity holds the screen in portrait; dismissing
 * releases that lock and, when the arguments carry state 2, saves the tutorial key.
 */
package com.calletro.il.ten.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;

public class TutorialDialog extends DialogFragment {

    /**
     * Any exception from the base show is printed, so the call returns without showing the dialog.
     * An example is a commit after the activity's state has been saved.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tutorial_player, null);

        ((TextView)view.findViewById(R.id.tutorial_player_text)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/oedoopromedium.otf"));
        ((TextView)view.findViewById(R.id.tutorial_player_button)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/oedoopromedium.otf"));


        view.findViewById(R.id.tutorial_player_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



    }

    @Override
    public void onResume() {
        super.onResume();


        // The background is set here rather than at creation, so it is applied again on every
        // resume.
        getDialog().getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.menuDarkGrey));
        // The portrait lock is taken on each resume and released only in onDismiss, so the screen
        // stays in portrait for as long as the dialog is up.
        MainActivity.mInstance.lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // we want to check if we have a bundle containing a key that will tell us if we want to save a key
        Bundle b = getArguments();
        // Without arguments no key is saved. A missing "state" key reads as 0, which also skips
        // saving, so only an explicit 2 saves the key.
        if (b!=null) {
            int state = b.getInt("state");
            if (state == 2) {
                MainActivity.mInstance.saveTutorialKey();
            }
        }
        // The orientation is unlocked on every dismissal, whatever the state argument held.
        MainActivity.mInstance.lockScreenOrientation(Configuration.ORIENTATION_UNDEFINED);
    }
}
