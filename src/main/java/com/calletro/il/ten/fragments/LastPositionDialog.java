/*
 * Asks whether a video should play from the start or from its stored position, then closes itself.
 * With ad provider 1, the player config, view and address given to the five-argument show are used
 * directly; with any other provider the choice goes to MainActivity. The stored position is read
 * for VodRelatedContentFragment.VideoID and formatted by the active player config, or by the one
 * passed to show if that lookup fails. Both show methods skip when the dialog is already added and
 * swallow exceptions from the fragment manager.
 */
package com.calletro.il.ten.fragments;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.Utils.ExoPlayer2Config;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.Utils.StoredConfigurations;

public class LastPositionDialog extends DialogFragment implements View.OnClickListener {
    private ExoPlayer2Config exoPlayer2Config;
    private View playerView;
    private String url;

    @Override
    public void show(FragmentManager fragmentManager, String TAG) {
        // Showing only when not added prevents a second copy; exceptions, such as showing after
        // the state is saved, are only printed.
        if (!isAdded()) {
            try {
                super.show(fragmentManager, TAG);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the player, view and address for the ad-provider-1 path in onClick. The resume flag is
     * not read.
     */
    public void show(FragmentManager fragmentManager, ExoPlayer2Config exoPlayer2Config, View playerView, String url, boolean resume) {
        this.exoPlayer2Config = exoPlayer2Config;
        this.playerView = playerView;
        this.url = url;

        if (!isAdded()) {
            try {
                super.show(fragmentManager, "LastPositionDialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Made again by the fragment manager, the dialog no longer has the player that show gave
        // it, so with ad provider 1 it closes rather than take a choice it cannot carry out.
        if (savedInstanceState != null && exoPlayer2Config == null && GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.ARIMEDIA_AD_PROVIDER)
            dismissAllowingStateLoss();
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The back key and outside taps cannot close the dialog, so one of the choices must be
        // clicked.
        setCancelable(false);
        LinearLayout thisView = (LinearLayout) inflater.inflate(R.layout.last_position_dialog, null);

        ImageButton startFromBeginingIcon = (ImageButton) thisView.findViewById(R.id.last_pos_watch_from_start);
        ImageButton resumeFromLastPositionIcon = (ImageButton) thisView.findViewById(R.id.last_pos_watch_from_lastpos);

        resumeFromLastPositionIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorRed));

        TextView startFromBeginingText = (TextView) thisView.findViewById(R.id.last_pos_watch_from_start_text);
        startFromBeginingText.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/oedoopromedium.otf"));
        TextView resumeFromLastPositionText = (TextView) thisView.findViewById(R.id.last_pos_watch_from_lastpos_text);
        resumeFromLastPositionText.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/oedoopromedium.otf"));

        TextView resumeFromLastPositionTime = (TextView) thisView.findViewById(R.id.last_pos_watch_from_lastpos_text_timeline);
        resumeFromLastPositionTime.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/oedoopromedium.otf"));
        try {
            // Falls back to the config passed to show when MainActivity or its active player
            // config is missing.
            resumeFromLastPositionTime.setText(MainActivity.mInstance.getActiveExoPlayerConfig().encodingtTime(StoredConfigurations.getPositionByVideoID(VodRelatedContentFragment.VideoID)));
        } catch (NullPointerException e) {
            resumeFromLastPositionTime.setText(exoPlayer2Config.encodingtTime(StoredConfigurations.getPositionByVideoID(VodRelatedContentFragment.VideoID)));
        }
        // The icons and texts share one handler, which tells them apart only by their view tag.
        startFromBeginingIcon.setOnClickListener(this);
        resumeFromLastPositionIcon.setOnClickListener(this);
        startFromBeginingText.setOnClickListener(this);
        resumeFromLastPositionText.setOnClickListener(this);
        resumeFromLastPositionTime.setOnClickListener(this);


        return thisView;
    }

    @Override
    public void onClick(View v) {
        // Any tag other than "start" counts as resume, including the time text.
        if (GlobalConfig.CURRENT_AD_PROVIDER != GlobalConfig.ARIMEDIA_AD_PROVIDER) {
            if (v.getTag().toString().equals("start")) {
                MainActivity.mInstance.startVODFromScratch();
            } else
                MainActivity.mInstance.startVODFromPosition();
        } else {
            if (v.getTag().toString().equals("start")) {
                Log.d("ExoPlayer", "LastPositionDialog start ");
                // Stores 0 as well as starting from 0, so a later resume also starts from the
                // beginning.
                StoredConfigurations.saveCurrentPosition(VodRelatedContentFragment.VideoID, 0);
                exoPlayer2Config.mStopPosition = 0;
                exoPlayer2Config.initIxviNo(playerView, url);

            } else {
                Log.d("ExoPlayer", "LastPositionDialog position ");
                // Hands the stored position to the ad playback, resumes the content for this
                // address, then calls initIxviNo with the kept view and address.
                exoPlayer2Config.getmVideoPlayerController().getmVideoPlayerWithAdPlayback().mSavedVideoPosition = StoredConfigurations.getPositionByVideoID(VodRelatedContentFragment.VideoID);
                exoPlayer2Config.getmVideoPlayerController().getmVideoPlayerWithAdPlayback().resumeContentAfterAdPlayback(url);
                exoPlayer2Config.initIxviNo(playerView, url);

            }
        }
        // Closes on every click, allowing state loss in case the state is already saved.
        dismissAllowingStateLoss();
    }
}
