/*
 * Asks the user to allow push notifications and records the choice. show marks the dialog as shown
 * in StoredConfigurations and logs a Shown analytics event. Allow or Decline then sets three
 * stored flags to the same value, subscribes to or unsubscribes from both Firebase messaging
 * topics, and logs the matching event.
 */
package com.calletro.il.ten.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.Utils.StoredConfigurations;
import com.google.firebase.messaging.FirebaseMessaging;

public class NotificationDialog extends DialogFragment {

    public NotificationDialog() {
    }

    public void show(FragmentManager manager, String tag) {
        // Unlike the other dialogs here, there is no isAdded guard or try block, so an exception
        // from super.show reaches the caller and the flag and event below are skipped.
        super.show(manager,tag);
        // The flag is saved as soon as show is called, before the user picks either button.
        StoredConfigurations.saveBoolean("notificationDialogHasShown",true);
        MainActivity.sendAnalActionEvent(MainActivity.ANAL_PUSH_EVENT,"Allow notification event","Shown",-1);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setIcon(R.drawable.channel10_red_icon_toprow).setMessage("אישור קבלת התראות")
                .setPositiveButton("אשר", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The three keys are written exactly as spelled here, so any reader of
                        // these flags must use the same spelling.
                        StoredConfigurations.saveBoolean("recieveNotifications",true);
                        StoredConfigurations.saveBoolean("recieveNewsNotifications",true);
                        StoredConfigurations.saveBoolean("recieveChannel10Notifications",true);
                        // The topic subscriptions follow the stored flags, so after either button
                        // the stored preference and the subscription state agree.
                        FirebaseMessaging.getInstance().subscribeToTopic(GlobalConfig.mNotificationsTopicNews);
                        FirebaseMessaging.getInstance().subscribeToTopic(GlobalConfig.mNotificationsTopic10TV);
                        MainActivity.sendAnalActionEvent(MainActivity.ANAL_PUSH_EVENT,"Allow notification event","Allowed",-1);
                    }
                })
                .setNegativeButton("דחה", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StoredConfigurations.saveBoolean("recieveNotifications",false);
                        StoredConfigurations.saveBoolean("recieveNewsNotifications",false);
                        StoredConfigurations.saveBoolean("recieveChannel10Notifications",false);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(GlobalConfig.mNotificationsTopicNews);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(GlobalConfig.mNotificationsTopic10TV);
                        MainActivity.sendAnalActionEvent(MainActivity.ANAL_PUSH_EVENT,"Allow notification event","Declined",-1);
                    }
                }).setCancelable(false);
        return builder.create();
    }

}
