/*
 * Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging), a push message from
 * Google's push service, which can't be had here: it holds the message's data pairs.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
