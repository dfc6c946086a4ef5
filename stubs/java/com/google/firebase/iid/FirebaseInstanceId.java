package com.google.firebase.iid;

import java.util.UUID;

/** Stand-in for Firebase (not served): called members only. */
public class FirebaseInstanceId {
    private static final String TOKEN = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId();
    }

    public String getToken() {
        return TOKEN;
    }
}
