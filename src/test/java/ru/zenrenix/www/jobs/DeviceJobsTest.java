/*
 * The jobs that reach a device or a place: the receipt printed on a Bluetooth printer, the
 * on-board computer read over an ELM327 adapter, the driver's location reported to the dispatch
 * server, and the hand-off to a map or navigator with a route from the route service. The devices
 * are the stand-ins in stubs/devices, attached to the far end of Robolectric's Bluetooth socket;
 * the route service is stubs/geo. Each job runs in a sandbox of its own (a distinct
 * instrumentedPackages entry), so the app's process-wide statics start afresh as in a new process.
 */
package ru.zenrenix.www.jobs;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowZoomButtonsController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BiConsumer;

import devices.Elm327Device;
import devices.ReceiptPrinterDevice;
import dispatch.DispatchServer;
import geo.GeoServer;
import ru.zenrenix.tmnavigator.TMNavigatorView;
import ru.zenrenix.tmnavigator.routing.RoutePath;
import ru.zenrenix.www.Core;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.start.AppHarness;
import ru.zenrenix.www.ui.BillAct;
import ru.zenrenix.www.ui.DriverAlarmAct;
import ru.zenrenix.www.ui.MapActivity;
import ru.zenrenix.www.ui.MessageAct;
import ru.zenrenix.www.ui.OnBoardAct;
import ru.zenrenix.www.ui.OrderViewAct;
import ru.zenrenix.www.ui.ParkListAct;
import ru.zenrenix.www.ui.TaximeterAct;
import ru.zenrenix.www.view.ImgButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceJobsTest.DeviceEnd.class, DeviceJobsTest.ZoomButtons.class})
public class DeviceJobsTest {

