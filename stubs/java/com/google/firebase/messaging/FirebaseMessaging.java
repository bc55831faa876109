// Stand-in for Firebase Messaging's com.google.firebase.messaging.FirebaseMessaging: topic
// subscriptions are recorded in a set that runs and tests read back with getSubscribedTopics().
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> mTopics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        mTopics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        mTopics.remove(topic);
    }

    /** The topics subscribed now (live set). */
    public Set<String> getSubscribedTopics() {
        return mTopics;
    }
}
