/*
 * Stand-in for the Crittercism crash-reporting agent (com.crittercism:crittercism-android-agent).
 * The served agent rejects the app's placeholder app id at start-up and would report to its own
 * servers, which can't be had here; this keeps the two calls the app makes and reports nothing.
 */
package com.crittercism.app;

import android.content.Context;

public final class Crittercism {
    private Crittercism() {
    }

    public static void initialize(Context context, String appId) {
    }

    public static void setUsername(String name) {
    }
}
