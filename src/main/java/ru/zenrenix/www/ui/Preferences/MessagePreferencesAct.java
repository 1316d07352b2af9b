/*
 * Message settings screen. The auto-delete summary is rebuilt on each update from the current
 * setting. The delete-all entry asks for confirmation before removing every message chain.
 */
package ru.zenrenix.www.ui.Preferences;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.DriverMessage.DrvMessages;
import ru.zenrenix.www.utils.DialogMsg;

public class MessagePreferencesAct extends CommonPreferencesAct {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.xml.message_preferences);

	}

	@Override
	protected void update() {
		if (Preferences.isUseAutoDeleteMessageTime()) {
			// The stored auto-delete time fills the placeholder in the summary format string.
			String s = getString(R.string.pref_use_auto_delete, Preferences.getAutoDeleteMessageTime());
			findPreference("auto_delete_message_time").setSummary(s);
		} else {
			findPreference("auto_delete_message_time").setSummary(R.string.pref_not_use_auto_delete);
		}
	}

	@Override
	protected void setViewControls() {
		findPreference("delete_all_message").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				String message = getString(R.string.pref_delete_all_message) + "?";
				// Deletion runs only from the dialog callback when the user confirms. Cancelling
				// leaves the messages untouched.
				new DialogMsg(MessagePreferencesAct.this).showMessageWithOkAndCancel(R.string.s_del_request, message, R.string.s_delete_all_msg, new DialogMsg.IDialogQuestionListener() {
					@Override
					public void onResult(boolean ok) {
						if (ok)
							DrvMessages.deleteAllMessageChain();
					}
				});
				// Returning true marks the click as handled at once, before the dialog is
				// answered.
				return true;
			}
		});
	}

	public static boolean show(Context context) {
		try {
			context.startActivity(new Intent(context, MessagePreferencesAct.class));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
