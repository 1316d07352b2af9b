/*
 * The start job: from MainAct the app connects to the dispatch server stand-in, logs in and shows
 * ParkListAct with the data file's parkings.
 */
package ru.zenrenix.www.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.PrintStream;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.ui.ParkListAct;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyGpsStatusShadow.class)
public class StartTest {

    @Test
    public void logsInAndShowsParkings() throws Exception {
        try (AppHarness app = new AppHarness(new File("stubs/dispatch/dispatch.json"), new PrintStream(System.out))) {
            app.server.setVerbose(false);
            app.setLogin("101", "1234", "7");
            app.launch();
            assertTrue(app.pumpUntil(() -> app.top() instanceof ParkListAct && Core.getSuccessAuth()
                    && app.texts().contains("Station 0:2") && app.texts().contains("Airport 2:0")
                    && app.texts().contains("Centre 0:3"), 30000));
        }
    }
}
