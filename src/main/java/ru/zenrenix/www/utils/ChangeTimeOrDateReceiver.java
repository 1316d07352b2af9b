package ru.zenrenix.www.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.zenrenix.www.Network.Network;

/**
 * Смена часов, даты или часового пояса устройства: разница с временем сервера
 * (Core.getServerCurrentTimeMillis) считается от местных часов, поэтому время сервера
 * запрашивается заново.
 */
public class ChangeTimeOrDateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info("ChangeTimeOrDateReceiver " + (intent != null ? intent.getAction() : ""));

		try {
			if (Network.getInstance().isConnectionServer())
				Network.getInstance().sendServerTimeReq();
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
