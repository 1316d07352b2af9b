/*
 * After each change, rebuilds the text as digit groups separated by single spaces, and writes it
 * back only when it differs.
 */
package ru.zenrenix.www.misc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Разбивает номер банковской карты на группы по четыре цифры по мере ввода ("1234 5678 ...").
 * Всё, кроме цифр, из текста убирается.
 */
public class CardNumberInputWatcher implements TextWatcher {
	private static final int GROUP_SIZE = 4;
	private static final char SEPARATOR = ' ';

	/**
	 * Set while this watcher edits the text itself, because replace calls afterTextChanged again
	 * and would otherwise recurse.
	 */
	private boolean selfChange = false;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (selfChange)
			return;

		StringBuilder formatted = new StringBuilder();
		int digits = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isDigit(c)) {
				// There is no separator before the first digit or after the last one, so
				// "123456789" becomes "1234 5678 9".
				if (digits > 0 && digits % GROUP_SIZE == 0)
					formatted.append(SEPARATOR);
				formatted.append(c);
				digits++;
			}
		}

		if (!formatted.toString().equals(s.toString())) {
			selfChange = true;
			s.replace(0, s.length(), formatted);
			selfChange = false;
		}
	}
}
