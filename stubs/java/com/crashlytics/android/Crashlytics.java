// Stand-in for Fabric's com.crashlytics.android.Crashlytics: a Fabric kit whose log() writes to
// the Android log under the tag "Crashlytics" (or the tag given).
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
