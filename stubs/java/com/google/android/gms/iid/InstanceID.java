// Stand-in for Play services' com.google.android.gms.iid.InstanceID: getId() gives an id made once
// (8 random bytes, URL-safe base64) and kept in the app's preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class InstanceID {
    private static final String PREFERENCES = "com.google.android.gms.iid.InstanceID";
    private static final String KEY_ID = "id";

    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getId() {
        String id = mPreferences.getString(KEY_ID, null);
        if (id == null) {
            byte[] bytes = new byte[8];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            mPreferences.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
