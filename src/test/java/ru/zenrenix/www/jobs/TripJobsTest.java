/*
 * The trip jobs, from an order the dispatch server stand-in offered and the driver confirmed: at
 * place, client inside, the taximeter with the server's tariff script (boarding 100, 20 a km, 5 a
 * minute of waiting or stoppage, luggage button +50), the hand-entered fare (also paid by the 2Can
 * card reader app), the bill and the finish; then the street-hail (border) trip and the ids of the
 * saved border orders, the driver release and the server's sound played by the taximeter's start
 * rule. Each test has its own Robolectric sandbox (see OrdersJobsTest).
 */
package ru.zenrenix.www.jobs;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import dispatch.DispatchServer;
import ru.zenrenix.www.Core;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.OrderBox;
import ru.zenrenix.www.start.AppHarness;
import ru.zenrenix.www.ui.BillAct;
import ru.zenrenix.www.ui.DriverReleaseTimeAct;
import ru.zenrenix.www.ui.HandSumAct;
import ru.zenrenix.www.ui.ListAct;
import ru.zenrenix.www.ui.MenuAct;
import ru.zenrenix.www.ui.ParkListAct;
import ru.zenrenix.www.ui.TaximeterAct;
import ru.zenrenix.www.utils.OrderStorage;
import ru.zenrenix.www.view.ImgButton;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.zenrenix.www.jobs.OrdersJobsTest.confirmPushedOrder;
import static ru.zenrenix.www.jobs.OrdersJobsTest.login;

