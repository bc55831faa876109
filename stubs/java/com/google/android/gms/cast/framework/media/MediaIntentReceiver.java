// Stand-in for the Cast SDK's com.google.android.gms.cast.framework.media.MediaIntentReceiver:
// only its notification action names are used.
package com.google.android.gms.cast.framework.media;

public class MediaIntentReceiver {
    public static final String ACTION_TOGGLE_PLAYBACK = "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK";
    public static final String ACTION_FORWARD = "com.google.android.gms.cast.framework.action.FORWARD";
    public static final String ACTION_REWIND = "com.google.android.gms.cast.framework.action.REWIND";
    public static final String ACTION_STOP_CASTING = "com.google.android.gms.cast.framework.action.STOP_CASTING";
}
