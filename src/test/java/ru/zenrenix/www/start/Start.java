/*
 * The start (README): the dispatch server stand-in, then the app from MainAct in Robolectric,
 * logging in with the given driver; it prints what each screen shows. Not a test of its own (the
 * name matches none of surefire's test patterns); run it with
 *   mvn -B test -Dtest=Start -Ddispatch.data=stubs/dispatch/dispatch.json -Dlogin=101 -Dpassword=1234
 * (-Dcarid=... if the driver's car id is not the data file's; -Dwait=seconds to keep the app
 * running). With a logged-in driver it then opens the orders of the first parking that has some.
 */
package ru.zenrenix.www.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.R;
import ru.zenrenix.www.misc.ParkingItem;
import ru.zenrenix.www.ui.MenuAct;
import ru.zenrenix.www.ui.MessageAct;
import ru.zenrenix.www.ui.OrdersListAct;
import ru.zenrenix.www.ui.ParkListAct;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyGpsStatusShadow.class)
public class Start {

    @Test
    public void start() throws Exception {
        File data = new File(System.getProperty("dispatch.data", "stubs/dispatch/dispatch.json"));
        String login = System.getProperty("login", "101");
        String password = System.getProperty("password", "1234");
        try (AppHarness app = new AppHarness(data, System.out)) {
            String carId = System.getProperty("carid", String.valueOf(app.server.getDriver(Integer.parseInt(login)) != null
                    ? app.server.getDriver(Integer.parseInt(login)).carId : 0));
            System.out.println("dispatch stand-in on 127.0.0.1:" + app.server.getPort() + " with " + data);
            app.setLogin(login, password, carId);
            app.launch();
            app.pumpUntil(() -> app.top() instanceof ParkListAct && Core.getSuccessAuth() && !Core.getParkingList().isEmpty()
                    || app.top() instanceof MessageAct && !Core.getLastAuthErrorStr().isEmpty(), 30000);
            app.pumpFor(2000);
            if (Core.getSuccessAuth()) {
                System.out.println("logged in as " + login);
                app.pumpUntil(() -> app.top() instanceof ParkListAct, 10000);
                for (ParkingItem p : Core.getParkingList())
                    if (p.orders.length > 0) {
                        app.click(p.name);
                        app.pumpUntil(() -> app.top() instanceof MenuAct, 5000);
                        app.click(Core.getString(R.string.btn_orders));
                        app.pumpUntil(() -> app.top() instanceof OrdersListAct, 5000);
                        app.pumpFor(3000);
                        app.back();
                        app.pumpFor(1000);
                        break;
                    }
            } else {
                System.out.println("not logged in: " + Core.getLastAuthErrorStr());
            }
            app.pumpFor(Long.getLong("wait", 0) * 1000);
        }
    }
}
