/*
 * STAND-IN for Google's Firebase (firebase-common), which is not served here and is Google's
 * service. Only what the other Firebase stand-ins need: the application context, the way the real
 * Firebase classes get theirs. The real FirebaseApp is started by a content provider; this one
 * asks the framework for the running application instead, so nothing has to be declared for it.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp getInstance() {
        return INSTANCE;
    }

    /** The application of this process, looked up on each call (never kept in a field). */
    public Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application in this process", e);
        }
    }
}
