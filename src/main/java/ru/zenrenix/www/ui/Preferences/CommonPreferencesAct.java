/*
 * Base class for the preference screens. It applies the stored theme and locale before inflation
 * and records the theme and language at creation. On every resume it refreshes subclass summaries
 * through update(), installs a Preferences change handler that calls update() again, wires
 * controls through setViewControls(), and restarts the screen if the theme or language changed
 * meanwhile.
 */
package ru.zenrenix.www.ui.Preferences;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.LocaleManager;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.utils.Logger;

public abstract class CommonPreferencesAct extends PreferenceActivity {

	private static final int REQUEST_PERMISSION = 101;
	private static final String SMS_INBOX = "content://sms/inbox";
	private static final String CONFIG = "tmd://";

	private int theme;
	private String lang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme must run before super.onCreate so the theme is in effect when the window is
		// built. The snapshot gives checkNeedReCreateAct its baseline.
		setTheme(Preferences.getTheme());
		getCurrentPreferences();
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if (Preferences.getNoScreenTimeout())
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleManager.setLocale(newBase));
	}


	@Override
	protected void onStart() {
		// With no main activity registered, this screen closes. It then either starts the service
		// or exits the process if no service exists.
		if (Core.getMainActivity() == null) {
			try {
				this.finish();
			} catch (NullPointerException e) {
				Logger.error(e);
			}

			if (Core.getTMService() != null) {
				Core.getTMService().start();
			} else {
				System.exit(0);
			}
		}
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is cleared only when the activity is finishing. A plain pause keeps it, and
		// onResume installs a fresh one anyway.
		if (isFinishing()) {
			Preferences.preferencesWasClosed();
			Preferences.setChangeHandler(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		update();
		Preferences.setChangeHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				update();
			}
		});
		setViewControls();
		checkNeedReCreateAct();
	}

	protected abstract void setViewControls();

	protected abstract void update();

	private void getCurrentPreferences() {
		theme = Preferences.getTheme();
		lang = Preferences.getLang();
	}

	private void checkNeedReCreateAct() {
		// Example: a screen created under one theme whose theme is switched on another screen sees
		// a mismatch on its next resume. It restarts and picks up the new theme in onCreate.
		if ((theme != Preferences.getTheme()) || !Preferences.getLang().equals(lang)) {
			reCreateActivity();
		}
	}

	protected void reCreateActivity() {
		// The current extras are copied to the new intent so the restarted screen keeps its launch
		// arguments.
		Intent intent = new Intent(getBaseContext(), getClass());
		Bundle extraBundle = getIntent().getExtras();
		if (extraBundle != null) {
			intent.putExtras(extraBundle);
		}
		startActivity(intent);
		finish();
	}
}
