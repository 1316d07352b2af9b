/*
 * Application subclass that sets up process-wide services at start. It registers activity
 * lifecycle tracking, stores itself in Core and starts crash reporting. It then registers
 * broadcast receivers for time changes and screen on/off, registers the device with FCMManager and
 * starts Preferences. The base context, and the application again on each configuration change, go
 * through LocaleManager so resources follow the chosen locale.
 */
package ru.zenrenix.www;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;

import com.crittercism.app.Crittercism;

import ru.zenrenix.www.fcm.FCMManager;
import ru.zenrenix.www.utils.ChangeTimeOrDateReceiver;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.MyActivityLifecycleCallbacks;
import ru.zenrenix.www.utils.ScreenOnOffReceiver;

public class TMDriverApplication extends MultiDexApplication {

    ChangeTimeOrDateReceiver changeTimeOrDateReceiver;
    ScreenOnOffReceiver screenOnOffReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("TMDriverApplication onCreate ");

        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
        // SoundStorage and TariffShifts reach files through Core.getApplication, so this has to be
        // set before they load anything.
        Core.setApplication(this);

        Crittercism.initialize(this.getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");

        registerChangeTimeOrDateReceiver();
        registerScreenOnOffReceiver();

        FCMManager.getInstance().registeredDeviceId(this);

        Preferences.startUp(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleManager.setLocale(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied before the superclass attaches the context, so resource lookups
        // through this application use it.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    /**
     * Listens for date, time and time-zone changes. A registration failure is logged instead of
     * stopping onCreate.
     */
    public void registerChangeTimeOrDateReceiver() {
        try {
            changeTimeOrDateReceiver = new ChangeTimeOrDateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            registerReceiver(changeTimeOrDateReceiver, intentFilter);
        } catch (Exception e) {
            Logger.error(e);
        }
    };

    public void unregisterChangeTimeOrDateReceiver() {
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, so
            // calling this twice, or before registering, only logs.
            unregisterReceiver(changeTimeOrDateReceiver);
        } catch (IllegalArgumentException e) {
            Logger.error(e);
        }
    };

    /**
     * True while MyActivityLifecycleCallbacks reports that no activity is shown.
     */
    public boolean isApplicationBroughtToBackground() {
        return !MyActivityLifecycleCallbacks.isShow();
    }

    public void registerScreenOnOffReceiver() {
        try {
            screenOnOffReceiver = new ScreenOnOffReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOnOffReceiver, intentFilter);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void unregisterScreenOnOffReceiver() {
        try {
            unregisterReceiver(screenOnOffReceiver);
        } catch (IllegalArgumentException e) {
            Logger.error(e);
        }
    };
}
