/*
 * Functional settings screen. update() refreshes the printer and Zello summaries from Preferences.
 * setViewControls() links to the route, OBD and card-reader sub-screens and enables one option by
 * SDK level.
 */
package ru.zenrenix.www.ui.Preferences;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;

public class PreferencesFunctionalAct extends CommonPreferencesAct {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.xml.preferences_functional);
	}

	@Override
	protected void update() {
		findPreference("printerNameForType").setSummary(getPrinterSummary());

		// The hint shows only while Zello is enabled. Otherwise the summary is blanked so no stale
		// hint remains.
		if (Preferences.useZello()) {
			findPreference("use_zello").setSummary(R.string.pref_use_zello_hint);
		} else {
			findPreference("use_zello").setSummary("");
		}
	}

	@Override
	protected void setViewControls() {
		findPreference("exportRoute").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				return RoutePreferencesAct.show(PreferencesFunctionalAct.this);
			}
		});
		findPreference("OBDPreferences").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				return OBDPreferencesAct.show(PreferencesFunctionalAct.this);
			}
		});
		findPreference("cardReaderPreferences").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				return CardReaderPreferencesAct.show(PreferencesFunctionalAct.this);
			}
		});
		// This entry is enabled only on API level 15 or later. On older devices it stays visible
		// but disabled.
		findPreference("use_gs").setEnabled(Build.VERSION.SDK_INT >= 15);
	}

	private String getPrinterSummary() {
		if (Preferences.isUsePrinter()) {
			// Example: with the printer on and named P, the summary is the localized use word, a
			// space, then P.
			return String.format("%s %s", getString(R.string.pref_use), Preferences.getPrinterName());
		} else {
			return getString(R.string.pref_not_use_printer);
		}
	}

	public static boolean show(Context context) {
		try {
			Intent intent = new Intent(context, PreferencesFunctionalAct.class);
			// REORDER_TO_FRONT brings an existing instance of this screen forward instead of
			// stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

}
