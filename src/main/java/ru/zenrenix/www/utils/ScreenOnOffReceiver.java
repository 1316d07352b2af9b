package ru.zenrenix.www.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.zenrenix.www.Core;

/**
 * Включение экрана: если система остановила сервис приложения, он запускается снова
 * (как это делает Alarm). Приложение, закрытое водителем, снимает этот приёмник.
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent != null ? intent.getAction() : null;
		Logger.info("ScreenOnOffReceiver " + action);

		if (Intent.ACTION_SCREEN_ON.equals(action) && Core.getTMService() == null && Core.getApplication() != null) {
			try {
				Core.startService(null, null);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}
}
