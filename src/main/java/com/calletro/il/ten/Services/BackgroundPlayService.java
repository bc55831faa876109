/*
 * Each intent delivered to this IntentService resumes the player held in the static
 * ExoPlayer2Config instance and logs its current position.
 */
package com.calletro.il.ten.Services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.calletro.il.ten.Utils.ExoPlayer2Config;

public class BackgroundPlayService extends IntentService {

    public BackgroundPlayService() {
        super("BackgroundPlayService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The static instance is null while no player exists, so the intent is then ignored.
        if (ExoPlayer2Config.mInstance != null) {
            ExoPlayer2Config.mInstance.resume();

            Log.d("CURRENT_POSITION", "BackgroundPlayService - onHandleIntent: " + ExoPlayer2Config.mInstance.getCurrentPosition());
        }

    }

    public BackgroundPlayService(String name) {
        super(name);
    }
}
