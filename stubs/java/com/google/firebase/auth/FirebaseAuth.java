/*
 * STAND-IN for Google's Firebase Authentication, which is not served here and is Google's service.
 * The signed-in user is the phone number confirmed on the sign-in stand-in's screen
 * (com.firebase.ui.auth.SignInStandInActivity), kept in this stand-in's SharedPreferences until
 * signOut.
 */
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when nobody is signed in. */
    public FirebaseUser getCurrentUser() {
        String phoneNumber = prefs().getString("phone_number", null);
        return phoneNumber == null ? null : new FirebaseUser(phoneNumber);
    }

    public void signOut() {
        prefs().edit().remove("phone_number").apply();
    }

    /** Not in the real API: how the sign-in stand-in signs a confirmed phone number in. */
    public void signInWithPhoneNumber(String phoneNumber) {
        prefs().edit().putString("phone_number", phoneNumber).apply();
    }

    private static SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("com.google.firebase.auth", Context.MODE_PRIVATE);
    }
}
