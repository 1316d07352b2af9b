/*
 * Opens this app's store page by building a market details link from the package name and starting
 * a view intent; any failure, such as no activity to handle it, is only logged.
 */
package ru.zenrenix.www.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * Класс для обновления приложения
 */
public class UpdateApplication {

	public static void checkUpdate(Activity core) {
		try {
			String packagename = core.getPackageManager().getPackageInfo(core.getPackageName(), 0).packageName;
			Uri uri = Uri.parse(String.format(Locale.ENGLISH, "market://details?id=%s", packagename));
			Logger.info("openUri: " + uri);
			Intent intl = new Intent();
			intl.setAction(Intent.ACTION_VIEW);
			intl.setData(uri);
			core.startActivity(intl);
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
