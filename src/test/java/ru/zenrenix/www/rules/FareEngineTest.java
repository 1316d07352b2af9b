/*
 * The fare engine: the tariff script of the dispatch stand-in (stubs/dispatch/tariff.script) run by
 * ScriptVM through ScriptManager, with TariffExtReadWriter and VMListRepository, as TaximeterData
 * joins them; the taximeter's own one-second timer drives the waiting and trip procedures.
 */
package ru.zenrenix.www.rules;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import ru.zenrenix.www.Storage.Tariff.Tariff;
import ru.zenrenix.www.Storage.Tariff.TariffStorage;
import ru.zenrenix.www.TariffExtReadWriter;
import ru.zenrenix.www.misc.BillRow;
import ru.zenrenix.www.misc.TariffButton;
import ru.zenrenix.www.script.ScriptManager;
import ru.zenrenix.www.script.VMListRepository;
import ru.zenrenix.www.service.TaximeterData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks the taximeter's fare arithmetic without any screens. setUp turns the hex text of the
 * tariff script into bytes, registers it as the only tariff, id 5, joins it to a TaximeterData
 * through Wire.taximeter, and starts the waiting phase. The tests then move the main looper's
 * clock with seconds, so that the taximeter's timer runs the script's procedures, and read the
 * sum, caption, buttons and bill. The first test also saves mid-trip and rebuilds a ScriptManager
 * from the saved lists alone. The second shows that an unknown procedure or a cut script leaves
 * the sum as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class FareEngineTest {

    /**
     * The decoded script bytes, kept for the restored engine and for the cut-script test.
     */
    private byte[] exec;
    private ScriptManager engine;
    private TaximeterData taximeter;

    @Before
    public void setUp() throws Exception {
        // Lines starting with '#' are skipped and all whitespace is dropped, leaving only hex
        // digits.
        StringBuilder hex = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get("stubs/dispatch/tariff.script")))
            if (!line.startsWith("#"))
                hex.append(line.replaceAll("\\s", ""));
        // Each pair of hex digits becomes one byte.
        exec = new byte[hex.length() / 2];
        for (int i = 0; i < exec.length; i++)
            exec[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);

        Tariff tariff = new Tariff();
        tariff.id = 5;
        tariff.name = "Town";
        tariff.version = 1;
        tariff.exec = exec;
        ArrayList<Tariff> tariffs = new ArrayList<>();
        tariffs.add(tariff);
        TariffStorage.setTariffs(tariffs, 1);
        // The driver's own tariff is the only one registered, so the caption reads "Town".
        TariffStorage.setMyTariffId(5);

        engine = new ScriptManager();
        taximeter = Wire.taximeter(engine);
        taximeter.startWaiting();             // at the pickup: ResetCalc, then WaitCalc each second
    }

    private static void seconds(int n) {
        // Each second is idled as 1001 ms, so n seconds reliably pass the nth one-second tick
        // instead of stopping right on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001L * n));
    }

    @Test
    public void tripFareIsBoardingKmWaitingMinutesAndTheButton() throws Exception {
        assertEquals("Town", taximeter.getCaption());
        // 150 s of waiting is two whole minutes: 100 + 2 * 5 = 110 once the trip is initialised.
        seconds(150);
        taximeter.stopWaiting();              // client inside (Core.insideOrder)
        taximeter.init();
        assertEquals(110f, taximeter.getSum(), 0f);                     // 100 + 2 min * 5
        taximeter.start();
        // The distance the location updates would have added is written straight into the field.
        Wire.set(TaximeterData.class, taximeter, "accumIncDistance", 6.6); // km the location added
        seconds(1);
        // One tick charges the distance: 110 + 6.6 * 20 = 242.
        assertEquals(242f, taximeter.getSum(), 0.01f);                   // + 6.6 km * 20
        taximeter.startStoppingMode();
        // Stoppage minutes add to the waiting seconds: 150 + 90 = 240 s, four whole minutes.
        seconds(90);
        taximeter.endStoppingMode();
        TariffButton luggage = taximeter.getTariffButtons().get(0);
        assertEquals("Luggage +50", luggage.getText());
        taximeter.onClickTariffButton(0);
        taximeter.onClickTariffButton(0);     // the script disabled it: no second charge
        assertFalse(luggage.isEnabled());
        // 100 boarding + 132 distance + 4 * 5 minutes + 50 luggage = 302.
        assertEquals(302f, taximeter.getSum(), 0.01f);                   // (150 + 90) s = 4 min
        assertEquals("302", taximeter.getSumStr());

        // Mid-trip the taximeter saves; after a restart the lists alone carry the trip state.
        taximeter.save();
        // A new repository and a new engine load the same script with the same charset, as a
        // restarted app would, and write through a new TariffExtReadWriter into the same
        // taximeter.
        VMListRepository lists = new VMListRepository();
        lists.load();
        ScriptManager restored = new ScriptManager();
        restored.loadScript(exec, "Cp1251");
        restored.setListRepository(lists);
        restored.setExtReadWriter(new TariffExtReadWriter(taximeter));
        // The sum is zeroed, so only the restored lists can bring back 302.
        taximeter.setSum(0);
        assertTrue(restored.runVM("InitCalc"));
        assertEquals(302f, taximeter.getSum(), 0.01f);

        taximeter.terminate();
        // The bill is read only after terminate and finishTaximeterWorking.
        taximeter.finishTaximeterWorking();
        StringBuilder bill = new StringBuilder();
        for (BillRow row : taximeter.getBill())
            bill.append(row.code).append('=').append(row.sum).append(' ');
        // One row for each part of the fare, each sum with two decimals.
        assertEquals("BOARDING=100.00 DISTANCE=132.00 WAITING=20.00 LUGGAGE=50.00 ", bill.toString());
    }

    @Test
    public void unknownProcedureOrBrokenScriptRunsNothing() {
        // The boarding fee, set when waiting started in setUp.
        assertEquals(100f, taximeter.getSum(), 0f);
        assertFalse(engine.runVM("NoSuchProc"));
        // A known name in other letter case still runs, yet it leaves the sum at 100.
        assertTrue(engine.runVM("buttonclick"));   // names are matched without case
        assertEquals(100f, taximeter.getSum(), 0f);

        // Only the first 1200 bytes are kept, and that load must fail without touching the sum.
        engine.loadScript(java.util.Arrays.copyOf(exec, 1200), "Cp1251"); // cut in the strings
        assertFalse(engine.runVM("InitCalc"));
        assertEquals(100f, taximeter.getSum(), 0f);
    }
}
