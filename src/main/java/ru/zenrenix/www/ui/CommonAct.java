/*
 * Base activity for the app's screens: it applies the stored theme and locale, bails out when Core
 * has no main activity, and wires the camera key and an ENTER-then-VOLUME_UP key sequence to the
 * alarm. On resume it checks the server's banned-app list, recreates itself if the theme or
 * language preference changed since creation, and registers itself with Core as the foreground
 * activity. On pause it clears that registration. It also offers helpers for view visibility and
 * text, alarm button setup and placing phone calls. When CALL_PHONE is not yet granted, the number
 * waits in a field until the permission result arrives.
 */
package ru.zenrenix.www.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.LocaleManager;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.ui.Preferences.PreferencesFunctionalAct;
import ru.zenrenix.www.utils.DialogMsg;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;
import ru.zenrenix.www.view.ImgButton;

public class CommonAct extends Activity {
	/**
	 * Request code that onRequestPermissionsResult matches to recognise the call permission
	 * request.
	 */
	private static final int REQUEST_PERMISSION_CALL = 609;
	/**
	 * Event time of the last ENTER press; a VOLUME_UP press within 1000 ms after it raises the
	 * alarm.
	 */
	private long	keyDown_ENTER_EventTime	= 0;
	/**
	 * Theme and language captured at creation, compared with the current preferences on every
	 * resume to decide whether to recreate.
	 */
	private int theme;
	private String lang;
	/**
	 * Number waiting for the CALL_PHONE permission result; set by call and cleared once a
	 * non-empty result arrives or the request throws.
	 */
	private String number = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The theme must be set before super.onCreate so inflated views use it, and the snapshot
	    // is taken at the same moment so later comparisons match what was applied.
	    setTheme(Preferences.getTheme());
        getCurrentPreferences();
		super.onCreate(savedInstanceState);

		// When this returns true the activity has already been finished, so no further setup is
		// done.
		if(appUnloadedFromMemory())
			return;

		// Volume keys on this screen adjust media volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if (Preferences.getNoScreenTimeout())
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	protected void setViewVisibility(int id, boolean visible)
	{
		setViewVisibility(findViewById(id), visible);
	}

