/*
 * Supplies the configuration that the Google Cast framework reads when it starts. getCastOptions
 * sets the receiver application id and asks that the receiver app stop when a session ends. It
 * also sets media options that point both the media notification and the expanded controller at
 * ExpandedControlsActivity. getAdditionalSessionProviders adds nothing beyond the framework's own
 * Cast session support.
 */
package com.calletro.il.ten.Cast;

import android.content.Context;

import com.calletro.il.ten.ExpandedControlsActivity;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * This sample implementation of {@link OptionsProvider} also shows how to use some features
 * of the {@link CastMediaOptions} including the notificationOptions and the expanded controller
 */
public class CastOptionsProvider implements OptionsProvider {


    private static final String CUSTOM_NAMESPACE = "urn:x-cast:custom_namespace";

    @Override
    public CastOptions getCastOptions(Context context) {

        List<String> buttonActions = new ArrayList<String>();
        buttonActions.add(CUSTOM_NAMESPACE);

        // Only the target activity is set, so tapping the media notification opens
        // ExpandedControlsActivity and all other notification settings keep the library defaults.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        final CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();

        // Because the receiver app is stopped when the session ends, ending a session shuts down
        // playback on the receiver, not just the sender's connection.
        return new CastOptions.Builder()
                .setReceiverApplicationId("CAST_RECEIVER_APP_ID")
                .setStopReceiverApplicationWhenEndingSession(true)
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returning null means no session providers are supplied beyond the default Cast one.
        return null;
    }
}
