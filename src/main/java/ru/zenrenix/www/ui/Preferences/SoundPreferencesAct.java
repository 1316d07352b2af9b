/*
 * Shows the sound settings screen and writes a summary for each sound preference from its stored
 * value. It also passes results from the system ringtone picker to a waiting sound preference
 * view. A SoundPreferenceView must register through setWaiterBrowseFile before startRingtonManager
 * is called, so that onActivityResult knows which view gets the chosen URI or is reset.
 */
package ru.zenrenix.www.ui.Preferences;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.view.SoundPreferenceView;

public class SoundPreferencesAct extends CommonPreferencesAct {

    /**
     * The view that asked for the picker and gets its result; while it is null, picker results are
     * dropped.
     */
    private SoundPreferenceView waiterBrowseFile;
    /**
     * Request code that tells picker results apart from other activity results.
     */
    private final int REQUEST_RINGTON = 102;

    public void setWaiterBrowseFile(SoundPreferenceView waiterBrowseFile) {
        this.waiterBrowseFile = waiterBrowseFile;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.sound_preferences);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void update() {
        checkPreferencesSoundWithoutDefault(Preferences.getAlertSound(), "soundAlert");
        checkPreferencesSoundWithoutDefault(Preferences.getLoseLocationSound(), "loseLocationSound");
        checkPreferencesSoundWithoutDefault(Preferences.getNewLocationSound(), "newLocationSound");


        // A delay of -1 means no disconnect sound and 0 uses the all summary. A positive value is
        // shown in seconds, so 15 gives the prefix, then 15, then the seconds suffix.
        if (Preferences.getDisconnectSoundDelay() == -1) {
            findPreference("disconnectSoundDelay").setSummary(R.string.pref_sound_disconnect_summer_not);
        } else if (Preferences.getDisconnectSoundDelay() == 0) {
            findPreference("disconnectSoundDelay").setSummary(getString(R.string.pref_sound_disconnect_summer_all));
        } else {
            findPreference("disconnectSoundDelay").setSummary(getString(R.string.pref_sound_disconnect_summer) + Preferences.getDisconnectSoundDelay() + getString(R.string.s_sec));
        }

        checkPreferencesSound(Preferences.getMessageSound(), "messageSound");
        checkPreferencesSound(Preferences.getOrderSound(), "orderSound");
        checkPreferencesSound(Preferences.getFreeOrderSound(), "freeOrderSound");
        checkPreferencesSound(Preferences.getRefuseSound(), "refuseSound");
        checkPreferencesSound(Preferences.getIntMessageSound(), "intMessageSound");
        checkPreferencesSound(Preferences.getDisconnectSound(), "disconnectSound");
    }

    @SuppressWarnings("deprecation")
    private void checkPreferencesSound(String alertSound, String preferencesName) {
        if (alertSound.equals("-")) {
            findPreference(preferencesName).setSummary(R.string.pref_off);
        } else if (alertSound.equals("")) {
            findPreference(preferencesName).setSummary(R.string.pref_sound_defaut);
        } else {
            findPreference(preferencesName).setSummary(alertSound);
        }
    }

    /**
     * Variant for sounds that have no default: an empty value shows the no-sound summary, and any
     * other value is shown unchanged.
     */
    private void checkPreferencesSoundWithoutDefault(String alertSound, String preferencesName) {
        if (alertSound.equals("")) {
            findPreference(preferencesName).setSummary(R.string.pref_sound_not);

        } else {
            findPreference(preferencesName).setSummary(alertSound);
        }
    }

    public void startRingtonManager() {
        // Asks for notification sounds, offers a silent entry and passes no current selection, so
        // the picker opens with nothing preselected.
        Intent soundPickerIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Choose audio")
                .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);

        startActivityForResult(soundPickerIntent, REQUEST_RINGTON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_RINGTON) {
            if (waiterBrowseFile != null) {
                // The picker returns a null URI when the silent entry is chosen, and that is
                // stored as an empty file.
                Uri file = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (file != null) {
                    waiterBrowseFile.setFile(file.toString());
                } else {
                    waiterBrowseFile.setFile("");
                }
            }
        } else if (requestCode == REQUEST_RINGTON) {
            if (waiterBrowseFile != null) {
                waiterBrowseFile.setStartPreference();
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean show(Context context) {
        try {
            Intent intent1 = new Intent(context, SoundPreferencesAct.class);
            context.startActivity(intent1);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void setViewControls() {

    }
}
