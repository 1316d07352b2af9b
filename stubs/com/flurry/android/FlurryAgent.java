/*
 * Stand-in for Flurry Analytics (com.flurry.android.FlurryAgent); the served versions lack
 * onStartSession(Context, String). Plain: it records and sends nothing.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    /** A screen has started; apiKey names the application in the analytics service. */
    public static void onStartSession(Context context, String apiKey) {
    }

    /** A screen has stopped. */
    public static void onEndSession(Context context) {
    }
}
