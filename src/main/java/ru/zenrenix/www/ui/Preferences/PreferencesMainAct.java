/*
 * Main account and connection settings. Address and port sections are added only when resource
 * flags allow. update() fills summaries for the server, login, password state, car id and
 * language. Password input goes to Preferences.setPassword, and a language change switches the
 * application locale and restarts the screen.
 */
package ru.zenrenix.www.ui.Preferences;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.LocaleManager;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;

public class PreferencesMainAct extends CommonPreferencesAct {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// update() checks the same boolean resources, so it looks up address and port only when
		// they were added here.
		if (getResources().getBoolean(R.bool.is_available_address)) {
			addPreferencesFromResource(R.xml.preferences_address);
		}
		if (getResources().getBoolean(R.bool.is_available_port)) {
			addPreferencesFromResource(R.xml.preferences_port);
		}
		addPreferencesFromResource(R.xml.preferences_main);
	}

	@Override
	protected void update() {
		if (getResources().getBoolean(R.bool.is_available_address)) {
			findPreference("address").setSummary(Preferences.getServerAddress());
		}
		if (getResources().getBoolean(R.bool.is_available_port)) {
			findPreference("port").setSummary(Preferences.getServerPort());
		}
		findPreference("login").setSummary(Preferences.getLogin());

		// The summary reveals only whether a nonzero hash is stored. A zero hash reads as an empty
		// password.
		int password = Preferences.getInt("passwordHash", 0) == 0 ? R.string.s_password_is_empty : R.string.s_password_is_entered;
		findPreference("password").setSummary(password);
		findPreference("carid").setSummary(Preferences.getString("carid", "0"));
		ListPreference lang = (ListPreference) findPreference("lang");
		// getEntry gives the label of the selected value, so the summary shows the readable entry
		// rather than the stored value.
		lang.setSummary(lang.getEntry());
		((EditTextPreference) findPreference("password")).setText("");
	}

	@Override
	protected void setViewControls() {
		findPreference("lang").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The current locale string is compared with the chosen value. Only a difference
				// sets the new application locale and restarts the screen.
				if (!LocaleManager.getLocale(getResources()).toString().equals(newValue.toString())) {
					LocaleManager.setNewLocale(Core.getApplication(), newValue.toString());
					reCreateActivity();
				}
				return true;
			}
		});

		findPreference("password").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The typed text goes to Preferences.setPassword. The field itself is blanked on
				// the next update.
				Preferences.setPassword(newValue.toString());
				return true;
			}
		});
	}

	public static boolean show(Context context) {
		try {
			Intent intent = new Intent(context, PreferencesMainAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

}
