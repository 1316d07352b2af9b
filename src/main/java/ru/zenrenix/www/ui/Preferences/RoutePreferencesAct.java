/*
 * Shows the route settings screen from its preference XML and fills summaries for the navigator
 * app and the two export file paths from stored preferences; show opens it from any context.
 */
package ru.zenrenix.www.ui.Preferences;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;

public class RoutePreferencesAct extends CommonPreferencesAct {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.route_preferences);
    }

    @Override
    protected void update() {
        // The navigator choice builds its own summary text and needs this activity as the context.
        findPreference("routeApp").setSummary(Preferences.getNavigatorApp().getSummary(this));
        findPreference("exportNavitelFile").setSummary(Preferences.getExportNavitelFile());
        findPreference("exportCityGuideFile").setSummary(Preferences.getExportCityGuideFile());
    }

    /**
     * Returns false instead of throwing when the activity cannot be resolved; reorder-to-front
     * reuses a running instance.
     */
    public static boolean show(Context context) {
        try {
            Intent intent = new Intent(context, RoutePreferencesAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void setViewControls() {

    }
}
