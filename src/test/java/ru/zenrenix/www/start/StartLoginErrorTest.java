/*
 * The start job with a password the dispatch server stand-in doesn't hold: the app shows the
 * login error.
 */
package ru.zenrenix.www.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.PrintStream;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ui.MessageAct;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric runs with LegacyGpsStatusShadow, so the GPS status listener registered when
 * TMService starts doesn't fail on newer SDK levels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyGpsStatusShadow.class)
public class StartLoginErrorTest {

    @Test
    public void wrongPasswordShowsLoginError() throws Exception {
        // Try-with-resources closes the harness even when an assertion throws.
        try (AppHarness app = new AppHarness(new File("stubs/dispatch/dispatch.json"), new PrintStream(System.out))) {
            app.server.setVerbose(false);
            app.setLogin("101", "4321", "7");
            app.launch();
            String error = Core.getString(R.string.login_or_pass_incorrect);
            // The screen's texts are joined, so the error still matches when several views share
            // it; pumpUntil's result fails the test after 30000 ms.
            assertTrue(app.pumpUntil(() -> app.top() instanceof MessageAct
                    && String.join(" ", app.texts()).contains(error), 30000));
            // The failed login must leave the auth flag unset.
            assertFalse(Core.getSuccessAuth());
        }
    }
}
