/*
 * Top-level settings menu. It opens the main, interface, functional and notification sub-screens
 * and offers an update check. A launch extra can make it open the main sub-screen once, on its
 * first resume.
 */
package ru.zenrenix.www.ui.Preferences;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import ru.zenrenix.www.R;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.UpdateApplication;

public class PreferencesAct extends CommonPreferencesAct {

	/**
	 * This flag is set in onCreate and cleared after first use, so the main sub-screen opens at
	 * most once per launch.
	 */
	private boolean needShowPreferenceMainAct = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// The update entry comes from a second XML resource appended after the main menu.
		addPreferencesFromResource(R.xml.preferences_update);

		// A null saved state limits this to a fresh launch. After recreation from saved state the
		// flag stays false, so the sub-screen is not reopened. A missing extra also gives false.
		needShowPreferenceMainAct = savedInstanceState == null && getIntent().hasExtra("needShowPreferenceMainAct") && getIntent().getBooleanExtra("needShowPreferenceMainAct", false);
	}

	@Override
	protected void onResume() {
		// super.onResume runs first, so summaries and listeners are in place before the sub-screen
		// starts on top.
		super.onResume();
		if (needShowPreferenceMainAct) {
			PreferencesMainAct.show(this);
			needShowPreferenceMainAct = false;
		}
	}

	@Override
	protected void update() {
	}

	@Override
	protected void setViewControls() {
		findPreference("preferences_main").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// The show result becomes the click result, so a failed launch reports the click
				// as unhandled.
				return PreferencesMainAct.show(PreferencesAct.this);
			}
		});
		findPreference("preferences_interface").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				return PreferencesInterfaceAct.show(PreferencesAct.this);
			}
		});
		findPreference("preferences_functional").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				return PreferencesFunctionalAct.show(PreferencesAct.this);
			}
		});
		findPreference("preferences_notification").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				return PreferencesNotificationAct.show(PreferencesAct.this);
			}
		});

		findPreference("appUpdater").setSummary(getString(R.string.current_version) + getString(R.string.app_version));
		findPreference("appUpdater").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Any exception from the update check is logged here instead of propagating. The
				// click still counts as handled.
				try {
					UpdateApplication.checkUpdate(PreferencesAct.this);
				} catch (Exception e) {
					Logger.error(e);
				}
				return true;
			}
		});
	}

	public static boolean show(Context context) {
		return show(context, false);
	}

	public static boolean show(Context context, boolean needShowPreferenceMainAct) {
		try {
			context.startActivity(new Intent(context, PreferencesAct.class).putExtra("needShowPreferenceMainAct", needShowPreferenceMainAct));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

}
