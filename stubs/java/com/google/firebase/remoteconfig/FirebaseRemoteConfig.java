/*
 * STAND-IN for Google's Firebase Remote Config, which is not served here and is Google's service.
 * There is no config server here, so the values are the in-app defaults the app registers: they
 * are kept in this stand-in's SharedPreferences (the real one keeps its defaults on disk too),
 * fetch completes with nothing new and activate has nothing fetched to promote.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Replaces the defaults; they are in effect as soon as this completes. */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        SharedPreferences.Editor editor = prefs().edit().clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        editor.apply();
        return Tasks.forResult(null);
    }

    /** Completes with false: nothing was fetched, so the current values stay. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    /** Completes at once: there is no server here, so nothing new is fetched. */
    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    /** The current value of the key, or "" when it has none. */
    public String getString(String key) {
        return prefs().getString(key, "");
    }

    private static SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("com.google.firebase.remoteconfig", Context.MODE_PRIVATE);
    }
}
