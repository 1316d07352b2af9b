package ru.zenrenix.www.utils;

import java.io.IOException;

/**
 * Base64 для данных протокола (скрипты тарифов рынков приходят в Base64).
 */
public class Base64 {

	/**
	 * @throws IOException если строка - не Base64
	 */
	public static byte[] decode(String s) throws IOException {
		if (s == null)
			throw new IOException("Base64: null");
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("Base64: " + e.getMessage());
		}
	}
}
