/*
 * Toggles playback from a player notification action and redraws that notification. It looks up
 * the VOD fragment tagged "VODRELATED" first and the live fragment tagged "LIVETAB" second, acting
 * on the first one that is added. It requires MainActivity.mInstance to be set.
 */
package com.calletro.il.ten.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.fragments.LiveTab;
import com.calletro.il.ten.fragments.VodRelatedContentFragment;

public class PlayerNotificationReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // When both fragments are added, only the VOD fragment is toggled, because it is checked
        // first.
        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null &&
                MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
            // res is the playing state before the toggle, so the notification is rebuilt with the
            // opposite value. For example, a playing video gives res true and then
            // createMediaVODNotification(false).
            boolean res = ((VodRelatedContentFragment) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.isPlayerPlaying();
            ((VodRelatedContentFragment) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.playSelected(res, false);
            ((VodRelatedContentFragment) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).createMediaVODNotification(!(res));
            Log.d("CURRENT_POSITION", "onReceive: ");

        } else if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null &&
                MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
            boolean res = ((LiveTab) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).exoPlayerConfig.isPlayerPlaying();
            ((LiveTab) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).exoPlayerConfig.playSelected(res, false);
            ((LiveTab) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).createMediaLiveNotification(!(res));
            Log.d("CURRENT_POSITION", "onReceive: ");
        }
    }
}
