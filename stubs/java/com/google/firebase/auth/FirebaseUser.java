/*
 * STAND-IN for Google's Firebase Authentication user, which is not served here and is Google's
 * service. A user here is the phone number it signed in with.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /** The phone number in international form, starting with "+". */
    public String getPhoneNumber() {
        return phoneNumber;
    }
}
