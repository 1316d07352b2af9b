/*
 * Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase.iid), the service Google's
 * push service starts when the push token changes; it is in no served Firebase version. Starting it
 * (action com.google.firebase.INSTANCE_ID_EVENT) calls onTokenRefresh.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the push token has changed. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
