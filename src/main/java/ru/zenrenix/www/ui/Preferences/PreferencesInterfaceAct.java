/*
 * Interface settings screen. It shows the theme and font choices in summaries and links to the
 * park layout screen. A real theme change restarts the screen so the new theme is applied
 * immediately.
 */
package ru.zenrenix.www.ui.Preferences;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;

import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;

public class PreferencesInterfaceAct extends CommonPreferencesAct {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.xml.preferences_interface);
	}

	@Override
	protected void update() {
		// Each summary shows one of two strings, chosen by the matching boolean getter.
		findPreference("theme").setSummary(Preferences.isDayTheme() ? R.string.pref_theme_light : R.string.pref_theme_dark);
		findPreference("font").setSummary(Preferences.isNormFontTheme() ? R.string.pref_font_norm : R.string.pref_font_big);
	}

	@Override
	protected void setViewControls() {
		findPreference("parks").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				return ParkPreferencesAct.show(PreferencesInterfaceAct.this);
			}
		});

		findPreference("theme").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The stored theme, defaulting to "0", is compared with the chosen value. Only a
				// different value triggers the restart, so picking the same theme does nothing.
				if (!Preferences.getString("theme", "0").equals(newValue.toString())) {
					reCreateActivity();
				}
				// Returning true lets the new value be stored.
				return true;
			}
		});
	}

	public static boolean show(Context context) {
		try {
			Intent intent = new Intent(context, PreferencesInterfaceAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

}
