package com.google.firebase;

import android.content.Context;

/** Stand-in for Firebase (not served): called members only. */
public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