    /** Robolectric's Bluetooth device whose RFCOMM socket has the test's device stand-in at its far end. */
    @Implements(BluetoothDevice.class)
    public static class DeviceEnd extends ShadowBluetoothDevice {
        static BiConsumer<InputStream, OutputStream> device;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            ShadowBluetoothSocket end = Shadow.extract(socket);
            device.accept(end.getOutputStreamSink(), end.getInputStreamFeeder());
            return socket;
        }
    }

    /** Robolectric's zoom buttons build no controls; the map only sets their state. */
    @Implements(ZoomButtonsController.class)
    public static class ZoomButtons extends ShadowZoomButtonsController {
        @Implementation
        protected void setZoomInEnabled(boolean enabled) {
        }

        @Implementation
        protected void setZoomOutEnabled(boolean enabled) {
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /** The app logged in as driver 101 against the dispatch stand-in. */
    private AppHarness start() throws Exception {
        AppHarness app = new AppHarness(new File("stubs/dispatch/dispatch.json"), new PrintStream(System.out));
        app.server.setVerbose(false);
        app.setLogin("101", "1234", "7");
        app.launch();
        // the main screen once the unread-news notice after login has closed
        assertTrue(app.pumpUntil(() -> app.top() instanceof MessageAct, 30000));
        assertTrue(app.pumpUntil(() -> app.top() instanceof ParkListAct, 10000));
        return app;
    }

    /** A paired Bluetooth device, the device stand-in at its end; the adapter is on. */
    private static void pairDevice(String name, BiConsumer<InputStream, OutputStream> device) {
        DeviceEnd.device = device;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(paired).setName(name);
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothAdapter system = ((android.bluetooth.BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        for (BluetoothAdapter adapter : Arrays.asList(system, BluetoothAdapter.getDefaultAdapter())) {
            shadowOf(adapter).setEnabled(true);
            shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        }
    }

    /** The driver picks the first device in BluetoothManager's device list. */
    private static void pickDevice(AppHarness app) {
        assertTrue(app.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    private static void feedLocation(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    @Test
    @Config(instrumentedPackages = "jobs.receipt")
    public void printReceipt() throws Exception {
        ReceiptPrinterDevice printer = new ReceiptPrinterDevice(false);
        pairDevice("DPP-250", printer::attach);
        Preferences.setValue("printerNameForType", "5");
        try (AppHarness app = start()) {
            assertTrue(app.server.pushOrder(101, 1001));
            assertTrue(app.pumpUntil(() -> app.top() instanceof OrderViewAct && app.click("5 min"), 10000));
            assertTrue(app.pumpUntil(() -> app.click("Inside"), 10000));
            assertTrue(app.pumpUntil(() -> app.top() instanceof TaximeterAct, 10000));
            ((ImgButton) app.top().findViewById(R.id.calcBtn)).doLongClick(); // the end of the hold
            assertTrue(app.pumpUntil(() -> app.top() instanceof BillAct, 10000));
            app.top().findViewById(R.id.search_printer).performClick();
            pickDevice(app);
            assertTrue(app.pumpUntil(() -> app.top().findViewById(R.id.print_current_order).isEnabled(), 10000));
            app.top().findViewById(R.id.print_current_order).performClick();
            String total = "Total " + Core.getTaximeterData().getSumStr();
            assertTrue(app.pumpUntil(() -> printer.getPrintedLines().contains("[QR] www.receipt-service.example"), 10000));
            assertTrue(printer.getPrintedLines().containsAll(Arrays.asList("TAXI", "Distance 0.00 km", total)));
        }
    }

    @Test
    @Config(instrumentedPackages = "jobs.obd")
    public void onBoardComputer() throws Exception {
        Elm327Device elm = new Elm327Device(6);
        elm.setSpeed(42);
        elm.setRpm(1500);
        pairDevice("OBDII", elm::attach);
        try (AppHarness app = start()) {
            app.server.setDistDetermination(3); // the company counts by the on-board computer only: connect it
            assertTrue(app.pumpUntil(() -> app.click(Core.getString(R.string.btn_ok)), 5000));
            assertTrue(app.pumpUntil(() -> app.top() instanceof OnBoardAct, 5000));
            app.top().findViewById(R.id.btn_search).performClick();
            pickDevice(app);
            assertTrue(app.pumpUntil(() -> app.texts().containsAll(Arrays.asList("Speed: 42km/h", "Engine RPM: 1500RPM")), 15000));
            assertEquals(42, Core.getTaximeterData().getSpeed(), 0.01);
        }
    }

    @Test
    @Config(instrumentedPackages = "jobs.obd.background")
    public void onBoardComputerAnsweredInBackground() throws Exception {
        pairDevice("OBDII", new Elm327Device(6)::attach);
        try (AppHarness app = start()) {
            app.server.setDistDetermination(3); // the company counts by the on-board computer only: connect it
            assertTrue(app.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && Core.getString(R.string.need_connecting_on_board).equals(
                            String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 5000));
            app.home(); // the driver answers only after the app's screen has gone to the background
            assertNull(Core.getActivityOnFirstPlane());
            assertTrue(app.click(Core.getString(R.string.btn_ok)));
            assertTrue(app.pumpUntil(() -> app.top() instanceof OnBoardAct, 5000));
        }
    }

    @Test
    @Config(instrumentedPackages = "jobs.location")
    public void locationReporting() throws Exception {
        Preferences.setValue("use_gs", false);
        try (AppHarness app = start()) {
            feedLocation(55.7580, 37.6118);
            DispatchServer.Driver driver = app.server.getDriver(101);
            assertTrue(app.pumpUntil(() -> field(driver, "lat") == 55.7580f && field(driver, "lon") == 37.6118f, 20000));
        }
    }

    @Test
    @Config(instrumentedPackages = "jobs.map")
    public void mapAndNavigatorHandOff() throws Exception {
        GeoServer geo = GeoServer.start(0, new File("stubs/geo/geo.json"));
        File navitel = new File(context.getFilesDir(), "route/navitel.txt");
        Preferences.setValue("geoServiceUrl", geo.getBaseUrl());
        Preferences.setValue("routeApp", "1");
        Preferences.setValue("useExportNavitel", true);
        Preferences.setValue("exportNavitelFile", navitel.getPath());
        try (AppHarness app = start()) {
            // taking the order exports its route: the pickup and the destination with their coordinates
            assertTrue(app.server.pushOrder(101, 1001));
            assertTrue(app.pumpUntil(() -> app.top() instanceof OrderViewAct && app.click("5 min"), 10000));
            assertTrue(app.pumpUntil(() -> navitel.length() > 0, 10000));   // written in one go when the file closes
            assertEquals("# order 1001\n55.776501\t37.655300\tStation square, 1\n55.709599\t37.587502\tLenin street, 25\n",
                    new String(Files.readAllBytes(navitel.toPath()), StandardCharsets.UTF_8));
            // the acceptance brings the order screen to the front: the alarm comes once it is there
            assertTrue(app.pumpUntil(() -> app.top() instanceof OrderViewAct
                    && app.texts().contains(Core.getString(R.string.s_im_here)), 10000));

            // a colleague's alarm gives a point with coordinates: the map, a route to it, an outside navigator
            feedLocation(55.7539, 37.6208);
            assertTrue(app.server.pushAlarm(101, 102));
            assertTrue(app.pumpUntil(() -> app.top() instanceof DriverAlarmAct, 10000));
            app.top().findViewById(R.id.btn_map).performClick();
            assertTrue(app.pumpUntil(() -> app.top() instanceof MapActivity && offline(app.top().findViewById(R.id.map)), 10000));
            TMNavigatorView nav = app.top().findViewById(R.id.map);
            assertTrue(nav.createRoutingTaskTo(0)); // a long press on the point
            assertTrue(app.pumpUntil(() -> routePoints(nav) > 2, 10000));
            app.back();
            assertTrue(app.pumpUntil(() -> app.top() instanceof DriverAlarmAct, 5000));
            Preferences.setValue("routeApp", "5");
            assertTrue(app.pumpUntil(() -> app.top().findViewById(R.id.btn_map).performClick(), 5000)); // no second tap within 0.5 s
            Intent google = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            assertEquals("google.navigation:q=55.760101,37.618401", google.getDataString());
        } finally {
            geo.stop();
        }
    }

    private static MapView map(View nav) {
        for (int i = 0; i < ((ViewGroup) nav).getChildCount(); i++)
            if (((ViewGroup) nav).getChildAt(i) instanceof MapView)
                return (MapView) ((ViewGroup) nav).getChildAt(i);
        throw new AssertionError("no map");
    }

    /** Turns the map's tile data connection off before anything is drawn. */
    private static boolean offline(View nav) {
        map(nav).setUseDataConnection(false);
        map(nav).getOverlayManager().getTilesOverlay().setUseDataConnection(false);
        return true;
    }

    private static int routePoints(View nav) {
        for (Overlay o : map(nav).getOverlays())
            if (o instanceof RoutePath)
                return ((RoutePath) o).getNumberOfPoints();
        return 0;
    }

    private static float field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getFloat(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
