/*
 * Receives each Firebase message and forwards its data payload, together with the Application, to
 * FCMManager's messageReceived for handling.
 */
package ru.zenrenix.www.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        FCMManager.getInstance().messageReceived(getApplication(), data);
    }

}
