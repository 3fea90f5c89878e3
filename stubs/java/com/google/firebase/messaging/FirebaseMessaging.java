/*
 * STAND-IN for Google's Firebase Cloud Messaging, which is not served here and is Google's
 * service. getToken gives one random token for this install, kept in this stand-in's
 * SharedPreferences so it stays the same; the topic calls remember the subscribed topics there.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        SharedPreferences prefs = prefs();
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        Set<String> topics = topics();
        topics.add(topic);
        prefs().edit().putStringSet("topics", topics).apply();
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        Set<String> topics = topics();
        topics.remove(topic);
        prefs().edit().putStringSet("topics", topics).apply();
        return Tasks.forResult(null);
    }

    private static Set<String> topics() {
        return new HashSet<>(prefs().getStringSet("topics", Collections.<String>emptySet()));
    }

    private static SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }
}
