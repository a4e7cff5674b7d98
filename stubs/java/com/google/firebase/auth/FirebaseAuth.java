// Stand-in for Firebase Authentication (firebase-auth is not served): the app only signs out through it.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** No user is kept by this stand-in, so there is nothing to clear. */
    public void signOut() {
    }
}
