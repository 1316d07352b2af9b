/*
 * Posts or removes the service's ongoing notification through NotificationManager. showMain
 * rebuilds the notification with the given small icon on each call and posts it under one fixed
 * id, so a new call replaces the shown notification instead of adding another. closeAll cancels
 * every notification the app has posted. A null context makes either method return at once, and so
 * does a missing manager; exceptions in showMain are only logged.
 */
package ru.zenrenix.www.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ru.zenrenix.www.R;
import ru.zenrenix.www.ui.MainAct;

/**
 * Постоянное уведомление работающего сервиса: значок показывает состояние связи с сервером,
 * нажатие открывает приложение.
 */
public class TMNotification {

	private static final String NOTIFICATION_CHANNEL = "service";
	private static final int MAIN_NOTIFICATION_ID = 1;

	@SuppressWarnings("deprecation")
	public static void showMain(Context context, int icon) {
		if (context == null)
			return;

		try {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager == null)
				return;

			Notification.Builder builder;
			// From API 26 a notification must name a channel. Creating a channel with an existing
			// id on every call does not add a second one.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
						context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
				builder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
			} else {
				builder = new Notification.Builder(context);
			}

			Intent intent = new Intent(context, MainAct.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent across calls,
			// updated in place. FLAG_IMMUTABLE stops the receiver from altering the intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			builder.setSmallIcon(icon)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentIntent(pendingIntent)
					.setOngoing(true);

			manager.notify(MAIN_NOTIFICATION_ID, builder.build());
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	public static void closeAll(Context context) {
		if (context == null)
			return;

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null)
			manager.cancelAll();
	}
}