/**
 * Each test logs driver 101 in through OrdersJobsTest.login, which can first edit the server's
 * login data as JSON. It then works the topmost activity by clicks, long clicks and key events,
 * and pumps the main looper until a condition holds, either on screen or in the order and driver
 * records of the test's DispatchServer. The inside and handSum helpers give the two usual starting
 * points: order 1001 confirmed with the client inside, under the taximeter or under a hand-entered
 * fare. The app field keeps the running harness so that stop can close it after the test, whatever
 * the result.
 */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {

    /** DispatchServer.Order states. */
    static final int AT_PLACE = 4, INSIDE = 5, DONE = 6;

    /**
     * Set by login in each test or helper; it stays null only when login never returned, and stop
     * checks for that.
     */
    private AppHarness app;

    @After
    public void stop() {
        if (app != null) {
            // Network is reached through a static getter rather than through the harness, so it is
            // stopped on its own before the harness closes.
            Network.getInstance().stop();
            app.close();
        }
    }

    @Test
    @Config(instrumentedPackages = "fresh.atPlace")
    public void atPlaceReachesServer() throws Exception {
        // A null change leaves the server's login data as it is.
        app = login(null);
        confirmPushedOrder(app, 1001);
        app.top().findViewById(R.id.atPlaceButton).performClick();
        // Both sides must agree: the server's copy of order 1001 has the at-place status, and the
        // local taximeter data has the AtPlace state; pumpUntil returns false after 10000 ms and
        // fails the assert.
        assertTrue(app.pumpUntil(() -> app.server.getOrder(1001).status == AT_PLACE
                && Core.getTaximeterData().getOrderState() == Enums.OrderState.AtPlace, 10000));
    }

    @Test
    @Config(instrumentedPackages = "fresh.inside")
    public void clientInsideOpensTaximeter() throws Exception {
        inside();
        // Right after the client gets in, the status shows the tariff name and the price shows
        // only the boarding fee, 100, because no distance or minute has been charged yet.
        assertEquals("Town", text(R.id.tx_status));
        assertEquals("100", text(R.id.tx_price));
    }

    @Test
    @Config(instrumentedPackages = "fresh.fare")
    public void taximeterFareFollowsTariffScript() throws Exception {
        inside();
        app.top().findViewById(R.id.startAndPauseBtn).performClick();
        // the car drives north at 10 m/s, a location every 0.7 s, 40 m apart
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // Six fixes with a latitude step of 0.00036 degrees, about 40 m each, give five gaps, or
        // about 0.2 km from first to last; the check below asks only for more than 0.1 km.
        for (int i = 0; i < 6; i++) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(55.75 + i * 0.00036);
            l.setLongitude(37.62);
            l.setSpeed(10);
            l.setAccuracy(5);
            // Each fix carries the current clock time, so the fixes are 0.7 s apart in their own
            // time stamps as well.
            l.setTime(System.currentTimeMillis());
            gps.simulateLocation(l);
            app.pumpFor(700);
        }
        // The extra 1.2 s lets at least one more one-second taximeter tick run after the last fix,
        // so the price catches up with the distance.
        app.pumpFor(1200);
        double km = Core.getTaximeterData().getTripDistance();
        assertTrue("distance " + km, km > 0.1);
        // The expected price is rebuilt from the measured distance: for 0.2 km it is round(100 +
        // 0.2 * 20) = 104; the trip lasts only a few seconds, so no minute charge is expected.
        assertEquals(String.valueOf(Math.round(100 + km * 20)), text(R.id.tx_price));
    }

    @Test
    @Config(instrumentedPackages = "fresh.tariffButton")
    public void tariffButtonAddsLuggage() throws Exception {
        inside();
        // The more button opens the list of the tariff's buttons as a ListAct.
        app.top().findViewById(R.id.btn_more).performClick();
        assertTrue(app.pumpUntil(() -> app.top() instanceof ListAct, 5000));
        app.pumpFor(600);   // an ImgButton takes no click within 0.5 s of the last one
        // The button is found by its visible text.
        assertTrue(app.click("Luggage +50"));
        // The list closes back to the taximeter, and the luggage charge adds 50 to the boarding
        // fee of 100.
        assertTrue(app.pumpUntil(() -> app.top() instanceof TaximeterAct && "150".equals(text(R.id.tx_price)), 5000));
    }

    @Test
    @Config(instrumentedPackages = "fresh.stoppage")
    public void stoppageModeChargesItsMinutes() throws Exception {
        inside();
        app.top().findViewById(R.id.startAndPauseBtn).performClick();
        // The stoppage button is checked for visibility after the taximeter has been started.
        ImgButton stoppage = (ImgButton) app.top().findViewById(R.id.stoppingBtn);
        assertEquals(View.VISIBLE, stoppage.getVisibility());
        stoppage.doLongClick();   // held pressed
        assertTrue(Core.getTaximeterData().getStoppingMode());
        // Idling the main looper moves its clock by 61 s, just past one whole minute, so one
        // stoppage minute is charged: 100 + 5 = 105.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));   // a minute of stoppage
        assertTrue(app.pumpUntil(() -> "105".equals(text(R.id.tx_price)), 5000));
    }

    @Test
    @Config(instrumentedPackages = "fresh.tariffShift")
    public void tariffShiftGivesNightTariffAfterItsStart() throws Exception {
        // The night shift is made to start one minute before now, so it is already in force when
        // the order is taken.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, -1);
        inside(d -> {
            d.getAsJsonArray("orders").get(0).getAsJsonObject().remove("tariffId");   // order 1001: the shift picks
            JsonObject night = d.getAsJsonObject("tariffShifts").getAsJsonArray("list").get(0).getAsJsonObject();
            // When going back one minute crosses midnight, the start's day of the year differs
            // from today's, and the shift's day becomes -1 instead of 0.
            night.addProperty("day", start.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR) ? 0 : -1);
            // %tR gives the start time as hours and minutes with a colon, such as 23:59.
            night.addProperty("from", String.format("%tR", start));
        });
        // With no tariffId on the order, the tariff comes from the shift now in force, and the
        // night tariff's name is shown.
        assertEquals("Night", text(R.id.tx_status));
    }

    @Test
    @Config(instrumentedPackages = "fresh.handSum")
    public void handEnteredFareReachesServer() throws Exception {
        handSum();
        ((EditText) app.top().findViewById(R.id.editText)).setText("450");
        ((ImgButton) app.top().findViewById(R.id.calcBtn)).doLongClick();   // held pressed
        // The hand-entered text reaches the server as the order's float total, and the app moves
        // on to the bill.
        assertTrue(app.pumpUntil(() -> app.top() instanceof BillAct && app.server.getOrder(1001).total == 450f, 10000));
    }

    @Test
    @Config(instrumentedPackages = "fresh.handSumReturn")
    public void handEnteredFareWithKopecksKeptOnReturn() throws Exception {
        handSum();
        ((EditText) app.top().findViewById(R.id.editText)).setText("250.05");
        // Leaving the hand-sum screen and coming back through the order button must keep the text
        // typed so far.
        app.back();   // to the parkings, and back to the order
        assertTrue(app.pumpUntil(() -> app.top() instanceof ParkListAct, 10000));
        app.top().findViewById(R.id.orderBtn).performClick();
        assertTrue(app.pumpUntil(() -> app.top() instanceof HandSumAct, 10000));
        // Both kopeck digits survive the round trip.
        assertEquals("250.05", ((EditText) app.top().findViewById(R.id.editText)).getText().toString());
        ((ImgButton) app.top().findViewById(R.id.calcBtn)).doLongClick();   // held pressed
        // The total is compared exactly with the float 250.05f.
        assertTrue(app.pumpUntil(() -> app.top() instanceof BillAct && app.server.getOrder(1001).total == 250.05f, 10000));
    }

    @Test
    @Config(instrumentedPackages = "fresh.handSumCard")
    public void handEnteredFareGoesToCardReaderInExactKopecks() throws Exception {
        // The card-reader switch and its code are stored before login, so the bill screen can
        // offer the cashless button.
        Preferences.getPreferences().edit().putBoolean("use2CanReader", true).putString("touCanSecureCode", "4321").commit();
        handSum();
        ((EditText) app.top().findViewById(R.id.editText)).setText("4.7");   // 4.7f * 100 is 469.99997
        ((ImgButton) app.top().findViewById(R.id.calcBtn)).doLongClick();   // held pressed
        // The cashless button is waited for until it is enabled, not merely until the bill
        // appears.
        assertTrue(app.pumpUntil(() -> app.top() instanceof BillAct && app.top().findViewById(R.id.cash_less).isEnabled(), 10000));
        app.top().findViewById(R.id.cash_less).performClick();
        // otherApps collects the intents the app sent to other applications.
        assertTrue(app.pumpUntil(() -> !app.otherApps.isEmpty(), 5000));
        Intent request = app.otherApps.get(0);
        assertEquals("ru.toucan.PAYMENT", request.getAction());
        // 4.7 must reach the reader as 470 kopecks; cutting the float product 469.99997 down to an
        // int would give 469.
        assertEquals(470, request.getIntExtra("Amount", -1));
    }

    @Test
    @Config(instrumentedPackages = "fresh.bill")
    public void billAndGoodFinishSendTotal() throws Exception {
        inside();
        // The taximeter runs for 1.5 s, so only the boarding fee is due on the bill: no distance
        // was reported and no minute passed.
        app.top().findViewById(R.id.startAndPauseBtn).performClick();
        app.pumpFor(1500);
        ((ImgButton) app.top().findViewById(R.id.calcBtn)).doLongClick();   // held pressed
        assertTrue(app.pumpUntil(() -> app.top() instanceof BillAct && "100".equals(text(R.id.totalAmntText)), 10000));
        app.top().findViewById(R.id.goodTermBtn).performClick();
        DispatchServer.Order order = app.server.getOrder(1001);
        // The order object is read once and then polled, because the harness's server updates that
        // same record.
        assertTrue(app.pumpUntil(() -> order.status == DONE, 10000));
        // A good finish marks the order as successful and sends the bill's total, 100.
        assertTrue(order.success);
        assertEquals(100f, order.total, 0.001);
    }

    @Test
    @Config(instrumentedPackages = "fresh.border")
    public void borderTripStartsOnServer() throws Exception {
        app = login(null);
        // The border trip is started from the more menu instead of from a pushed order.
        app.top().findViewById(R.id.moreBtn).performClick();
        assertTrue(app.click(Core.getString(R.string.menu_border)));
        assertTrue(app.pumpUntil(() -> app.top() instanceof MenuAct, 5000));
        // The pause keeps the next click from being dropped by the ImgButton's 0.5 s guard.
        app.pumpFor(600);   // an ImgButton takes no click within 0.5 s of the last one
        assertTrue(app.click(Core.getString(R.string.s_city_country)));   // the stand-in has a city
        // The server gets a new order marked as border, and the app opens its taximeter.
        assertTrue(app.pumpUntil(() -> app.top() instanceof TaximeterAct && borderOrder() != null, 10000));
        // A border trip is created on the server already with the client inside.
        assertEquals(INSIDE, borderOrder().status);
    }

    @Test
    @Config(instrumentedPackages = "fresh.borderIds")
    public void newBorderOrdersKeepSavedBorderOrders() throws Exception {
        // border orders 2 and 1, left unsent by an earlier run, then two new border trips of this run
        OrderStorage storage = OrderStorage.getInstance();
        // Slots 1 to 4 hold boxes with ids 2 and 1, then two boxes with -1, which the storage has
        // to number itself.
        storage.saveOrderBox(1, borderBox(2, 200));
        storage.saveOrderBox(2, borderBox(1, 100));
        storage.saveOrderBox(3, borderBox(-1, 300));
        storage.saveOrderBox(4, borderBox(-1, 400));
        List<String> saved = new ArrayList<>();
        for (OrderBox b : storage.loadOrderBoxes())
            saved.add(b.getOrderId() + ".tb " + b.getSum());
        // Sorting makes the check independent of the order in which loadOrderBoxes returns the
        // boxes.
        Collections.sort(saved);
        // The two new boxes get ids 3 and 4, so they do not clash with the saved ids 1 and 2, and
        // every sum stays with its box.
        assertEquals(Arrays.asList("1.tb 100.0", "2.tb 200.0", "3.tb 300.0", "4.tb 400.0"), saved);
    }

    @Test
    @Config(instrumentedPackages = "fresh.driverRelease")
    public void driverReleaseByParkingReachesServer() throws Exception {
        app = login(null);
        // The release screen is opened directly in its parking mode, without going through a menu.
        DriverReleaseTimeAct.show(app.top(), DriverReleaseTimeAct.DriverReleaseActEnum.parkAct);
        assertTrue(app.pumpUntil(() -> app.top() instanceof DriverReleaseTimeAct, 5000));
        // The parking is picked by its visible name.
        assertTrue(app.click("Airport"));
        app.top().findViewById(R.id.btn_plus_five_minute).performClick();
        backKey();   // closes the minutes
        backKey();   // closes the screen, which sends the release
        // The release reaches the server as parking 2 on the record of driver 101.
        assertTrue(app.pumpUntil(() -> app.server.getDriver(101).releasePark == 2, 10000));
    }

    @Test
    @Config(instrumentedPackages = "fresh.soundRule")
    public void startRulePlaysServerSound() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Every DataSource the media player is given is recorded, and each one is reported as 40
        // ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(40, 0);
        });
        // A file descriptor is turned into its content read as ISO-8859-1, where each byte maps to
        // one char, so that a played file can be matched by its bytes.
        DataSource.setFileDescriptorTransform((fd, offset) -> {   // a file played is known by its bytes
            try {
                return new String(new FileInputStream(fd).readAllBytes(), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // The sound file the test server sends, read for comparison.
        byte[] beep = Files.readAllBytes(new File("stubs/dispatch/beep.wav").toPath());
        app = login(null);   // the login brings sound 7 and rule 1, the taximeter's start rule: it plays sound 7
        // Sound 7 is expected to be saved as "7.s" in the app's files directory.
        File saved = new File(app.top().getFilesDir(), "7.s");
        // A matching length shows the background write has finished before the bytes are compared.
        assertTrue(app.pumpUntil(() -> saved.length() == beep.length, 10000));   // saved in the background
        assertArrayEquals(beep, Files.readAllBytes(saved.toPath()));
        confirmPushedOrder(app, 1001);
        // Reporting the client inside starts the taximeter, and so its start rule runs.
        app.top().findViewById(R.id.insideButton).performClick();
        // The expected DataSource is built the same way as the file-descriptor transform, from the
        // beep's bytes read as ISO-8859-1.
        assertTrue(app.pumpUntil(() -> played.contains(DataSource.toDataSource(new String(beep, StandardCharsets.ISO_8859_1))), 10000));
    }

    // ----- helpers -----

    /** Driver 101 confirms order 1001 and reports the client inside: the taximeter opens. */
    private void inside() throws Exception {
        // No change to the login data.
        inside(null);
    }

    /**
     * change edits the server's login JSON before login, as
     * tariffShiftGivesNightTariffAfterItsStart does.
     */
    private void inside(Consumer<JsonObject> change) throws Exception {
        app = login(change);
        confirmPushedOrder(app, 1001);
        app.top().findViewById(R.id.insideButton).performClick();
        // The helper returns only once the taximeter is on top and the server has the order with
        // the client inside.
        assertTrue(app.pumpUntil(() -> app.top() instanceof TaximeterAct && app.server.getOrder(1001).status == INSIDE, 10000));
    }

    /** Driver 101 confirms order 1001 with the taximeter off and reports the client inside: the fare is entered by hand. */
    private void handSum() throws Exception {
        // Turning useTaximeter off in the login settings sends the client-inside step to the
        // hand-sum screen.
        app = login(d -> d.getAsJsonObject("settings").addProperty("useTaximeter", false));
        confirmPushedOrder(app, 1001);
        app.top().findViewById(R.id.insideButton).performClick();
        assertTrue(app.pumpUntil(() -> app.top() instanceof HandSumAct, 10000));
    }

    private void backKey() {
        // A press and a release together, as a real back key would send them to the top activity.
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private String text(int id) {
        // Reads the text of a TextView on the topmost activity; the id must belong to a TextView
        // there, or the cast fails.
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    /** A finished border order as the taximeter saves it; id -1 has OrderStorage give it one. */
    private static OrderBox borderBox(int orderId, float sum) {
        // Marked as a border order, with the given id and sum.
        OrderBox box = new OrderBox();
        box.setBorderAspect(true);
        box.setOrderId(orderId);
        box.setSum(sum);
        return box;
    }

    private DispatchServer.Order borderOrder() {
        // Scans ids 1001 to 1019 on the server and returns the first order marked as border, or
        // null when there is none yet, which pumpUntil then keeps retrying.
        for (int id = 1001; id < 1020; id++)
            if (app.server.getOrder(id) != null && app.server.getOrder(id).border)
                return app.server.getOrder(id);
        return null;
    }
}
