/*
 * Shows the card-reader settings screen from an XML resource. On each update from the base class
 * it refreshes the secure-code summary and may enable the two reader toggles.
 */
package ru.zenrenix.www.ui.Preferences;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.utils.Utils;

public class CardReaderPreferencesAct extends CommonPreferencesAct {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.xml.card_reader_preferences);
	}

	@Override
	protected void update() {
		Preference p = findPreference("touCanSecureCode");
		// The summary is set only when this key exists in the loaded XML.
		if (p != null) {
			p.setSummary(Core.getString(R.string.pref_toucan_secure_code) + ": " + Preferences.getTouCanSecureCode());
		}

		// readers are enabled depending on how the Android release compares with 2.2.1
		if (Utils.checkVersion(Build.VERSION.RELEASE, "2.2.1") != 2) {
			// This code only enables the toggles. When checkVersion returns 2, they keep whatever
			// enabled state the XML gave them.
			findPreference("useLifePayReader").setEnabled(true);
			findPreference("use2CanReader").setEnabled(true);
		}
	}

	@Override
	protected void setViewControls() {}

	public static boolean show(Context context) {
		try {
			context.startActivity(new Intent(context, CardReaderPreferencesAct.class));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
