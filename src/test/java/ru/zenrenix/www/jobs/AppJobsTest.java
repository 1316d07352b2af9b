/*
 * The jobs around the trip: Zello push-to-talk, the price voice, the settings screens, the
 * floating windows shown while the app is in the background, push messages, and update, about
 * and exit. The app runs against the dispatch stand-in; Zello and Firebase are the stand-ins in
 * stubs/. Each job runs in a sandbox of its own (a distinct instrumentedPackages entry), so the
 * app's process-wide statics start afresh as in a new process.
 */
package ru.zenrenix.www.jobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.fcm.FCMMessagingService;
import ru.zenrenix.www.media.SoundWrapper;
import ru.zenrenix.www.service.TMService;
import ru.zenrenix.www.standout.StandOutNewOrder;
import ru.zenrenix.www.standout.StandOutWindow;
import ru.zenrenix.www.standout.Window;
import ru.zenrenix.www.start.AppHarness;
import ru.zenrenix.www.ui.AboutApplicationAct;
import ru.zenrenix.www.ui.MessageAct;
import ru.zenrenix.www.ui.NewsAct;
import ru.zenrenix.www.ui.OrderViewAct;
import ru.zenrenix.www.ui.ParkListAct;
import ru.zenrenix.www.ui.Preferences.CardReaderPreferencesAct;
import ru.zenrenix.www.ui.Preferences.MessagePreferencesAct;
import ru.zenrenix.www.ui.Preferences.OBDPreferencesAct;
import ru.zenrenix.www.ui.Preferences.ParkPreferencesAct;
import ru.zenrenix.www.ui.Preferences.PreferencesAct;
import ru.zenrenix.www.ui.Preferences.PreferencesFunctionalAct;
import ru.zenrenix.www.ui.Preferences.PreferencesInterfaceAct;
import ru.zenrenix.www.ui.Preferences.PreferencesMainAct;
import ru.zenrenix.www.ui.Preferences.PreferencesNotificationAct;
import ru.zenrenix.www.ui.Preferences.RoutePreferencesAct;
import ru.zenrenix.www.ui.Preferences.SoundPreferencesAct;
import ru.zenrenix.www.ui.Preferences.TMNavigatorPreferencesAct;
import ru.zenrenix.www.ui.ZelloAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test opens an AppHarness in try-with-resources, so it is closed even when an assertion
 * fails.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * The Robolectric application of the current sandbox, used for the package manager, system
     * services and resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The app logged in as driver 101 against the dispatch stand-in, on its main screen. */
    private AppHarness start() throws Exception {
        AppHarness app = new AppHarness(new File("stubs/dispatch/dispatch.json"), new PrintStream(System.out));
        app.server.setVerbose(false);
        // Driver login, password and car id are stored before launch so the app can sign in on its
        // own.
        app.setLogin("101", "1234", "7");
        app.launch();
        // the main screen once the unread-news notice after login has closed
        assertTrue(app.pumpUntil(() -> app.top() instanceof MessageAct, 30000));
        // pumpUntil returns false on timeout, so a screen that never appears fails here rather
        // than later in the test body.
        assertTrue(app.pumpUntil(() -> app.top() instanceof ParkListAct, 10000));
        return app;
    }

    @Test
    @Config(instrumentedPackages = "jobs.zello")
    public void zelloSignIn() throws Exception {
        // Registers a launcher activity for the package net.loudtalks in the shadow package
        // manager, so the app finds that package installed and launchable.
        ComponentName zello = new ComponentName("net.loudtalks", "net.loudtalks.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(zello);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(zello, launcher);
        // Set before launch so the radio button on the main screen leads to ZelloAct.
        Preferences.setValue("use_zello", true);
        try (AppHarness app = start()) {
            app.top().findViewById(R.id.radioBtn).performClick();
            // Passes once ZelloAct is on top and shows "taxi-radio"; the enabled talk button is
            // the sign-in check.
            assertTrue(app.pumpUntil(() -> app.top() instanceof ZelloAct && app.texts().contains("taxi-radio"), 5000));
            assertTrue(app.top().findViewById(R.id.talk).isEnabled());
        }
    }

    @Test
    @Config(instrumentedPackages = "jobs.voice")
    public void priceVoice() {
        List<DataSource> played = new ArrayList<>();
        // Records every MediaPlayer data source in order. Each clip reports 300 ms with no
        // preparation delay, so the queue plays through in simulated time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        SoundWrapper.getInstance().setCurrencyName("руб.");
        // 302.30 splits into 302 and 30, so the expected queue is the opening clip, 300, 2,
        // cur_rub_gen, 30, cur_kop_multi_gen and the closing clip.
        SoundWrapper.getInstance().playPrice(302.30);
        // Five seconds of main-looper time covers the seven 300 ms clips (2.1 s) with room to
        // spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        List<DataSource> expected = new ArrayList<>();
        for (int clip : new int[]{R.raw.topay, R.raw.n300, R.raw.n2, R.raw.cur_rub_gen, R.raw.n30, R.raw.cur_kop_multi_gen, R.raw.thank})
            expected.add(DataSource.toDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + clip)));
        assertEquals(expected, played);
    }

    @Test
    @Config(instrumentedPackages = "jobs.settings")
    public void settingsChangeLoginAndReconnect() throws Exception {
        try (AppHarness app = start()) {
            PreferencesAct.show(app.top());
            assertTrue(app.pumpUntil(() -> app.top() instanceof PreferencesAct, 5000));
            // tap() calls the click listener directly rather than touching the list row.
            tap((PreferenceActivity) app.top(), "preferences_main");
            assertTrue(app.pumpUntil(() -> app.top() instanceof PreferencesMainAct, 5000));
            // Every value from start() is changed: driver 102, password 5678, car 8.
            enter((PreferenceActivity) app.top(), "login", "102");
            enter((PreferenceActivity) app.top(), "password", "5678");
            enter((PreferenceActivity) app.top(), "carid", "8");
            // The wait after going back passes only when Core reports a successful login with the
            // driver name the server data holds for the new account.
            app.back();
            assertTrue(app.pumpUntil(() -> Core.getSuccessAuth() && "Sergey Orlov".equals(Core.getTaximeterData().getDrvInfo().drvName), 20000));
        }
    }

    @Test
    @Config(instrumentedPackages = "jobs.screens")
    public void preferenceScreensOpen() throws Exception {
        try (AppHarness app = start()) {
            // Each screen is opened from the main screen and must show at least one preference,
            // and back must return to ParkListAct before the next one opens.
            for (Class<?> screen : Arrays.asList(PreferencesAct.class, PreferencesMainAct.class, PreferencesInterfaceAct.class,
                    ParkPreferencesAct.class, PreferencesFunctionalAct.class, RoutePreferencesAct.class, OBDPreferencesAct.class,
                    CardReaderPreferencesAct.class, PreferencesNotificationAct.class, SoundPreferencesAct.class,
                    MessagePreferencesAct.class, TMNavigatorPreferencesAct.class)) {
                app.top().startActivity(new Intent(app.top(), screen));
                // The class name is the assertion message, so a failure names the screen.
                assertTrue(screen.getSimpleName(), app.pumpUntil(() -> screen.isInstance(app.top())
                        && ((PreferenceActivity) app.top()).getPreferenceScreen().getPreferenceCount() > 0, 5000));
                app.back();
                assertTrue(app.pumpUntil(() -> app.top() instanceof ParkListAct, 5000));
            }
        }
    }

    @Test
    @Config(instrumentedPackages = "jobs.windows")
    public void floatingWindowsInBackground() throws Exception {
        try (AppHarness app = start()) {
            // The order is pushed after home(), with no activity of the app in front.
            app.home();
            assertTrue(app.server.pushOrder(101, 1001));
            assertTrue(app.pumpUntil(() -> StandOutWindow.isExistingId(StandOutNewOrder.class, 2), 10000));
            // The floating window is added through WindowManager, not as an activity, so it is
            // looked up in the shadow window manager.
            ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
            View window = null;
            // Keeps the last Window instance in the list of added views.
            for (View v : windows.getViews())
                if (v instanceof Window)
                    window = v;
            assertTrue(((TextView) window.findViewById(R.id.tv_text)).getText().toString().contains("Station square, 1"));
            // The my-order button must bring OrderViewAct to the front showing order 1001.
            window.findViewById(R.id.btn_my_order).performClick();
            assertTrue(app.pumpUntil(() -> app.top() instanceof OrderViewAct && app.texts().contains("Order№1001"), 5000));
        }
    }

    @Test
    @Config(instrumentedPackages = "jobs.push")
    public void pushMessages() throws Exception {
        try (AppHarness app = start()) {
            // create() runs the service's onCreate; messages are then passed straight to
            // onMessageReceived with no network involved.
            FCMMessagingService fcm = Robolectric.buildService(FCMMessagingService.class).create().get();
            // A driver_news payload must open NewsAct showing its header and body.
            fcm.onMessageReceived(new RemoteMessage(data("type", "driver_news", "news_id", "9", "version", "1",
                    "header", "Road works", "body", "The bridge is closed")));
            assertTrue(app.pumpUntil(() -> app.top() instanceof NewsAct
                    && app.texts().containsAll(Arrays.asList("Road works", "The bridge is closed")), 5000));
            // A driver_message payload must appear as a notification whose EXTRA_TEXT is the
            // message text.
            fcm.onMessageReceived(new RemoteMessage(data("type", "driver_message", "text", "Come to the office")));
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(app.pumpUntil(() -> shadowOf(nm).getAllNotifications().stream()
                    .anyMatch(n -> "Come to the office".equals(n.extras.getString(Notification.EXTRA_TEXT))), 5000));
        }
    }

    @Test
    @Config(instrumentedPackages = "jobs.exit")
    public void updateAboutAndExit() throws Exception {
        try (AppHarness app = start()) {
            AboutApplicationAct.show(app.top());
            assertTrue(app.pumpUntil(() -> app.top() instanceof AboutApplicationAct, 5000));
            // The update button must start an activity on the store page of this package.
            // peekNextStartedActivity reads that intent without consuming it.
            app.top().findViewById(R.id.btn_update).performClick();
            Intent market = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            assertEquals("market://details?id=" + context.getPackageName(), market.getDataString());
            app.back();
            assertTrue(app.pumpUntil(() -> app.top() instanceof ParkListAct, 5000));
            Core.getMainActivity().recreate();        // the phone turns: the main screen is made anew
            // Recreating the main screen must not end the process; only the confirmed exit below
            // may.
            app.pumpFor(1000);
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
            app.top().showDialog(1);
            // assertTrue means the button with the yes text had to be present and pressed.
            assertTrue(app.click(context.getString(R.string.s_yes)));
            // Confirming exit must kill the process and stop TMService, checked as the next
            // stopped service.
            assertTrue(app.pumpUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 5000));
            assertEquals(TMService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        }
    }

    /** A tap on a preference that opens another screen. */
    private static void tap(PreferenceActivity screen, String key) {
        // Precondition: the preference has a click listener set; whatever screen opens is the
        // listener's doing.
        Preference p = screen.findPreference(key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
    }

    /** What the text dialog of an EditTextPreference does when the driver enters a value and presses OK. */
    private static void enter(PreferenceActivity screen, String key, String value) {
        EditTextPreference p = (EditTextPreference) screen.findPreference(key);
        Preference.OnPreferenceChangeListener listener = p.getOnPreferenceChangeListener();
        // The change listener can refuse the value, as in the real dialog; only an accepted value
        // is stored by setText, which also persists it.
        if (listener == null || listener.onPreferenceChange(p, value))
            p.setText(value);
    }

    /**
     * Pairs each key with the value after it; e.g. data("type", "driver_message", "text", "x")
     * gives {type=driver_message, text=x}. An odd count throws on the last key.
     */
    private static Map<String, String> data(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
