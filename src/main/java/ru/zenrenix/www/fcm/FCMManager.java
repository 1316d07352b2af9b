package ru.zenrenix.www.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Map;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.media.SoundEvents;
import ru.zenrenix.www.media.SoundWrapper;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

/**
 * Push messages: keeps the push token (sent to the server as the device id) and hands each
 * message to the screen its type names.
 */
public class FCMManager {

    private static final String NOTIFICATION_CHANNEL = "push";

    private static volatile FCMManager instance;

    private String deviceId = "";
    private int notificationId = 0;

    private FCMManager() {
    }

    public static FCMManager getInstance() {
        FCMManager localInstance = instance;
        if (localInstance == null) {
            synchronized (FCMManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new FCMManager();
                }
            }
        }
        return localInstance;
    }

    /** Takes the current push token and keeps it. */
    public synchronized void registeredDeviceId(Context context) {
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            Logger.info("FCMManager token = " + token);
            if (!Utils.isEmpty(token)) {
                deviceId = token;
                saveDeviceId();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /** The push token sent to the server; empty if there is none. */
    public synchronized String getDeviceId(Context context) {
        if (Utils.isEmpty(deviceId)) {
            registeredDeviceId(context);
        }
        if (Utils.isEmpty(deviceId)) {
            return Preferences.getSavePushToken();
        }
        // The token may have come before the settings were loaded
        saveDeviceId();
        return deviceId;
    }

    private void saveDeviceId() {
        if (Preferences.getPreferences() != null && !deviceId.equals(Preferences.getSavePushToken())) {
            Preferences.setSavePushToken(deviceId);
            Preferences.setDataDeviceId(System.currentTimeMillis());
        }
    }

    /** A push message has come. */
    public void messageReceived(final Context context, Map<String, String> data) {
        final FCMMessage message = new FCMMessage(data);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Core.saveFCMObject(message.getObject());

                    if (message.isSound() != SoundEvents.None) {
                        SoundWrapper.getInstance().playEvent(message.isSound());
                    }

                    if (message.isStartActivity() && Core.getMainActivity() != null
                            && !Core.isApplicationBroughtToBackground()) {
                        context.startActivity(message.getIntent(context));
                    } else {
                        showNotification(context, message);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });
    }

    /** The user has opened the application from a push message's notification. */
    public void messageReceived(Context context, Bundle data) {
        try {
            FCMMessage message = new FCMMessage(data);
            Core.saveFCMObject(message.getObject());
            if (message.isStartActivity()) {
                context.startActivity(message.getIntent(context));
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /** Whether the application was started by a push message that shows a screen of its own. */
    public boolean isContainsMessage(Bundle data) {
        return data != null && new FCMMessage(data).isStartActivity();
    }

    /** The application was started by a push message: its screen is shown before the application connects. */
    public void messageSpecialReceived(Activity activity, Bundle data) {
        try {
            FCMMessage message = new FCMMessage(data, true);
            Core.saveFCMObject(message.getObject());
            activity.startActivity(message.getIntent(activity));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @SuppressWarnings("deprecation")
    private void showNotification(Context context, FCMMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }

        PendingIntent pendingIntent = message.getPendingIntent(context, true);
        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getActivity(context, 0, message.getIntent(context),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(message.getTitle(context))
                .setContentText(message.getNotificationBody())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        manager.notify(++notificationId, builder.build());
    }
}
