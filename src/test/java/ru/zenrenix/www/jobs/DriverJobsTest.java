/*
 * The driver's own jobs against the dispatch server stand-in, each from the screen that offers it:
 * crew state, shifts (start/stop with the shift choice, buying from the plan, returning from the
 * history, fixed shifts), the dispatcher chat, news, photo inspection, order filters and
 * distribution, the panic alarm and a colleague's alarm. Each test starts the app and logs in as
 * driver 101 to a fresh stand-in; the app's static state stays between tests, as in one process.
 */
package ru.zenrenix.www.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import dispatch.DispatchServer;
import ru.zenrenix.www.Core;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.start.AppHarness;
import ru.zenrenix.www.ui.AlarmAct;
import ru.zenrenix.www.ui.CurrentShiftAct;
import ru.zenrenix.www.ui.DistribOrdersParamsListAct;
import ru.zenrenix.www.ui.DriverAlarmAct;
import ru.zenrenix.www.ui.FilterAct;
import ru.zenrenix.www.ui.FilterListAct;
import ru.zenrenix.www.ui.FixedShiftAct;
import ru.zenrenix.www.ui.ListWithCheckBoxAct;
import ru.zenrenix.www.ui.MessageChainsAct;
import ru.zenrenix.www.ui.NewsAct;
import ru.zenrenix.www.ui.NewsListAct;
import ru.zenrenix.www.ui.MessageAct;
import ru.zenrenix.www.ui.ParkListAct;
import ru.zenrenix.www.ui.PersonalMessagesAct;
import ru.zenrenix.www.ui.PhotoDialogAct;
import ru.zenrenix.www.ui.PhotoListAct;
import ru.zenrenix.www.ui.SetCrewStateAct;
import ru.zenrenix.www.ui.ShiftHistAct;
import ru.zenrenix.www.ui.ShiftPlanAct;
import ru.zenrenix.www.view.ImgButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriverJobsTest {

    /**
     * A relative path, so it resolves against the working directory of the test run;
     * fixedShiftsOfTheWeek reads it as the base for its edited copy.
     */
    private static final File DATA = new File("stubs/dispatch/dispatch.json");
    /**
     * Set by start in each test; JUnit makes a new instance per test, so it is null in stop only
     * if start failed before the harness was built.
     */
    private AppHarness app;
    private DispatchServer.Driver me;
    /** The screen the unread-news notice was shown in after login. */
    private Activity notice;

    @Test
    public void crewState() throws Exception {
        start(DATA);
        menu(R.string.menu_set_shift);
        assertTrue(app.pumpUntil(() -> app.top() instanceof SetCrewStateAct, 5000));
        ListView list = app.top().findViewById(R.id.linearLayout);
        // The child index is passed as both position and id, which matches the adapter only while
        // the list shows its rows from the first one.
        int row = rowShowing(list, "Break");
        list.performItemClick(list.getChildAt(row), row, row);
        // Both halves must hold at once: the server has the new state and the app has gone back to
        // the main screen.
        assertTrue(app.pumpUntil(() -> server(d -> d.crewState == 2) && app.top() instanceof ParkListAct, 5000));
    }

    @Test
    public void stopAndStartShift() throws Exception {
        start(DATA);
        menu(R.string.menu_shift);
        assertTrue(app.pumpUntil(() -> app.top() instanceof CurrentShiftAct, 5000));
        // tap waits 600 ms first, so the button's half-second guard never swallows the click.
        tap(R.id.btn_stop_shift);
        assertTrue(app.pumpUntil(() -> server(d -> !d.onShift) && visible(R.id.btn_start_shift), 5000));
        tap(R.id.btn_start_shift);
        // the server offers the shifts to choose from; the driver takes the free schedule (id 14)
        assertTrue(app.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter shifts = choice.getListView().getAdapter();
        // Clicks every item whose id is 14; if the server offers none, nothing is clicked and the
        // wait below times out.
        for (int i = 0; i < shifts.getCount(); i++)
            if (shifts.getItemId(i) == 14)
                shadowOf(choice).clickOnItem(i);
        assertTrue(app.pumpUntil(() -> server(d -> d.onShift && d.currentShift == 14) && visible(R.id.btn_stop_shift), 5000));
    }

    @Test
    public void buyShiftFromPlan() throws Exception {
        start(DATA);
        menu(R.string.menu_shift);
        assertTrue(app.pumpUntil(() -> app.top() instanceof CurrentShiftAct, 5000));
        tap(R.id.btn_shift_buy);
        assertTrue(app.pumpUntil(() -> app.top() instanceof ShiftPlanAct && app.texts().toString().contains("Tomorrow, day"), 5000));
        ListView list = app.top().findViewById(R.id.linearLayout);
        // The row's own button is looked up inside the row view, so the ids of other rows' buttons
        // don't matter.
        press(list.getChildAt(rowShowing(list, "Tomorrow, day")).findViewById(R.id.button));
        assertTrue(app.pumpUntil(() -> server(d -> d.boughtShifts.containsKey(13) && d.balance == 200), 5000));
    }

    @Test
    public void returnShiftFromHistory() throws Exception {
        start(DATA);
        synchronized (app.server) {
            me.boughtShifts.put(13, 0); // bought earlier, not started
        }
        menu(R.string.menu_shift);
        assertTrue(app.pumpUntil(() -> app.top() instanceof CurrentShiftAct, 5000));
        tap(R.id.btn_shift_hist);
        assertTrue(app.pumpUntil(() -> app.top() instanceof ShiftHistAct && app.texts().toString().contains("Tomorrow, day"), 5000));
        ListView list = app.top().findViewById(R.id.linearLayout);
        // Calls doLongClick directly instead of running the hold animation to its end.
        hold(list.getChildAt(rowShowing(list, "Tomorrow, day")).findViewById(R.id.button));
        assertTrue(app.pumpUntil(() -> server(d -> !d.boughtShifts.containsKey(13) && d.balance == 800), 5000));
    }

    @Test
    public void fixedShiftsOfTheWeek() throws Exception {
        // a company with fixed shifts: the week's shifts come from the server, the driver doesn't choose
        Path dir = Files.createTempDirectory("fixed");
        // The side files go next to the edited JSON, so the new folder matches stubs/dispatch
        // except for the one flag; the fresh temp folder keeps Files.copy from failing on an
        // existing target.
        for (String name : new String[]{"tariff.script", "beep.wav", "beep.script"})
            Files.copy(new File("stubs/dispatch", name).toPath(), dir.resolve(name));
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // Needs a settings object in the data: getAsJsonObject returns null without one, and the
        // call then throws.
        data.getAsJsonObject("settings").addProperty("useFixedShifts", true);
        Files.write(dir.resolve("dispatch.json"), data.toString().getBytes(StandardCharsets.UTF_8));
        start(dir.resolve("dispatch.json").toFile());
        menu(R.string.menu_shift);
        // Waits for exactly one row. A count read before the list is filled would be zero and the
        // wait would go on.
        assertTrue(app.pumpUntil(() -> app.top() instanceof FixedShiftAct
                && ((ListView) app.top().findViewById(R.id.linearLayout)).getAdapter().getCount() == 1, 5000));
    }

    @Test
    public void dispatcherChat() throws Exception {
        start(DATA);
        assertTrue(app.click(Core.getString(R.string.btn_messages)));
        assertTrue(app.pumpUntil(() -> app.top() instanceof MessageChainsAct, 5000));
        // Sent after the chains screen is open, so the wait below checks that the open screen
        // takes in a message that came later.
        app.server.sendMessage(101, "0", "Come to the office at six");
        assertTrue(app.pumpUntil(() -> app.top() instanceof MessageChainsAct && app.texts().contains("Come to the office at six"), 5000));
        assertTrue(app.top().findViewById(R.id.message_disp).performClick());
        assertTrue(app.pumpUntil(() -> app.top() instanceof PersonalMessagesAct, 5000));
        ((EditText) app.top().findViewById(R.id.editText)).setText("I will be there");
        tap(R.id.sendBtn);
        // The inbox entry is checked as the driver id, a colon and the text.
        assertTrue(app.pumpUntil(() -> app.server.getDispatcherInbox().contains("101:I will be there"), 5000));
    }

    @Test
    public void news() throws Exception {
        start(DATA);
        // notice was captured by start; if no notice came up, it holds the main screen and this
        // check fails.
        assertTrue(notice instanceof MessageAct);
        TextView countdown = notice.findViewById(R.id.tv_close_text);
        // The countdown text at the moment the notice had closed; 2.5 s of pumping must leave it
        // unchanged.
        String closed = countdown.getText().toString();
        app.pumpFor(2500);
        assertEquals(closed, countdown.getText().toString()); // the closed notice counts down no further
        menu(R.string.menu_news);
        assertTrue(app.pumpUntil(() -> app.top() instanceof NewsListAct && app.texts().contains("Car inspection"), 5000));
        assertTrue(app.click("Car inspection"));
        assertTrue(app.pumpUntil(() -> app.top() instanceof NewsAct
                && app.texts().contains("Please send the photos of your car by Friday."), 5000));
    }

    @Test
    public void photoInspectionRequested() throws Exception {
        // Registered before start so every media store call the app makes reaches
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        start(DATA);
        app.server.requestPhotoInspection(101, true, false);
        assertTrue(app.pumpUntil(() -> visible(R.id.btn_photo), 5000));
        tap(R.id.btn_photo);
        assertTrue(app.pumpUntil(() -> app.top() instanceof PhotoListAct
                && app.texts().containsAll(java.util.Arrays.asList("Front", "Back", "Interior")), 5000));
        assertTrue(app.click("Front"));
        // the camera app is asked to take the photo into the app's photo folder
        assertTrue(app.pumpUntil(() -> app.top() instanceof PhotoDialogAct && !app.otherApps.isEmpty(), 5000));
        Intent camera = app.otherApps.get(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(MediaStoreProvider.PHOTO, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // scanned is the argument of the provider's last call; if the app never called it, new
        // File(null) throws and the test fails.
        assertTrue(new File(MediaStoreProvider.scanned).getPath().contains("TMDriver/photo/photo_"));
    }

    /** Android's media store: for an app targeting SDK 25 it turns the camera's file:// output into a content Uri. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The one content Uri every call hands back.
         */
        static final Uri PHOTO = Uri.parse("content://media/external/images/media/1");
        /**
         * Static, so it keeps the value from the last call even across tests; null until the first
         * call.
         */
        static String scanned;

        /**
         * Ignores method and extras: every call stores arg and answers PHOTO under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, PHOTO);
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded, so calls reach it.
            return true;
        }

        /**
         * The remaining operations do nothing: query returns no cursor, insert no Uri, delete and
         * update report zero rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void orderFilters() throws Exception {
        start(DATA);
        assertTrue(app.click(Core.getString(R.string.btn_order_filters)));
        assertTrue(app.pumpUntil(() -> app.top() instanceof FilterListAct && app.texts().contains("Up to 3 km"), 5000));
        assertTrue(app.click("Up to 3 km"));
        // The server's filter list must hold that entry and the app must be back on the main
        // screen.
        assertTrue(app.pumpUntil(() -> server(d -> d.orderFilters.contains("3:1:3")) && app.top() instanceof ParkListAct, 5000));
    }

    @Test
    public void orderFilterByZone() throws Exception {
        start(DATA);
        assertTrue(app.click(Core.getString(R.string.btn_order_filters)));
        assertTrue(app.pumpUntil(() -> app.top() instanceof FilterListAct, 5000));
        assertTrue(app.click(Core.getString(R.string.btn_add)));
        assertTrue(app.pumpUntil(() -> app.top() instanceof FilterAct, 5000));
        ((EditText) app.top().findViewById(R.id.edit_name)).setText("Airport only");
        // Opens the zone list for the filter being edited.
        assertTrue(app.click(Core.getString(R.string.filter_settings))); // the pickup zones
        assertTrue(app.pumpUntil(() -> app.top() instanceof ListWithCheckBoxAct && app.texts().contains("Airport zone"), 5000));
        ViewGroup zones = app.top().findViewById(R.id.list_info);
        ((ViewGroup) zones.getChildAt(rowShowing(zones, "Airport zone"))).getChildAt(0).performClick(); // its check box
        // The first back leaves the zone list for the filter screen; the second leaves that and
        // should show the new filter by its name in the list.
        app.back();
        assertTrue(app.pumpUntil(() -> app.top() instanceof FilterAct, 5000));
        app.back();
        assertTrue(app.pumpUntil(() -> app.top() instanceof FilterListAct && app.texts().contains("Airport only"), 5000));
        // Picking the saved filter by name is what sends it; the wait looks for its entry in the
        // server's list.
        assertTrue(app.click("Airport only"));
        assertTrue(app.pumpUntil(() -> server(d -> d.orderFilters.contains("6:1:2")), 5000));
    }

    @Test
    public void distribution() throws Exception {
        start(DATA);
        // performClick returns true only if the button has a click listener.
        assertTrue(app.top().findViewById(R.id.btn_distribs).performClick());
        assertTrue(app.pumpUntil(() -> app.top() instanceof DistribOrdersParamsListAct && app.texts().contains("Near"), 5000));
        assertTrue(app.click("Near"));
        assertTrue(app.pumpUntil(() -> server(d -> d.distribParams.contains("2:1:500") && d.useDistrib), 5000));
    }

    @Test
    public void panicAlarm() throws Exception {
        start(DATA);
        assertTrue(app.click("SOS"));
        assertTrue(app.pumpUntil(() -> app.top() instanceof AlarmAct, 5000));
        // Three seconds in, no alarm may have reached the server yet; the wait below gives it up
        // to 8 s more.
        app.pumpFor(3000);
        assertTrue(server(d -> d.alarms == 0)); // still counting down
        assertTrue(app.pumpUntil(() -> server(d -> d.alarms == 1) && app.top() instanceof ParkListAct, 8000));
    }

    @Test
    public void panicAlarmWithUnplayableSound() throws Exception {
        start(DATA);
        // the alarm sound the driver chose: a ringtone since deleted from the phone, so no player can be made for it
        Preferences.setValue("soundAlert", "content://media/internal/audio/media/42");
        // a player made again and again at once would keep the main thread from ever getting idle: stop it there
        int[] players = {0};
        // Counts each MediaPlayer made; after the hundredth, the error thrown from inside creation
        // ends the test instead of letting the pump spin. The one-element array lets the lambda
        // change the count.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            if (++players[0] > 100)
                throw new AssertionError("the alarm sound is tried again without end; the app hangs");
        });
        assertTrue(app.click("SOS"));
        assertTrue(app.pumpUntil(() -> app.top() instanceof AlarmAct, 5000));
        // Checked once the alarm screen is up: at least one player was made for the sound.
        assertTrue(players[0] > 0); // the sound was tried
        assertTrue(app.pumpUntil(() -> server(d -> d.alarms == 1) && app.top() instanceof ParkListAct, 10000));
    }

    @Test
    public void colleaguesAlarm() throws Exception {
        start(DATA);
        assertTrue(app.server.pushAlarm(101, 102));
        assertTrue(app.pumpUntil(() -> app.top() instanceof DriverAlarmAct
                && app.texts().contains("Crew 102, driver Sergey Orlov (+79001112233) needs help"), 5000));
        // A second alarm, about driver 101 himself, must replace the text on the open screen.
        assertTrue(app.server.pushAlarm(101, 101)); // another alarm while the screen is open
        assertTrue(app.pumpUntil(() -> app.top() instanceof DriverAlarmAct
                && app.texts().contains("Crew 101, driver Ivan Petrov (+79001234567) needs help"), 5000));
    }

    // ----- helpers -----

    private void start(File data) throws Exception {
        // the click guard of ImgButton keeps the uptime of the last click, and Robolectric's clock starts anew each test
        Field lastClick = ImgButton.class.getDeclaredField("lastClickTime");
        // The field is static, so setLong takes null as its target; zero clears any click time
        // left by an earlier test.
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        app = new AppHarness(data, System.out);
        app.server.setVerbose(false);
        app.setLogin("101", "1234", "7");
        // setLogin comes before launch so the first start logs in with these credentials.
        app.launch();
        me = app.server.getDriver(101);
        // logged in to this stand-in: the app has sent it the driver's distribution choice
        assertTrue(app.pumpUntil(() -> app.top() instanceof ParkListAct && Core.getSuccessAuth()
                && server(d -> !d.distribParams.isEmpty()), 30000));
        // the unread-news notice pops up a second after login and closes by itself
        app.pumpUntil(() -> app.top() instanceof MessageAct, 3000);
        notice = app.top();
        assertTrue(app.pumpUntil(() -> app.top() instanceof ParkListAct, 10000));
    }

    @After
    public void stop() {
        // Skips closing when start failed before it built the harness.
        if (app != null)
            app.close();
    }

    private boolean server(Predicate<DispatchServer.Driver> state) {
        // Holds the server's monitor while the predicate reads me.
        synchronized (app.server) {
            return state.test(me);
        }
    }

    private void menu(int item) {
        // Both the "more" button and the menu item are found by their shown text.
        assertTrue(app.click(Core.getString(R.string.btn_more)));
        assertTrue(app.click(Core.getString(item)));
    }

    private void tap(int id) {
        press(app.top().findViewById(id));
    }

    /** A tap; ImgButton takes no second tap within half a second. */
    private void press(View v) {
        // 600 ms is past the half-second guard, so the click can't be dropped as a second tap.
        app.pumpFor(600);
        assertTrue(v.performClick());
    }

    /** A long press: ImgButton's hold animation ends in doLongClick. */
    private void hold(View v) {
        ((ImgButton) v).doLongClick();
    }

    private boolean visible(int id) {
        // Null when the top screen has no view with that id.
        View v = app.top().findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the index of the first direct child whose subtree shows the text. Only children that
     * exist as views are searched, and an AssertionError is thrown if none match.
     */
    private static int rowShowing(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), text))
                return i;
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first, matching by substring: a row showing "Breakfast" also matches "Break".
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }
}
