/*
 * Park layout settings screen. It shows the stored portrait and landscape row and column counts as
 * summaries. These are refreshed by update() on each resume and change message.
 */
package ru.zenrenix.www.ui.Preferences;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;

public class ParkPreferencesAct extends CommonPreferencesAct {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.xml.park_preferences);
	}

	@Override
	protected void update() {
		// Concatenating with an empty string turns each stored count into summary text.
		findPreference("portParkRows").setSummary("" + Preferences.getPortParkRows());
		findPreference("portParkCols").setSummary("" + Preferences.getPortParkCols());
		findPreference("landParkRows").setSummary("" + Preferences.getLandParkRows());
		findPreference("landParkCols").setSummary("" + Preferences.getLandParkCols());
	}

	@Override
	protected void setViewControls() {}

	public static boolean show(Context context) {
		try {
			context.startActivity(new Intent(context, ParkPreferencesAct.class));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

}
