/*
 * OBD settings screen. The protocol list is filled from the library's protocol enum. The use and
 * protocol entries are enabled according to the server setting and the checkbox state.
 */
package ru.zenrenix.www.ui.Preferences;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.github.pires.obd.enums.ObdProtocols;

import java.util.ArrayList;

import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;

public class OBDPreferencesAct extends CommonPreferencesAct {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.xml.obd_preferences);
	}

	@Override
	protected void update() {
		CheckBoxPreference useOBD = (CheckBoxPreference) findPreference("use_obd");
		// The checkbox is locked while the server's distance setting already uses on-board data
		// for the taximeter.
		useOBD.setEnabled(!ServerSettings.getDistDetermination().isUseOnBoardForTaximeter());

		// The protocol choice is editable only while OBD use is checked. Because update() reruns
		// on change messages, toggling the checkbox refreshes this.
		findPreference("obd_protocol").setEnabled(useOBD.isChecked());
	}

	@Override
	protected void setViewControls() {
		ArrayList<String> protocols = new ArrayList<>();
		ListPreference obdProtocol = (ListPreference) findPreference("obd_protocol");
		ObdProtocols[] values = ObdProtocols.values();
		for (ObdProtocols protocol : values) {
			protocols.add(protocol.name());
		}
		// Labels and stored values are both enum constant names, so a saved value maps back
		// through ObdProtocols.valueOf.
		obdProtocol.setEntries(protocols.toArray(new CharSequence[]{}));
		obdProtocol.setEntryValues(protocols.toArray(new CharSequence[]{}));

	}

	public static boolean show(Context context) {
		try {
			context.startActivity(new Intent(context, OBDPreferencesAct.class));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

}
