package com.calletro.il.ten.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. MainActivity creates one with the application context, which sets
 * the shared preferences that every static method below reads and writes.
 */
public class StoredConfigurations {

    private static final String PREFERENCES_NAME = "StoredConfigurations";
    private static final String FIRST_RUN_KEY = "firstRun";
    private static final String LAST_VOD_URL_KEY = "lastVodUrl";
    private static final String POSITION_KEY_PREFIX = "position_";
    /**
     * True once the player tutorial was shown. Written by GlobalConfig.saveTutorialKey().
     */
    static final String TUTORIAL_SHOWN_KEY = "tutorialShown";

    private static SharedPreferences mPreferences;

    public StoredConfigurations(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A key that was never saved reads as false.
     */
    public static boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public static void saveBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * True until "firstRun" is saved as false.
     */
    public static boolean getFirstRunStatus() {
        return mPreferences.getBoolean(FIRST_RUN_KEY, true);
    }

    /**
     * True while the player tutorial has not been shown yet.
     */
    public static boolean getBooleanNegative() {
        return !mPreferences.getBoolean(TUTORIAL_SHOWN_KEY, false);
    }

    /**
     * Stores the current VOD stream URL, token included.
     */
    public static void saveString(String url) {
        mPreferences.edit().putString(LAST_VOD_URL_KEY, url).apply();
    }

    /**
     * The last stored VOD stream URL, or null if none was stored.
     */
    public static String getString() {
        return mPreferences.getString(LAST_VOD_URL_KEY, null);
    }

    /**
     * Stores the playback position in milliseconds for one video id.
     */
    public static void saveCurrentPosition(String videoId, int position) {
        mPreferences.edit().putInt(POSITION_KEY_PREFIX + videoId, position).apply();
    }

    /**
     * The stored position in milliseconds for the video id, or 0 if none is stored.
     */
    public static int getPositionByVideoID(String videoId) {
        return mPreferences.getInt(POSITION_KEY_PREFIX + videoId, 0);
    }

    public static void clearSelectedVideoIdEntry(String videoId) {
        mPreferences.edit().remove(POSITION_KEY_PREFIX + videoId).apply();
    }
}
