/*
 * Wraps the app's default SharedPreferences in static typed getters and setters, and tracks which
 * groups of settings changed while the settings screen was open. startUp must run first: it binds
 * the store, registers the change listener, migrates old keys and writes resource defaults. Each
 * write fires the listener, which sets sticky flags per group (connection, location, Zello, park
 * grid). preferencesWasClosed later reads those flags once, reconnecting or sending an empty
 * message to each registered Handler. The Handlers and flags are static state shared by the whole
 * process.
 */
package ru.zenrenix.www;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class Preferences {
	// настройки для подключения к серверу
	private static final String PREF_ADDRESS = "address";
	private static final String PREF_PORT = "port";
	private static final String PREF_LOGIN = "login";
	private static final String PREF_PASSWORD = "password";
	private static final String PREF_CAR_ID = "carid";
	private static final String PREF_PASSWORD_HASH = "passwordHash";

	private static final String PREF_ROUTE_APP = "routeApp";
	private static final String PREF_THEME = "theme";
	private static final String PREF_PORT_PARK_ROWS = "portParkRows";
	private static final String PREF_PORT_PARK_COLS = "portParkCols";
	private static final String PREF_LAND_PARK_ROWS = "landParkRows";
	private static final String PREF_LAND_PARK_COLS = "landParkCols";
	private static final String PREF_USE_GS = "use_gs";
	private static final String PUSH_TOKEN = "push_token";
	private static final String DATA_DEVICE_ID = "data_device_id";
	private static final String PREF_USE_ZELLO = "use_zello";
	private static final String PREF_USE_OBD = "use_obd";
	private static final String PREF_OBD_PROTOCOL = "obd_protocol";
	private static final String PREF_NOTIFICATION_NEW_MESSAGE = "notification_new_message";

	/**
	 * Most flags are set with |= so they stay true across several edits until preferencesWasClosed
	 * consumes them; loginWasChanged and serverAddressWasChanged are plain assignments and reflect
	 * only the most recent key.
	 */
	private static boolean connectPreferencesWasChanged, loginWasChanged, serverAddressWasChanged, locationPrefWasChanged, zelloPrefWasChanged, parkPrefWasChanged;
	private static Handler changeHandler, locationPrefWasChangedHandler, zelloPrefWasChangedHandler, parkPrefWasChangedHandler;

	private static SharedPreferences preferences;

	/**
	 * Runs for every key written to the store, including writes made by startUp and by setValue,
	 * so migrations and defaults can also raise the flags below.
	 */
	private static SharedPreferences.OnSharedPreferenceChangeListener onChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if (changeHandler != null)
				changeHandler.sendEmptyMessage(0);
			connectPreferencesWasChanged |= key.equals(PREF_LOGIN) || key.equals(PREF_PASSWORD_HASH) || key.equals(PREF_ADDRESS) || key.equals(PREF_PORT) || key.equals(PREF_CAR_ID);
			// Assigned rather than OR-ed: changing login and then any other key leaves this false
			// again.
			loginWasChanged = key.equals(PREF_LOGIN);
			serverAddressWasChanged = key.equals(PREF_ADDRESS) || key.equals(PREF_PORT);
			locationPrefWasChanged |= key.equals(PREF_USE_GS);
			zelloPrefWasChanged |= key.equals(PREF_USE_ZELLO) || key.equals(PREF_LOGIN);
			parkPrefWasChanged |= key.equals(PREF_PORT_PARK_COLS) || key.equals(PREF_PORT_PARK_ROWS) || key.equals(PREF_LAND_PARK_COLS) || key.equals(PREF_LAND_PARK_ROWS);
			// A route app value of "7" on an SDK below 16 only triggers a warning; the value is
			// still kept.
			if (key.equals(PREF_ROUTE_APP)) {
				if (prefs.getString(PREF_ROUTE_APP, "0").equals("7") && Build.VERSION.SDK_INT < 16) {
					Core.showMessage(R.string.warn_you_os_not_supported_functional);
				}
			}
			// Passing true allows refresh to show its toast, which startUp suppresses by passing
			// false.
			refresh(true);
		}
	};

	public static void setChangeHandler(Handler handler) {
		changeHandler = handler;
	}
	public static void setLocationPrefWasChangedHandler(Handler handler) {
		locationPrefWasChangedHandler = handler;
	}
	static void setZelloPrefWasChangedHandler(Handler handler) {
		zelloPrefWasChangedHandler = handler;
	}
	public static void setParkPrefWasChangedHandler(Handler handler) {
		parkPrefWasChangedHandler = handler;
	}

	public static SharedPreferences getPreferences() {
		return preferences;
	}

	public static String getLogin() {
		return getString(PREF_LOGIN, "");
	}

	public static String getCarId() {
		return getString(PREF_CAR_ID, "");
	}

	public static boolean getLoginChanged() {
		return loginWasChanged;
	}

	public static boolean getServerAddressChanged() {
		return serverAddressWasChanged;
	}

	public static void setServerAddress(String value) {
		setValue(PREF_ADDRESS, value);
	}

	/**
	 * Precedence is stored value first, resource second: an empty stored address counts as unset
	 * and falls back to R.string.address.
	 */
	public static String getServerAddress() {
		// есть значение в настройках
		if (!getString(PREF_ADDRESS, "").equals(""))
			return getString(PREF_ADDRESS, "");
		// значение по умолчанию из ресурсов
		return Core.getString(R.string.address);
	}

	public static void setServerPort(String value) {
		setValue(PREF_PORT, value);
	}

	/**
	 * Precedence is the reverse of getServerAddress: a non-empty R.string.port always wins, and
	 * the stored port is read only when the resource is empty.
	 */
	public static String getServerPort() {
		// порт не задан в ресурсах - берём из настроек
		if (Core.getString(R.string.port).equals(""))
			return getString(PREF_PORT, "");
		// порт из ресурсов
		return Core.getString(R.string.port);
	}

	public static void setLogin(String value) {
		setValue(PREF_LOGIN, value);
	}

	/**
	 * Only the integer hash from Utils.hashString is saved, under passwordHash; the plain password
	 * key is never written by this overload.
	 */
	public static void setPassword(String value) {
		setPassword(Utils.hashString(value));
	}

	public static void setCarId(String carId) {
		setValue(PREF_CAR_ID, carId);
	}

	public static void setPassword(int passwordHash) {
		setValue(PREF_PASSWORD_HASH, passwordHash);
	}

	public static boolean getAutoBeginEndShift() {
		return getBoolean("autoStart", false);
	}

	/**
	 * True when either pre-start prompt is enabled, so one check covers both the driver ID and the
	 * car ID prompts.
	 */
	static boolean getAuthBeforeStart() {
		return getBoolean("authBeforeStart", false) || getBoolean("carIdBeforeStart", false);
	}

	public static boolean getEditCarIdBeforeStart() {
		return getBoolean("carIdBeforeStart", false);
	}

	public static boolean getEditDriverIdBeforeStart() {
		return getBoolean("authBeforeStart", false);
	}

	/**
	 * True only when all four values are empty; the password check reads the plain password key,
	 * not the hash.
	 */
	public static boolean isEmptyNetworkPreference() {
		return Utils.isEmpty(getServerAddress()) && Utils.isEmpty(getServerPort()) && Utils.isEmpty(getString(PREF_LOGIN, "")) && Utils.isEmpty(getString(PREF_PASSWORD, ""));
	}

	/**
	 * Theme key "0" selects the day styles and any other value the night styles; the font key then
	 * picks the normal or big variant. For example, theme "1" and font "0" give
	 * Theme_Night_NormFont.
	 */
	public static int getTheme() {
		 if (getString(PREF_THEME, "0").equals("0"))
			 return isNormFontTheme() ? R.style.Theme_Day_NormFont : R.style.Theme_Day_BigFont;
		 return isNormFontTheme() ? R.style.Theme_Night_NormFont : R.style.Theme_Night_BigFont;
	}

	/**
	 * Decides by the resolved style rather than by the raw theme key, so it always agrees with
	 * getTheme.
	 */
	public static boolean isDayTheme() {
		int theme = getTheme();
		return theme == R.style.Theme_Day_NormFont || theme == R.style.Theme_Day_BigFont;
	}

	public static boolean getNoScreenTimeout() {
		return getBoolean("noScreenTimeout", false);
	}

	public static boolean getStandoutAtPlace() {
		return getBoolean("standoutAtPlace", false);
	}

	/**
	 * Non-positive results are clamped to 1 so the park grid always has at least one row. For
	 * example, a stored "0" gives 0 and returns 1, while a missing key uses "4" and returns 4.
	 */
	public static int getPortParkRows() {
		int value = Utils.str2Int(getString(PREF_PORT_PARK_ROWS, "4"), 4);
		return value > 0 ? value : 1;
	}

	public static int getPortParkCols() {
		int value = Utils.str2Int(getString(PREF_PORT_PARK_COLS, "2"), 2);
		return value > 0 ? value : 1;
	}

	public static int getLandParkRows() {
		int value = Utils.str2Int(getString(PREF_LAND_PARK_ROWS, "3"), 3);
		return value > 0 ? value : 1;
	}

	public static int getLandParkCols() {
		int value = Utils.str2Int(getString(PREF_LAND_PARK_COLS, "3"), 3);
		return value > 0 ? value : 1;
	}

	public static boolean isNormFontTheme() {
		return getString("font", "0").equals("0");
	}

	/**
	 * An unset or empty key yields the fallback -1, which callers can tell apart from any real
	 * period.
	 */
	public static int getFreeOrderShowMessagePeriod() {
		return Utils.str2Int(getString("freeOrderShowMessagePeriod", ""), -1);
	}

	public static String getMessageSound() {
		return getString("messageSound", "");
	}

	public static String getOrderSound() {
		return getString("orderSound", "");
	}

	public static String getFreeOrderSound() {
		return getString("freeOrderSound", "");
	}

	public static String getRefuseSound() {
		return getString("refuseSound", "");
	}

	public static String getIntMessageSound() {
		return getString("intMessageSound", "");
	}

	public static String getAlertSound() {
		return getString("soundAlert", "");
	}

	public static String getDisconnectSound() {
		return getString("disconnectSound", "");
	}

	public static String getLoseLocationSound() {
		return getString("loseLocationSound", "");
	}

	public static String getNewLocationSound() {
		return getString("newLocationSound", "");
	}

	public static boolean isUseNavigator() {
		return !getNavigatorApp().equals(Enums.NavigatorAppEnum.None);
	}

	public static Enums.NavigatorAppEnum getNavigatorApp() {
		return Enums.NavigatorAppEnum.value(getString(PREF_ROUTE_APP, ""));
	}

	static boolean getUseExportNavitel() {
		return getBoolean("useExportNavitel", false);
	}

	public static String getExportNavitelFile() {
		return getString("exportNavitelFile", Core.getString(R.string.consts_default_export_navitel_file));
	}

	static boolean getUseExportCityGuide() {
		return getBoolean("useExportCityGuide", false);
	}

	public static String getExportCityGuideFile() {
		return getString("exportCityGuideFile", Core.getString(R.string.consts_default_export_cityguid_file));
	}

	/**
	 * Compares the raw stored code, so any value other than "0" counts as a printer, even a code
	 * that getPrinterName maps to "None".
	 */
	public static boolean isUsePrinter() {
		return !getString("printerNameForType", "0").equals("0");
	}

	public static boolean isUseFMP350() {
		return getPrinterName().equals("FMP-350");
	}

	public static boolean isUseDPP250() {
		return getPrinterName().equals("DPP-250");
	}

	/**
	 * Maps stored codes 1 to 5 to model names; an unknown or unparsable code falls to 0 and
	 * returns "None".
	 */
	public static String getPrinterName() {
		switch (Utils.str2Int(getString("printerNameForType", "0"), 0)) {
			case 1: return "P200";
			case 2: return "P25i-M";
			case 3: return "OCPP-M03";
			case 4: return "FMP-350";
			case 5: return "DPP-250";
		}
		return "None";
	}

	public static boolean getIsResetDevice() {
		return getBoolean("restartDevice", false);
	}

	public static boolean useZello() {
		return getBoolean(PREF_USE_ZELLO, false);
	}

	/**
	 * Returns -1 when the key is empty or missing, the same convention as
	 * getFreeOrderShowMessagePeriod.
	 */
	public static int getDisconnectSoundDelay() {
		return Utils.str2Int(getString("disconnectSoundDelay", ""), -1);
	}

	public static String getLang() {
		return getString("lang", "default");
	}

	public static boolean use2CanReader() {
		return getBoolean("use2CanReader", false);
	}

	public static boolean useLifePayReader() {
		return getBoolean("useLifePayReader", false);
	}

	public static String getTouCanSecureCode() {
		return getString("touCanSecureCode", "");
	}

	public static boolean useMPosReader() {
		return getBoolean("useLifePayReader", false) || getBoolean("use2CanReader", false);
	}

	/**
	 * Order is fixed: LifePay first, then TwoCan. The list is empty when neither reader is
	 * enabled.
	 */
	static ArrayList<Enums.MPosReaderEnum> getMPosReaderList() {
		ArrayList<Enums.MPosReaderEnum> value = new ArrayList<Enums.MPosReaderEnum>();
		if (useLifePayReader())
			value.add(Enums.MPosReaderEnum.LifePay);
		if (use2CanReader())
			value.add(Enums.MPosReaderEnum.TwoCan);
		return value;
	}

	/**
	 * Builds the same selection as getMPosReaderList, in the same order, but as display strings.
	 */
	static String[] getMPosReaderStringArray() {
		ArrayList<String> value = new ArrayList<String>();
		if (useLifePayReader())
			value.add(Enums.MPosReaderEnum.LifePay.toString());
		if (use2CanReader())
			value.add(Enums.MPosReaderEnum.TwoCan.toString());
		return value.toArray(new String[0]);
	}

	/**
	 * Any positive stored number enables auto-delete; zero, a negative number or unparsable text
	 * disables it.
	 */
	public static boolean isUseAutoDeleteMessageTime() {
		return Utils.str2Int(getString("auto_delete_message_time", "0"), 0) > 0;
	}

	public static int getAutoDeleteMessageTime() {
		return Utils.str2Int(getString("auto_delete_message_time", "0"), 0);
	}

	/**
	 * Defaults to true, unlike most flags here, so Google services stay on until the user turns
	 * them off.
	 */
	public static boolean isUseGoogleService() {
		return getBoolean(PREF_USE_GS, true);
	}

	public static boolean isUseOBD() {
		return getBoolean(PREF_USE_OBD, false);
	}

	static void setUseOBD(boolean flag) {
		setValue(PREF_USE_OBD, flag);
	}

	public static String getOBDProtocol() {
		return getString(PREF_OBD_PROTOCOL, "AUTO");
	}

	public static boolean isNotificationNewMessage() {
		return getBoolean(PREF_NOTIFICATION_NEW_MESSAGE, true);
	}

	/**
	 * Also sets the crash reporter user name to "address:port_login", using "!" when no login is
	 * stored; for example host "a", port "5000", login "12" give "a:5000_12". Port, login and car
	 * ID are parsed to ints, and a non-numeric value becomes 0.
	 */
	public static void connect() {
		Core.setCrittercismUserName(getServerAddress() + ":" + getServerPort() + "_" + getString(PREF_LOGIN, "!"));
		Network.getInstance().setConnectParams(getServerAddress(), Utils.str2Int(getServerPort(), 0), Utils.str2Int(getString(PREF_LOGIN, ""), 0), getInt(PREF_PASSWORD_HASH, 0), Utils.str2Int(getString(PREF_CAR_ID, "0"), 0));
	}

	/**
	 * Order matters: the store must be assigned before anything else here, because every accessor
	 * returns defaults while it is null, and the listener is registered before the migration and
	 * default writes so that those writes notify it too.
	 */
	static void startUp(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.registerOnSharedPreferenceChangeListener(onChangeListener);
		fillStaleValues();
		setDefaultPreferences(context);
		refresh(false);
	}

	/**
	 * Converts older keys into current ones. The usePrinter boolean becomes printer code "3" or
	 * "0". The first set legacy navigator flag, checked in the order shown, picks the route app
	 * value "3", "2" or "1". The old keys are then removed so this runs only once for them;
	 * usePrinter itself is not removed.
	 */
	private static void fillStaleValues() {
		try {
			if (preferences.contains("usePrinter")) {
				setValue("printerNameForType", preferences.getBoolean("usePrinter", false) ? "3" : "0");
			}
			if (preferences.getBoolean("useCityGuide", false)) {
				setValue(PREF_ROUTE_APP, "3");
			} else if (preferences.getBoolean("useExportShturmann", false)) {
				setValue(PREF_ROUTE_APP, "2");
			} else if (preferences.getBoolean("useTMNavigator", false)) {
				setValue(PREF_ROUTE_APP, "1");
			}
			if (getInt("cardReader", 0) != 0) {
				setValue("useMPosReader", true);
			}
			remove("useCityGuide");
			remove("useExportShturmann");
			remove("useTMNavigator");
			remove("cardReader");
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Copies resource defaults into the store only for keys the user has never set, so existing
	 * choices survive every startup. Integer resources are stored as strings because the matching
	 * getters read strings.
	 */
	private static void setDefaultPreferences(Context context) {
		try {
			setValueIfNotContains(PREF_THEME, context.getResources().getInteger(R.integer.theme) + "");
			setValueIfNotContains(PREF_ROUTE_APP, context.getResources().getInteger(R.integer.navigator_app) + "");
			setValueIfNotContains("autoStart", context.getResources().getBoolean(R.bool.auto_start_finish_shift));
			setValueIfNotContains("noScreenTimeout", context.getResources().getBoolean(R.bool.no_screen_timeout));
			setValueIfNotContains("standoutAtPlace", context.getResources().getBoolean(R.bool.standout_at_place));
			setValueIfNotContains("freeOrderShowMessagePeriod", context.getResources().getInteger(R.integer.free_order_show_message_period) + "");
			setValueIfNotContains(PREF_PORT_PARK_ROWS, context.getResources().getInteger(R.integer.port_park_rows) + "");
			setValueIfNotContains(PREF_PORT_PARK_COLS, context.getResources().getInteger(R.integer.port_park_cols) + "");
			setValueIfNotContains(PREF_LAND_PARK_ROWS, context.getResources().getInteger(R.integer.land_park_rows) + "");
			setValueIfNotContains(PREF_LAND_PARK_COLS, context.getResources().getInteger(R.integer.land_park_cols) + "");
			setValueIfNotContains("mapType", context.getResources().getString(R.string.tm_navigator_map_type));
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	public static String getSavePushToken() {
		return getString(PUSH_TOKEN, "");
	}

	public static void setSavePushToken(String token) {
		setValue(PUSH_TOKEN, token);
	}

	public static long getDataDeviceId() {
		return getLong(DATA_DEVICE_ID, 0);
	}

	public static void setDataDeviceId(long deviceId) {
		setValue(DATA_DEVICE_ID, deviceId);
	}

	/**
	 * Tests key presence, not value, so a stored empty string or false is kept and not
	 * overwritten.
	 */
	private static void setValueIfNotContains(String key, Object value) {
		if (!preferences.contains(key)) {
			setValue(key, value);
		}
	}

	/**
	 * Shows a toast only when the stored route app is "3" but Enums.NavigatorAppEnum.value does
	 * not resolve it to CityGuide.
	 */
	private static void refresh(boolean show) {
		if (show && getString(PREF_ROUTE_APP, "1").equals("3") && getNavigatorApp() != Enums.NavigatorAppEnum.CityGuide) {
			Core.showToast(R.string.pref_route_app_city_guide_hide);
		}
	}

	/**
	 * reSavePassword runs first so that a password entered in plain form is hashed before connect
	 * reads passwordHash.
	 */
	public static void preferencesWasClosed() {
		reSavePassword();

		// New parameters are stored in Network before the current connection is dropped. The auth
		// error code is set to -2 before the reconnect starts.
		if (connectPreferencesWasChanged) {
			connectPreferencesWasChanged = false;
			Core.setLastAuthErrorCode(-2);
			connect();
			Network.getInstance().disconnect();
		}
		// A flag is cleared only when its Handler is registered; with no Handler it stays set and
		// is delivered on a later close.
		if (locationPrefWasChanged && locationPrefWasChangedHandler != null) {
			locationPrefWasChanged = false;
			locationPrefWasChangedHandler.sendEmptyMessage(0);
		}
		if (zelloPrefWasChanged && zelloPrefWasChangedHandler != null) {
			zelloPrefWasChanged = false;
			zelloPrefWasChangedHandler.sendEmptyMessage(0);
		}
		if (parkPrefWasChanged && parkPrefWasChangedHandler != null) {
			parkPrefWasChanged = false;
			parkPrefWasChangedHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Migrates a plain stored password to its hash only when no hash exists yet, so a hash set
	 * through setPassword is never overwritten.
	 */
	private static void reSavePassword() {
		try {
			if (!preferences.contains(PREF_PASSWORD_HASH) && preferences.contains(PREF_PASSWORD))
				setValue(PREF_PASSWORD_HASH, Utils.hashString(preferences.getString(PREF_PASSWORD, "")));
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Accepts only String, Integer, Float, Boolean and Long; any other type and any call before
	 * startUp is silently ignored. Each call commits its own asynchronous apply.
	 */
	public static void setValue(String key, Object value) {
		try {
			if (preferences == null)
				return;
			if (value instanceof String)
				preferences.edit().putString(key, (String)value).apply();
			else if (value instanceof Integer)
				preferences.edit().putInt(key, (Integer)value).apply();
			else if (value instanceof Float)
				preferences.edit().putFloat(key, (Float)value).apply();
			else if (value instanceof Boolean)
				preferences.edit().putBoolean(key, (Boolean)value).apply();
			else if (value instanceof Long)
				preferences.edit().putLong(key, (Long)value).apply();
		} catch (Exception ex) {
			Logger.error(ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Returns defValue when the store is not bound, the key is missing, or the stored type
	 * differs. In that last case SharedPreferences throws ClassCastException, which is swallowed
	 * here.
	 */
	public static String getString(String key, String defValue) {
		try {
			if (preferences != null && preferences.contains(key))
				return preferences.getString(key, defValue);
		} catch (Exception ex) {
		}
		return defValue;
	}

	public static int getInt(String key, int defValue) {
		try {
			if (preferences != null && preferences.contains(key))
				return preferences.getInt(key, defValue);
		} catch (Exception ex) {
		}
		return defValue;
	}

	public static boolean getBoolean(String key, boolean defValue) {
		try {
			if (preferences != null && preferences.contains(key))
				return preferences.getBoolean(key, defValue);
		} catch (Exception ex) {
		}
		return defValue;
	}

	private static long getLong(String key, long defValue) {
		try {
			if (preferences != null && preferences.contains(key))
				return preferences.getLong(key, defValue);
		} catch (Exception ex) {
		}
		return defValue;
	}

	/**
	 * Checks presence first, so removing a missing key does no edit and fires no change listener.
	 */
	private static void remove(String key) {
		if (preferences.contains(key))
			preferences.edit().remove(key).apply();
	}
}
