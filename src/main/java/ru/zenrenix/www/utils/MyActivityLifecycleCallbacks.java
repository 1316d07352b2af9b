/*
 * Counts activities between onActivityStarted and onActivityStopped in one static counter, so
 * isShow() tells whether any activity is currently started. The count is shared by all instances
 * of these callbacks.
 */
package ru.zenrenix.www.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Следит, видна ли пользователю хоть одна активити приложения (приложение не в фоне).
 */
public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

	private static int startedCount = 0;

	/** Хоть одна активити приложения на экране. */
	public static boolean isShow() {
		return startedCount > 0;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		startedCount++;
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// The guard keeps the count from going negative when a stop arrives without a matching
		// start, e.g. if the callbacks were registered after an activity had already started.
		if (startedCount > 0)
			startedCount--;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
