// Stand-in for Firebase Messaging's com.google.firebase.messaging.RemoteMessage: a push message
// built from a Bundle (the extras of a com.google.firebase.MESSAGING_EVENT intent). String extras
// form the data map, except the "google.sent_time" (long, ms) that getSentTime() gives.
package com.google.firebase.messaging;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import java.util.Map;

public class RemoteMessage {
    static final String KEY_SENT_TIME = "google.sent_time";

    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    /** An ArrayMap (so also a SimpleArrayMap, as the app casts it) of the string extras. */
    public Map<String, String> getData() {
        Map<String, String> data = new ArrayMap<String, String>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (value instanceof String && !key.equals(KEY_SENT_TIME)) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public long getSentTime() {
        Object sentTime = mBundle.get(KEY_SENT_TIME);
        return sentTime instanceof Long ? (Long) sentTime : 0L;
    }
}