	protected void setViewVisibility(View view, boolean visible)
	{
		if (view != null)
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected void setTextInTextView(int id, int textId)
	{
		setTextInTextView(id, getString(textId));
	}

	protected void setTextInTextView(int id, String text)
	{
		View view = findViewById(id);
		if ((view != null) && (view instanceof TextView))
			((TextView)view).setText(text);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The value returned by Core.alarm is reported as whether the key was handled.
		if (keyCode == KeyEvent.KEYCODE_CAMERA)
			return Core.alarm();
		else if (keyCode == KeyEvent.KEYCODE_ENTER)
		{
			keyDown_ENTER_EventTime = event.getEventTime();
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			// Example: ENTER at 5000 ms and VOLUME_UP at 5800 ms gives 800, so the alarm fires;
			// VOLUME_UP at 6200 ms gives 1200 and the key falls through to normal handling.
			long deltaTime = event.getEventTime() - keyDown_ENTER_EventTime;
			if (deltaTime <= 1000)
			{
				return Core.alarm();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Core holds this activity only between onResume and onPause.
		Core.setActivityOnFirstPlane(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both checks run before registering as foreground; a recreate finishes this instance and
		// starts a new one.
		checkBannedAppList();
		checkNeedReCreateAct();
		Core.setActivityOnFirstPlane(this);

		// The flag is reset only when Google services are in use, so the warning is deferred until
		// that preference is on and then shown once.
		if(Core.needUpdateGoogleService)
		{
			if(Preferences.isUseGoogleService())
			{
				Core.needUpdateGoogleService = false;

				showWarningNeedUpdateGoogleService();
			}
		}
	}

	@Override
	public void finish()
	{
		super.finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQUEST_PERMISSION_CALL)
		{
			// An empty result array, as on a cancelled request, leaves the stored number in place.
			if(grantResults.length > 0)
			{
				// Only the first result is checked because exactly one permission is requested.
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					call(number);
				}
				number = null;
			}
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Resources of this activity then resolve in the locale chosen by LocaleManager.
		Context newContext = LocaleManager.setLocale(base);
		super.attachBaseContext(newContext);
	}


	// Private methods
	private void showWarningNeedUpdateGoogleService()
	{
		// OK opens the store page for Google Play services; cancel opens the functional
		// preferences screen, where their use can be switched off.
		DialogMsg.IDialogQuestionListener listener = new DialogMsg.IDialogQuestionListener() {
			public void onResult(boolean result)
			{
				if(result)
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
					startActivity(browserIntent);
				}
				else
					PreferencesFunctionalAct.show(CommonAct.this);
			}
		};
		DialogMsg dialogMsg = new DialogMsg(this);
		dialogMsg.showMessageWithOkAndCancel(R.string.warning,
											 R.string.warn_need_install_or_update_gms,
											 R.string.warn_can_off_use_gs,
											 R.string.s_update,
											 R.string.btn_setting,
											 listener);
	}

	/**
	 * When Core has no main activity, this activity finishes and either starts Core's service or,
	 * if there is none, exits the process; it returns true in both cases.
	 */
	private boolean appUnloadedFromMemory()
	{
		if(Core.getMainActivity() == null)
		{
			try{
				this.finish();
			} catch(NullPointerException e){
				Logger.error(e);
			}

			if(Core.getTMService() != null)
				Core.getTMService().start();
			else
				System.exit(0);
			return true;
		}
		else
			return false;
	}

	private void checkBannedAppList(){
		// A non-null name means a banned app was found; whatever the dialog result, the listener
		// closes the application.
		String bannedAppName = ServerSettings.getBannedAppList().getBannedAppName(getApplication());
		if (bannedAppName != null)
		{
			DialogMsg.IDialogQuestionListener listener = new DialogMsg.IDialogQuestionListener() {
				public void onResult(boolean result)
				{
					Core.closeApplication();
				}
			};
			DialogMsg message = new DialogMsg(this);
			message.showMessageWithOk(R.string.err_banned_app_found_title, getString(R.string.err_banned_app_found_msg, bannedAppName) + "\n" + getString(R.string.err_continue_uninstall_app), listener);
		}
	}

	protected void setBlinkedInImgButton(View view) {
		// Only enabled, visible ImgButtons blink; other views are ignored.
		if ((view != null) && (view instanceof ImgButton)) {
			if (view.isEnabled() && (view.getVisibility() == View.VISIBLE))
				((ImgButton)view).startBlink(10); //blink count for 1 execute
		}
	}

	public void configureAlarmButton() {
		ImgButton button = (ImgButton)findViewById(R.id.alarmBtn);
		configureAlarmButton(button);
	}

	/**
	 * The button is enabled only after successful auth and shown only when the server allows it.
	 * In long-press mode, which also needs topmostView, the alarm fires on a long press and the
	 * click listener is removed. Otherwise a plain click fires it and the long-click listener is
	 * removed, so only one trigger stays attached after reconfiguring.
	 */
	public void configureAlarmButton(ImgButton btn) {
		View topmostView = findViewById(R.id.topmostView);
		if (btn != null) {
			btn.setEnabled(Core.getSuccessAuth());
			btn.setVisibility(ServerSettings.isAccessAlarmButton() ? View.VISIBLE : View.GONE);
			if (ServerSettings.isAccessAlarmButton()) {
				btn.setLongClickable(ServerSettings.isUseLongPressAlarm() && (topmostView != null));
				if (ServerSettings.isUseLongPressAlarm() && (topmostView != null)) {
					btn.setAnimView(topmostView);
					btn.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							return Core.alarm();
						}
					});
					btn.setOnClickListener(null);
				}
				else {
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Core.alarm();
						}
					});
					btn.setOnLongClickListener(null);
				}
			}
		}
	}

	private void getCurrentPreferences() {
		theme = Preferences.getTheme();
		lang = Preferences.getLang();
	}

	private void checkNeedReCreateAct()
	{
		boolean createActNeeded = false;
		// The language is compared only when the theme is unchanged; either difference triggers a
		// recreate.
		if (Preferences.getTheme() != theme)
			createActNeeded = true;
		else if (!Preferences.getLang().equals(lang))
			createActNeeded = true;
		if (createActNeeded)
			reCreateActivity();
	}

	/**
	 * Starts a new instance of the same concrete class with the current extras and finishes this
	 * one, so onCreate reapplies the theme and locale.
	 */
	protected void reCreateActivity() {
		Intent intent = new Intent(getBaseContext(), this.getClass());
		Bundle bun = this.getIntent().getExtras();
		if (bun != null)
			intent.putExtras(bun);
		startActivity(intent);
		finish();
	}

	/**
	 * Without the permission the number is stored and a request is issued, and the call then
	 * happens in onRequestPermissionsResult; any exception is logged and drops the pending number.
	 */
	public void call(String number)
	{
		try {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
			{
				this.number = number;
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CALL_PHONE}, REQUEST_PERMISSION_CALL);
			}
			else makeCall(number);
		} catch(Exception e)
		{
			Logger.error(e);
			this.number = null;
		}
	}

	private void makeCall(String number)
	{
		// An empty input, or one that Utils.getValidNumberPhone reduces to empty, places no call.
		if(TextUtils.isEmpty(number))
			return ;

		number = Utils.getValidNumberPhone(number);
		if(TextUtils.isEmpty(number))
			return ;

		Uri https = Uri.parse(this.getString(R.string.tel) + number);
		// ACTION_CALL dials at once; NEW_TASK is added because the intent is started from the
		// application context rather than from this activity.
		Intent in = new Intent(Intent.ACTION_CALL)
			.setData(https)
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplication().startActivity(in);
	}
}
