/*
 * Shows the navigation settings screen, including the map type and a shortcut to the system
 * location settings. When the custom tile host string resource is non-empty, map type is disabled
 * with a fixed summary, and update leaves that summary alone.
 */
package ru.zenrenix.www.ui.Preferences;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import ru.zenrenix.www.R;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class TMNavigatorPreferencesAct extends CommonPreferencesAct {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.nav_preferences);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void update() {
    String mapTileHost = getString(R.string.custom_tile_host);
        ListPreference mapTypePreference = (ListPreference) findPreference("mapType");
        if (Utils.isEmpty(mapTileHost)) {
            // The summary shows the label of the currently selected map type.
            mapTypePreference.setSummary(mapTypePreference.getEntry());
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void setViewControls() {
        if (!Utils.isEmpty(getString(R.string.custom_tile_host))) {
            findPreference("mapType").setEnabled(false);
            findPreference("mapType").setSummary(R.string.nav_str_custom);
        }
        findPreference("openGPS").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // Opens the system screen where location sources are turned on; if no activity
                    // handles it, the error is logged and the click still counts as handled.
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    Logger.error(e);
                }
                return true;
            }
        });
    }
}
