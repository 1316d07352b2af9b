/*
 * Shows the notification settings screen from its preference XML. It fills in a summary for the
 * free-order message period and adds two entries that open the sound and message settings screens.
 * The update and setViewControls hooks fill the summary and attach the click handlers, and the
 * static show method opens the screen from any context.
 */
package ru.zenrenix.www.ui.Preferences;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;

public class PreferencesNotificationAct extends CommonPreferencesAct {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_notification);
    }

    @Override
    protected void update() {
        findPreference("freeOrderShowMessagePeriod").setSummary(getSummaryForOrderShowMessage());
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void setViewControls() {
        findPreference("sound").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The launch result is returned, so the click counts as handled only when the
                // sound screen actually started.
                return SoundPreferencesAct.show(PreferencesNotificationAct.this);
            }
        });

        findPreference("message").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return MessagePreferencesAct.show(PreferencesNotificationAct.this);
            }
        });
    }

    /**
     * Maps the stored period to text: -1 gives the not-notify string and 0 gives show plus
     * show-all. Any other value is added as seconds, so 30 becomes the show string, then 30, then
     * the seconds suffix.
     */
    private String getSummaryForOrderShowMessage() {
        int period = Preferences.getFreeOrderShowMessagePeriod();
        switch (period) {
            case -1:
                return getString(R.string.pref_not_notify);
            case 0:
                return getString(R.string.pref_show) + getString(R.string.pref_show_all);
            default:
                return getString(R.string.pref_show) + period + getString(R.string.s_sec);
        }
    }

    public static boolean show(Context context) {

        try {
            Intent intent = new Intent(context, PreferencesNotificationAct.class);
            // Reorder-to-front brings a running instance forward instead of stacking a second
            // copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
