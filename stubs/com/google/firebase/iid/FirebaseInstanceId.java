/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId), Google's push
 * service client, which can't be had here. It hands out one token per process; no Google service
 * is called.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The push token of this application. */
    public String getToken() {
        return token;
    }
}
