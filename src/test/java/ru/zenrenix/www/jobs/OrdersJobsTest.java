/*
 * The order jobs, each from the screen the app offers it on, against the dispatch server stand-in:
 * the main screen, the parking menu, the order lists and an order's attribute, taking, confirming,
 * refusing and queueing an order, the free-order popup, the orders history and the market tariff
 * of an order.
 * Each test has its own Robolectric sandbox (a distinct instrumentedPackages value), so the app's
 * static state (Core, Orders, the Network threads) starts afresh, as in a new process.
 */
package ru.zenrenix.www.jobs;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;

import dispatch.DispatchServer;
import ru.zenrenix.www.Core;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.R;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.ParkingOrder;
import ru.zenrenix.www.start.AppHarness;
import ru.zenrenix.www.ui.MarketTariffAct;
import ru.zenrenix.www.ui.MenuAct;
import ru.zenrenix.www.ui.MessageAct;
import ru.zenrenix.www.ui.OrderHistAct;
import ru.zenrenix.www.ui.OrderViewAct;
import ru.zenrenix.www.ui.OrdersListAct;
import ru.zenrenix.www.ui.ParkListAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test builds its own AppHarness through login, drives the app by clicks while pumping until
 * a condition holds, and then checks the screen texts together with the dispatch server's driver
 * and order records.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobsTest {

    /** DispatchServer.Order states. */
    static final int FREE = 0, ACCEPTED = 3;
    /**
     * login passes this number as a string to setLogin. The server's driver record is looked up by
     * the same number, so the two must stay equal.
     */
    static final int DRIVER = 101;

    /**
     * This stays null when a test fails before login returns.
     */
    private AppHarness app;

    @After
    public void stop() {
        // When no app was built there is nothing to stop, so the cleanup is skipped.
        if (app != null) {
            // The Network singleton is stopped first, and only then is the harness closed.
            Network.getInstance().stop();
            app.close();
        }
    }

    // ----- main screen and parking menu -----

    @Test
    @Config(instrumentedPackages = "fresh.mainScreen")
    public void mainScreenListsFreeOrdersWhenServerHidesParkings() throws Exception {
        // The change sets settings.dontShowParks in the data before the server starts. The test
        // then expects the no-parking order's address on screen and the text "Station 0:2" absent.
        app = login(d -> d.getAsJsonObject("settings").addProperty("dontShowParks", true));
        assertTrue(app.pumpUntil(() -> shows(app, "River embankment, 7"), 15000));
        assertFalse(shows(app, "Station 0:2"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.parkingMenu")
    public void parkingMenuRegistersAtParking() throws Exception {
        app = login(null);
        app.click("Station");
        assertTrue(app.pumpUntil(() -> app.top() instanceof MenuAct, 5000));
        // The registration button acts on a long click.
        assertTrue(app.longClick(Core.getString(R.string.btn_reg)));
        // The test passes once the server records the driver at park 1.
        assertTrue(app.pumpUntil(() -> app.server.getDriver(DRIVER).parkId == 1, 10000));
    }

    // ----- order lists -----

    @Test
    @Config(instrumentedPackages = "fresh.orderLists")
    public void orderListsShowParkingAndNoParkingOrders() throws Exception {
        app = login(null);
        openParkingOrders(app, "Station");
        assertTrue(app.pumpUntil(() -> shows(app, "Station square, 1") && shows(app, "Station square, 3"), 10000));
        // An order without a parking must not appear in a parking's list.
        assertFalse(shows(app, "River embankment, 7"));
        app.back();
        assertTrue(app.pumpUntil(() -> app.top() instanceof ParkListAct, 5000));
        // The no-parking button on the parking list opens the list of orders that have no parking.
        app.top().findViewById(R.id.no_parks_btn).performClick();
        assertTrue(app.pumpUntil(() -> app.top() instanceof OrdersListAct && shows(app, "River embankment, 7"), 10000));
    }

    @Test
    @Config(instrumentedPackages = "fresh.orderAttributes")
    public void orderListShowsOrderAttribute() throws Exception {
        app = login(null);
        openParkingOrders(app, "Centre");
        // Both the address and the attribute text must be shown before row is called, because row
        // only scans rows that are already laid out.
        assertTrue(app.pumpUntil(() -> shows(app, "ул. Ленина, 5") && shows(app, "Kid"), 10000));
        ViewGroup attributes = (ViewGroup) row(app, "ул. Ленина, 5").findViewById(R.id.attributes);
        // The attribute is the first child view of the row's attributes container.
        assertEquals("Kid", ((TextView) attributes.getChildAt(0)).getText().toString());
    }

    // ----- taking, confirming, refusing, queueing -----

    @Test
    @Config(instrumentedPackages = "fresh.takeOrder")
    public void fastButtonTakesOrder() throws Exception {
        app = login(null);
        openParkingOrders(app, "Station");
        assertTrue(app.pumpUntil(() -> shows(app, "Station square, 1"), 10000));
        row(app, "Station square, 1").findViewById(R.id.btn_fast).performClick();
        // All three conditions must hold in the same poll: the order screen is on top, the server
        // has the order accepted, and the address is shown.
        assertTrue(app.pumpUntil(() -> app.top() instanceof OrderViewAct
                && app.server.getOrder(1001).status == ACCEPTED && shows(app, "Station square, 1"), 15000));
        // Integer.valueOf makes both sides objects, so assertEquals(Object, Object) compares them.
        assertEquals(Integer.valueOf(DRIVER), app.server.getOrder(1001).driver);
        assertEquals(1001, Orders.getCurrentOrder().id);
    }

    @Test
    @Config(instrumentedPackages = "fresh.confirmOrder")
    public void pushedOrderIsConfirmed() throws Exception {
        app = login(null);
        confirmPushedOrder(app, 1003);
        // The server and the app must agree on the current order.
        assertEquals(1003, app.server.getDriver(DRIVER).current.id);
        assertEquals(1003, Orders.getCurrentOrder().id);
    }

    @Test
    @Config(instrumentedPackages = "fresh.refuseOrder")
    public void refusalWithReasonFreesOrder() throws Exception {
        app = login(null);
        confirmPushedOrder(app, 1003);
        app.top().findViewById(R.id.refuseButton).performClick();
        assertTrue(app.click(Core.getString(R.string.btn_ok)));
        // This gives the reasons dialog time to appear before it is read as the latest dialog.
        app.pumpFor(300);
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title must not contain a raw format placeholder.
        assertFalse(shadowOf(reasons).getTitle().toString().contains("%"));
        shadowOf(reasons).clickOnItem(1);   // "Too far"
        // The refusal is complete once the server has the order free again and the driver has no
        // current order.
        assertTrue(app.pumpUntil(() -> app.server.getOrder(1003).status == FREE
                && app.server.getDriver(DRIVER).current == null, 10000));
    }

    @Test
    @Config(instrumentedPackages = "fresh.queueOrder")
    public void orderIsQueuedWhileOnOrder() throws Exception {
        app = login(null);
        confirmPushedOrder(app, 1003);
        // The driver goes back to the parking list while still holding order 1003.
        app.back();
        assertTrue(app.pumpUntil(() -> app.top() instanceof ParkListAct, 5000));
        openParkingOrders(app, "Station");
        assertTrue(app.pumpUntil(() -> shows(app, "Station square, 1"), 10000));
        TextView queue = (TextView) row(app, "Station square, 1").findViewById(R.id.btn_fast);
        // While the driver is on an order, the fast button carries the into-queue text instead of
        // taking the order.
        assertEquals(Core.getString(R.string.into_queue), queue.getText().toString());
        queue.performClick();
        assertTrue(app.pumpUntil(() -> app.server.getDriver(DRIVER).queue.contains(1001), 10000));
    }

    // ----- free-order popup, history, market tariff -----

    @Test
    @Config(instrumentedPackages = "fresh.freeOrderPopup")
    public void freeOrderPopupRequestsTheOrder() throws Exception {
        app = login(null);
        // The ParkingOrder is built by hand, so the popup is raised by calling Core.sayNewOrders
        // directly rather than by the server.
        ParkingOrder free = new ParkingOrder();
        free.id = 1004;
        free.canGet = true;
        Core.sayNewOrders("Free order", new ArrayList<>(Collections.singletonList(free)));
        assertTrue(app.pumpUntil(() -> app.top() instanceof MessageAct && shows(app, "Free order"), 5000));
        assertTrue(app.click("Free order"));
        // Clicking the popup text should open the orders list showing the expected address.
        assertTrue(app.pumpUntil(() -> app.top() instanceof OrdersListAct && shows(app, "River embankment, 7"), 10000));
    }

    @Test
    @Config(instrumentedPackages = "fresh.ordersHistory")
    public void ordersHistoryShowsServerHistory() throws Exception {
        // the history order finished just now, so that it is today's whenever the test runs
        app = login(d -> d.getAsJsonArray("drivers").get(0).getAsJsonObject().getAsJsonArray("history")
                .get(0).getAsJsonObject().addProperty("minutesAgo", 0));
        // The history entry sits in the menu behind the more button.
        app.top().findViewById(R.id.moreBtn).performClick();
        assertTrue(app.click(Core.getString(R.string.menu_orders_hist)));
        // The history screen must show both the sum and the address taken from the server's
        // history.
        assertTrue(app.pumpUntil(() -> app.top() instanceof OrderHistAct && shows(app, "842.00")
                && shows(app, "Station square, 1"), 10000));
    }

    @Test
    @Config(instrumentedPackages = "fresh.marketTariff")
    public void marketTariffOfOrder() throws Exception {
        app = login(null);
        // The test then waits until the market-tariff button becomes visible on the order screen.
        confirmPushedOrder(app, 1002);
        assertTrue(app.pumpUntil(() -> app.top() instanceof OrderViewAct
                && app.top().findViewById(R.id.btnMarketTariff).getVisibility() == View.VISIBLE, 5000));
        app.top().findViewById(R.id.btnMarketTariff).performClick();
        // The tariff screen must show the sum expected for order 1002.
        assertTrue(app.pumpUntil(() -> app.top() instanceof MarketTariffAct && shows(app, "950"), 5000));
    }

    @Test
    @Config(instrumentedPackages = "fresh.marketTariffParams")
    public void marketTariffShowsParamsOfOrder() throws Exception {
        app = login(null);
        confirmPushedOrder(app, 1007);
        assertTrue(app.pumpUntil(() -> app.top() instanceof OrderViewAct
                && app.top().findViewById(R.id.btnMarketTariff).getVisibility() == View.VISIBLE, 5000));
        app.top().findViewById(R.id.btnMarketTariff).performClick();
        // For order 1007, the tariff screen lists the order's parameters as text lines.
        assertTrue(app.pumpUntil(() -> app.top() instanceof MarketTariffAct && shows(app, "Minimum fare: 200")
                && shows(app, "Zone fares: Airport fares"), 5000));
    }

    // ----- helpers, also used by TripJobsTest -----

    /**
     * Starts the stand-in with the data file, changed by change (if not null) and without its news,
     * whose unread-news popup would cover the screens a few seconds later, and logs in driver 101.
     */
    static AppHarness login(Consumer<JsonObject> change) throws IOException {
        // Removing news happens before the caller's change runs, so a change cannot bring the news
        // back.
        AppHarness app = new AppHarness(data(d -> {
            d.remove("news");
            if (change != null)
                change.accept(d);
        }), new PrintStream(System.out));
        // The three values passed to setLogin must match a driver in the data file.
        app.setLogin(String.valueOf(DRIVER), "1234", "7");
        app.launch();
        // Up to 30 seconds are allowed for the parking list, a successful login and a non-empty
        // parking list to be there together.
        assertTrue(app.pumpUntil(() -> app.top() instanceof ParkListAct && Core.getSuccessAuth()
                && !Core.getParkingList().isEmpty(), 30000));
        return app;
    }

    /** The data file changed by change, in a temp folder beside copies of the files it names. */
    private static File data(Consumer<JsonObject> change) throws IOException {
        // The directory is registered for deletion before its files. Java deletes deleteOnExit
        // entries in reverse order of registration, so the directory is removed last, once it is
        // empty.
        File dir = Files.createTempDirectory("dispatch").toFile();
        dir.deleteOnExit();
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/dispatch/dispatch.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The change edits the parsed tree in place, and then the whole tree is written back out.
        change.accept(json);
        for (String name : new String[]{"tariff.script", "beep.wav", "beep.script"}) {
            // The copies sit beside the written data file because the data file refers to them by
            // name.
            Files.copy(new File("stubs/dispatch", name).toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            new File(dir, name).deleteOnExit();
        }
        File file = new File(dir, "dispatch.json");
        // The JSON is written as compact UTF-8 text.
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        file.deleteOnExit();
        return file;
    }

    /** The server offers the order; the driver confirms it with the fast button of OrderViewAct. */
    static void confirmPushedOrder(AppHarness app, int orderId) {
        // pushOrder must report true, or the app would never see the order.
        assertTrue(app.server.pushOrder(DRIVER, orderId));
        assertTrue(app.pumpUntil(() -> app.top() instanceof OrderViewAct
                && Core.getTaximeterData().getOrderState() == Enums.OrderState.NewOrder, 10000));
        app.top().findViewById(R.id.getButton).performClick();
        // The order is looked up once and its status is read on every poll. The wait therefore
        // depends on the server updating that same object.
        DispatchServer.Order order = app.server.getOrder(orderId);
        // Both the server's status and the app's taximeter state must reach accepted.
        assertTrue(app.pumpUntil(() -> order.status == ACCEPTED
                && Core.getTaximeterData().getOrderState() == Enums.OrderState.Accepted, 10000));
    }

    static void openParkingOrders(AppHarness app, String parking) {
        // The result of this click is not asserted; the MenuAct wait below catches a miss.
        app.click(parking);
        assertTrue(app.pumpUntil(() -> app.top() instanceof MenuAct, 5000));
        assertTrue(app.click(Core.getString(R.string.btn_orders)));
        assertTrue(app.pumpUntil(() -> app.top() instanceof OrdersListAct, 5000));
    }

    static boolean shows(AppHarness app, String text) {
        // The texts are joined with newlines, so a match cannot run across two views unless the
        // searched text itself contains a newline.
        return String.join("\n", app.texts()).contains(text);
    }

    /** The row of the top screen's order list that shows text. */
    static View row(AppHarness app, String text) {
        // A ListView holds child views only for its laid-out rows, so a row scrolled out of view
        // is not found.
        ListView list = (ListView) app.top().findViewById(R.id.linearLayout);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.text)).getText().toString().contains(text))
                return row;
        }
        // When no row matches, the thrown error names the missing text.
        throw new AssertionError("no row " + text);
    }
}
