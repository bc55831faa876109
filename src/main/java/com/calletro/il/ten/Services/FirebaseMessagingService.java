/*
 * Turns push data messages into system notifications. onMessageReceived parses the message type,
 * body JSON, sound name and value into instance fields, then calls sendNotification.
 * sendNotification reads those same fields to choose the target activity, fill type-specific
 * extras, and pick a sound and channel. It then posts the notification under a random id. Because
 * the fields carry state between the two methods and across messages, parsing must finish before
 * sendNotification runs.
 */
package com.calletro.il.ten.Services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;

import com.calletro.il.ten.EntryActivity;
import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.Utils.ConfigParser;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Random;

import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Filled from the value JSON only for "vod" messages; later messages of other types leave the
     * previous values in place.
     */
    String Title, SeasonId, SubTitle, VideoId, UserID, DfpAdUnit, DfpAdUnitLive;
    public int notificationId, lastShownNotificationId;
    /**
     * Raw data of the current message, read again by sendNotification for the "value" and "icon"
     * keys.
     */
    SimpleArrayMap<String, JSONObject> tempMap;
    /**
     * valuesMap is parsed from the "value" key for "vod" messages only; bodyMap is parsed from the
     * "body" key for every message.
     */
    JSONObject valuesMap, bodyMap;
    /**
     * With no "sound" key, the concatenation stores the text "null", which matches none of the
     * sound checks in sendNotification and so selects the silent channel.
     */
    String mSoundFilename;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);


        // Messages without data entries are not handled here at all.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data: " + remoteMessage.getData() + " | remoteMessage.getSentTime(): " + remoteMessage.getSentTime());
            tempMap = (SimpleArrayMap) remoteMessage.getData();
            try {
                // A missing "type" key becomes the string "null", which the switch below treats as
                // its own case and maps to the mobile site link.
                mMessageType = "" + tempMap.get("type");
                // The body must be a JSON object string; a missing or malformed body throws
                // JSONException, which is caught below, so no notification is shown.
                bodyMap = new JSONObject("" + tempMap.get("body"));
                mSoundFilename = "" + tempMap.get("sound");
                Log.d(TAG, "onMessageReceived:mMessageType: " + mMessageType);
                // Only "vod", "html" and "null" parse anything here; "live", "toshow", "allshows"
                // and unknown types go straight to sendNotification with the raw data.
                switch (mMessageType) {
                    case "vod":
                        valuesMap = new JSONObject("" + tempMap.get("value"));
                        Log.i(TAG, "ValuesMap: " + valuesMap.toString());
                        // getString throws if any of these seven keys is absent, which drops the
                        // whole notification.
                        VideoId = valuesMap.getString("VideoId");
                        UserID = valuesMap.getString("UserID");
                        DfpAdUnit = valuesMap.getString("DfpAdUnit");
                        DfpAdUnitLive = valuesMap.getString("DfpAdUnitLive");
                        Title = valuesMap.getString("Title");
                        SeasonId = valuesMap.getString("SeasonId");
                        SubTitle = valuesMap.getString("SubTitle");
                        break;
                    case "html":
                        ArticleLink = "" + tempMap.get("value");
                        break;
                    case "null":
                        ArticleLink = ConfigParser.getmStiteMobile();
                }
                // bodyMap.get throws when a title key is missing. A missing icon stays null, so the
                // notification is shown without a large icon.
                sendNotification(bodyMap, String.valueOf(bodyMap.get("NotificationSubtitle")), String.valueOf(bodyMap.get("NotificationTitle")), tempMap.get("icon") != null ? String.valueOf(tempMap.get("icon")) : null);
            } catch (Exception e) {
                // Any failure, including a failed icon download from sendNotification, is only
                // printed, and the message produces no notification.
                e.printStackTrace();
            }
        }
    }

    /**
     * Type of the message being handled; set in onMessageReceived and read by sendNotification for
     * its extras.
     */
    String mMessageType = "";

    /**
     * Link for "html" and "null" messages; other types leave the previous link unchanged.
     */
    String ArticleLink;

    /**
     * Must run after onMessageReceived has set the message fields. Picasso's get() fetches the
     * large icon synchronously on the calling thread, and its IOException propagates to the
     * caller's catch.
     */
    private void sendNotification(JSONObject body, String messageBody, String title, String notificationIcon) throws IOException {
        Log.d(TAG, "sendNotification: " + messageBody + " | " + title + " | " + notificationIcon + " | " + mSoundFilename);
        Intent intent;
        // MainActivity is targeted only when it exists and the app is in the foreground; otherwise
        // EntryActivity receives the tap.
        if (MainActivity.mInstance != null && !MainActivity.mInstance.isAppInBackGround) {
            Log.d(TAG, "sendNotification: MainActivity.mInstance != null");
            intent = new Intent(this, MainActivity.class);
        } else {
            Log.d(TAG, "sendNotification: MainActivity.mInstance == null");
            intent = new Intent(this, EntryActivity.class);
        }
        intent.putExtra("notificationData", mMessageType);
        intent.putExtra("type", mMessageType);
        Log.d(TAG, "sendNotification: " + mMessageType);
        switch (mMessageType) {
            case "vod":
                intent.putExtra("Title", Title);
                intent.putExtra("SubTitle", SubTitle);
                intent.putExtra("SeasonId", SeasonId);
                intent.putExtra("VideoId", VideoId);
                intent.putExtra("isFirebaseNotification", true);
                break;
            case "live":
                intent.putExtra("isFirebaseNotification", true);
                break;
            case "html":
                intent.putExtra("htmllink", ArticleLink);
                intent.putExtra("value", ArticleLink);
                break;
            // The show page and all-shows pushes carry the program or genre id in value.
            case "toshow":
                intent.putExtra("programID", "" + tempMap.get("value"));
                break;
            case "allshows":
                intent.putExtra("genreID", "" + tempMap.get("value"));
                break;
            case "null":
                ArticleLink = ConfigParser.getmStiteMobile();
                break;
        }

        if (messageBody == null) {
            messageBody = "";
        } else if (title == null) {
            title = "";
        }

        // The array order is title first, then body.
        intent.putExtra("notificationBody", new String[]{title, messageBody});
        intent.putExtra("body", body.toString());
        // Because the id, in the range 0 to 999,999,999, is also the PendingIntent request code,
        // each notification gets its own PendingIntent and does not replace earlier ones unless
        // two random ids collide.
        Random r = new Random(System.nanoTime());
        int notificationId = r.nextInt(1000000000);
        Log.d(TAG, "sendNotification: notifId: " + notificationId);

        // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK makes the
        // target the only activity in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        String channel;
        Uri defaultSoundUri;
        // The sound name is matched by substring in this order, so "tik" wins over "news". For
        // example, "tik.mp3" gives the tik sound on the not-news channel, "breaking_news" gives
        // the news channel, and "null" gives the silent one.
        if (mSoundFilename.contains("tik")) {
            defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_tik);
            channel = getString(R.string.not_news_notification_channel_id);
        } else if (mSoundFilename.contains("news")) {
            defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_news);
            channel = getString(R.string.news_notification_channel_id);
        } else {
            defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_silent);
            channel = getString(R.string.silent_notification_channel_id);
        }


        Log.d(TAG, "sendNotification: " + defaultSoundUri);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Below Android O the channel id is ignored and the sound set on the builder applies; from
        // O onward the channel's sound applies.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channel);

        NotificationCompat.Style notificationStyle = new NotificationCompat.BigTextStyle()
                .bigText(messageBody);

        // Creating a channel whose id already exists does not change its sound or importance, so
        // the settings from its first creation stay in force.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationManager, channel, defaultSoundUri);
        }



        // A non-empty icon URL adds a downloaded large icon without an accent colour; an empty or
        // null icon uses the red accent colour and no large icon.
        if (notificationIcon != null) {
            if (notificationIcon.length() > 0) {
                Log.d(TAG, "iconUrl.length() > 0");
                notificationBuilder.setSmallIcon(R.drawable.notification_icon_def_white)
                        .setLargeIcon(Picasso.with(this).load(notificationIcon).get())
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setTicker(messageBody)
                        .setLights(Color.RED, 500, 500)
                        .setStyle(notificationStyle)
                        .setSound(defaultSoundUri)
                        .setWhen(System.currentTimeMillis())
                        .setShowWhen(true)
                        .setContentIntent(pendingIntent);
            } else {
                Log.d(TAG, "!!!!iconUrl.length() > 0");
                notificationBuilder.setSmallIcon(R.drawable.notification_icon_def_white)
                        .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed))
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setTicker(messageBody)
                        .setLights(Color.RED, 500, 500)
                        .setSound(defaultSoundUri)
                        .setWhen(System.currentTimeMillis())
                        .setShowWhen(true)
                        .setStyle(notificationStyle)
                        .setContentIntent(pendingIntent);
            }
        } else {
            Log.d(TAG, "iconUrl != null");
            notificationBuilder.setSmallIcon(R.drawable.notification_icon_def_white)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed))
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setTicker(messageBody)
                    .setLights(Color.RED, 500, 500)
                    .setSound(defaultSoundUri)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setStyle(notificationStyle)
                    .setContentIntent(pendingIntent);

        }

        Notification notification = notificationBuilder.build();
        // The random id means each push shows as a separate notification rather than updating a
        // previous one.
        notificationManager.notify(notificationId /* ID of notification */, notification);
        Log.d(TAG, "sendNotification sound: " + notification.sound);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(NotificationManager notificationManager, String channel, Uri defaultSoundUri) {
        Log.d(TAG, "createChannel: ");
        String channelDescription = channel;
        int channelImportance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel notificationChannel = new NotificationChannel(channel, channelDescription, channelImportance);


        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();




        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.setSound(defaultSoundUri, audioAttributes);
        notificationChannel.enableVibration(true);
        notificationManager.createNotificationChannel(notificationChannel);
        Log.d(TAG, "sendNotification channel sound: " + notificationChannel.getSound());
    }
}
