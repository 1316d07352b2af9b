/*
 * Sends every level to android.util.Log under one fixed tag; String.valueOf turns a null message
 * into the text "null" instead of failing.
 */
package ru.zenrenix.www.utils;

import android.util.Log;

/**
 * Журнал приложения: пишет в системный лог Android под одним тегом.
 */
public class Logger {

	private static final String TAG = "TMDriver";

	public static void info(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void debug(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void warning(String message) {
		Log.w(TAG, String.valueOf(message));
	}

	public static void error(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	/**
	 * Passes the exception as the throwable, so the stack trace is logged too.
	 */
	public static void error(Exception e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
