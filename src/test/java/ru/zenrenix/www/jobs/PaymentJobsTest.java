/*
 * The driver's money jobs: the profile (balance, priority, rating), buying priority, the purse and
 * the bank cards on the payment gateway, topping up the balance online and paying an order by the
 * card reader app. The app runs against the dispatch stand-in and the gateway stand-in
 * (stubs/paygate, answering unpaid); the 2Can card reader app is its stand-in ru.toucan.api.
 */
package ru.zenrenix.www.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import dispatch.DispatchServer;
import paygate.PayGateServer;
import ru.toucan.api.PaymentActivity;
import ru.zenrenix.www.Core;
import ru.zenrenix.www.PayGate.PayGateAPI;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.Purse.PurseManager;
import ru.zenrenix.www.start.AppHarness;
import ru.zenrenix.www.ui.AddNewBankCardAct;
import ru.zenrenix.www.ui.ApiAct;
import ru.zenrenix.www.ui.BankCardListAct;
import ru.zenrenix.www.ui.BillAct;
import ru.zenrenix.www.ui.MenuAct;
import ru.zenrenix.www.ui.MessageAct;
import ru.zenrenix.www.ui.NewPurseActivity;
import ru.zenrenix.www.ui.ParkListAct;
import ru.zenrenix.www.ui.ProfileAct;
import ru.zenrenix.www.ui.TaximeterAct;
import ru.zenrenix.www.view.ImgButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test calls start, which saves a fresh gateway URL in preferences and logs in driver 101.
 * The test then walks the screens with tap, menu and dialog, and checks the dispatch server's
 * Driver record under its lock and the gateway's records over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    private AppHarness app;
    private PayGateServer gate;
    /**
     * This is the server's record of driver 101; server tests predicates against it.
     */
    private DispatchServer.Driver me;
    /**
     * The last dialog handed out, so that dialog waits for a newer one.
     */
    private AlertDialog lastDialog;

    @Test
    public void profile() throws Exception {
        start();
        openProfile();
        assertTrue(app.pumpUntil(() -> shown("Static: 10") && shown("Dynamic: 0") && shown("Total: 10")
                && shown("Rating: 4.8"), 5000));
        // The balance is read from Core with a tolerance of 0.001.
        assertEquals(500, Core.getDriverBalanceSum(), 0.001); // the sum's text format is left empty in the first commit
    }

    @Test
    public void terminalAccountOnProfile() throws Exception {
        start();
        openProfile();
        assertTrue(app.pumpUntil(() -> shown("City terminals: 1017788"), 5000));
    }

    @Test
    public void buyPriority() throws Exception {
        start();
        openProfile();
        tap(R.id.btn_up_priority);
        shadowOf(dialog()).clickOnItem(0); // "+5 for 2 hours" for 50
        ok(dialog());
        // The price of 50 is taken from the balance of 500, leaving 450. The static priority of 10
        // plus the bought dynamic priority of 5 gives a total of 15.
        assertTrue(app.pumpUntil(() -> server(d -> d.balance == 450) && shown("Dynamic: 5") && shown("Total: 15"), 5000));
    }

    @Test
    public void purse() throws Exception {
        start();
        openProfile();
        assertTrue(app.pumpUntil(() -> visible(R.id.ll_create_purse), 5000)); // the gateway holds a purse
        tap(R.id.btn_delete_purse);
        ok(dialog());
        // Once the purse is deleted, the registration row shows and the gateway lists no purse for
        // owner 7001.
        assertTrue(app.pumpUntil(() -> visible(R.id.ll_registration_purse) && gateway("/purses?owner_id=7001").size() == 0, 5000));
        tap(R.id.ll_registration_purse);
        assertTrue(app.pumpUntil(() -> app.top() instanceof NewPurseActivity, 5000));
        ((EditText) app.top().findViewById(R.id.et_phone)).setText("+7 900 123-45-67");
        tap(R.id.btn_registration);
        assertTrue(app.pumpUntil(() -> app.top() instanceof ProfileAct && visible(R.id.ll_create_purse)
                && PurseManager.getInstance().isExistPurse(), 5000));
        JsonObject purse = gateway("/purses?owner_id=7001").get(0).getAsJsonObject();
        // The typed "+7 900 123-45-67" is expected at the gateway as the digits only,
        // "79001234567".
        assertEquals("79001234567", purse.getAsJsonObject("attributes").get("phone").getAsString());
    }

    @Test
    public void bankCards() throws Exception {
        start();
        openProfile();
        openCards();
        assertTrue(app.pumpUntil(() -> shown("411111******1111"), 5000));
        assertTrue(app.click(Core.getString(R.string.btn_add)));
        assertTrue(app.pumpUntil(() -> app.top() instanceof AddNewBankCardAct, 5000));
        Activity add = app.top();
        ((EditText) add.findViewById(R.id.et_phone)).setText("+79001234567");
        ((EditText) add.findViewById(R.id.et_card)).setText("4242424242424242");
        ((EditText) add.findViewById(R.id.et_owner)).setText("IVAN PETROV");
        ((EditText) add.findViewById(R.id.et_date)).setText("1230");
        ((EditText) add.findViewById(R.id.et_cvv)).setText("123");
        assertTrue(!add.findViewById(R.id.btn_add_new_card).isEnabled()); // not before the agreement
        tap(R.id.cb_assent_agreement);
        tap(R.id.btn_add_new_card);
        // the gateway holds a small sum on the card; the driver reads it from the bank and types it in
        AlertDialog confirm = dialog();
        // The new card's id is found on the gateway by its masked number, and the held amount for
        // that id is what gets typed.
        String cardId = card("424242******4242").get("id").getAsString();
        type(confirm, gate.getHeldAmount(cardId));
        ok(confirm);
        // The card counts as added only when the gateway marks it authorized.
        assertTrue(app.pumpUntil(() -> app.top() instanceof BankCardListAct && shown("424242******4242")
                && card("424242******4242").getAsJsonObject("attributes").get("authorized").getAsBoolean(), 5000));
        // and the old card goes
        ListView list = app.top().findViewById(R.id.linearLayout);
        // The delete button of the row showing the old card is pressed.
        press(list.getChildAt(rowShowing(list, "411111******1111")).findViewById(R.id.btn_del));
        ok(dialog());
        // One card should remain with the gateway.
        assertTrue(app.pumpUntil(() -> !shown("411111******1111") && gateway("/cards?owner_id=7001").size() == 1, 5000));
    }

    @Test
    public void topUpBalanceOnline() throws Exception {
        start();
        openProfile();
        openCards(); // the driver looks at his card and comes back
        assertTrue(app.pumpUntil(() -> shown("411111******1111"), 5000));
        // Going back from the card list must return to the profile with the top-up button visible.
        app.back();
        assertTrue(app.pumpUntil(() -> app.top() instanceof ProfileAct && visible(R.id.btn_put_balance), 5000));
        tap(R.id.btn_put_balance);
        AlertDialog sum = dialog();
        type(sum, "250");
        ok(sum);
        ok(dialog()); // pay 250 from card 411111******1111?
        // the bank asks for the code it sent the card holder; the payment is handed on and stays unpaid
        AlertDialog code = dialog();
        // The payment's code is read from the gateway under the id payment-1, which the test
        // expects the first payment to get.
        type(code, gate.getPaymentCode("payment-1"));
        ok(code);
        assertTrue(app.pumpUntil(() -> "pending".equals(payment("payment-1")), 5000));
        // The amount recorded by the gateway is the 250 that was typed.
        assertEquals(250, get("/payments/payment-1").getAsJsonObject().getAsJsonObject("attributes").get("amount").getAsInt());
        app.pumpFor(1000);
        // After another second the balance is still 500 and the dispatch server has no payment,
        // because the gateway left the payment pending.
        assertTrue(server(d -> d.balance == 500 && d.payments.isEmpty()));
    }

    @Test
    public void payOrderByCardReader() throws Exception {
        // The card-reader preferences are committed before start, so the app already has them at
        // launch.
        Preferences.getPreferences().edit().putBoolean("use2CanReader", true).putString("touCanSecureCode", "4321").commit();
        start();
        // a street fare, finished: the bill
        menu(R.string.menu_border);
        assertTrue(app.pumpUntil(() -> app.top() instanceof MenuAct && app.click(Core.getString(R.string.s_city_country)), 5000));
        assertTrue(app.pumpUntil(() -> app.top() instanceof TaximeterAct, 5000));
        // This pause waits out the ImgButton half-second guard before the long press.
        app.pumpFor(600);
        ((ImgButton) app.top().findViewById(R.id.calcBtn)).doLongClick(); // the long press on "calculate"
        assertTrue(app.pumpUntil(() -> app.top() instanceof BillAct && visible(R.id.cash_less), 10000));
        tap(R.id.cash_less);
        // the 2Can app is asked for the payment and answers that no card reader is connected
        assertTrue(app.pumpUntil(() -> app.top() instanceof ApiAct && !app.otherApps.isEmpty(), 5000));
        // The app's requests to other apps are collected in otherApps; the first one must carry
        // the payment action.
        Intent request = app.otherApps.get(0);
        assertEquals("ru.toucan.PAYMENT", request.getAction());
        // The reader activity runs on a copy of the request. Its result code and intent are then
        // delivered back to the top screen as the answer to that request.
        Activity reader = Robolectric.buildActivity(PaymentActivity.class, new Intent(request)).setup().get();
        shadowOf(app.top()).receiveResult(request, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        assertTrue(app.pumpUntil(() -> String.join(" ", app.texts()).contains("Card reader is not connected, payment not made"), 5000));
        app.pumpFor(1000);
        // A failed reader payment must leave no payment on the dispatch server.
        assertTrue(server(d -> d.payments.isEmpty()));
    }

    // ----- helpers -----

    private void start() throws Exception {
        Field lastClick = ImgButton.class.getDeclaredField("lastClickTime"); // Robolectric's clock starts anew each test
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        // The gateway is started from its own data file before the app is created.
        gate = PayGateServer.start(0, new File("stubs/paygate/paygate.json"));
        // The gateway's base URL is stored in preferences so the app uses this gateway.
        Preferences.getPreferences().edit().putString(PayGateAPI.PREF_PAY_GATE_URL, gate.getBaseUrl()).commit();
        // The data file is used unchanged, news included, which is why start first waits for the
        // message screen.
        app = new AppHarness(new File("stubs/dispatch/dispatch.json"), System.out);
        app.server.setVerbose(false);
        app.setLogin("101", "1234", "7");
        app.launch();
        me = app.server.getDriver(101);
        // logged in to this stand-in (the app has sent it the distribution choice), the unread-news
        // notice after login closed and the gateway's settings read
        assertTrue(app.pumpUntil(() -> app.top() instanceof MessageAct, 30000));
        // Login is confirmed once the server has received distribution parameters and the gateway
        // reports it can be used.
        assertTrue(app.pumpUntil(() -> app.top() instanceof ParkListAct && Core.getSuccessAuth()
                && server(d -> !d.distribParams.isEmpty()) && PayGateAPI.isCanUse(), 30000));
    }

    @After
    public void stop() {
        if (app != null)
            app.close();
        if (gate != null)
            gate.stop();
    }

    private void openProfile() {
        menu(R.string.menu_profile);
        assertTrue(app.pumpUntil(() -> app.top() instanceof ProfileAct, 5000));
    }

    private void openCards() {
        assertTrue(app.pumpUntil(() -> visible(R.id.btn_my_cards), 5000));
        tap(R.id.btn_my_cards);
        assertTrue(app.pumpUntil(() -> app.top() instanceof BankCardListAct, 5000));
    }

    private void menu(int item) {
        // Both the More item and the chosen menu item must be found and clicked.
        assertTrue(app.click(Core.getString(R.string.btn_more)));
        assertTrue(app.click(Core.getString(item)));
    }

    private boolean server(Predicate<DispatchServer.Driver> state) {
        // The predicate reads me while holding the app.server monitor, so all the fields it checks
        // are read in one locked step.
        synchronized (app.server) {
            return state.test(me);
        }
    }

    private boolean shown(String text) {
        // All texts on screen are joined with spaces and searched as one string.
        return String.join(" ", app.texts()).contains(text);
    }

    private boolean visible(int id) {
        View v = app.top().findViewById(id);
        // An id missing from the top screen's layout counts as not visible.
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private void tap(int id) {
        press(app.top().findViewById(id));
    }

    /** A tap; ImgButton takes no second tap within half a second. */
    private void press(View v) {
        // Pumping for 600 ms first lets the ImgButton guard pass even for back-to-back taps.
        app.pumpFor(600);
        // performClick returns true only when a click listener ran, so a tap that does nothing
        // fails the test.
        assertTrue(v.performClick());
    }

    /** The next dialog the app shows. */
    private AlertDialog dialog() {
        // The wait accepts only a showing dialog that differs from the one returned last, for up
        // to 10 seconds.
        assertTrue(app.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != lastDialog && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        lastDialog = ShadowAlertDialog.getLatestAlertDialog();
        return lastDialog;
    }

    private void ok(AlertDialog d) {
        assertTrue(d.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    private static void type(AlertDialog d, String text) {
        // Text goes into the first EditText found in the dialog's view tree.
        findEdit(d.getWindow().getDecorView()).setText(text);
    }

    /**
     * The search is depth-first in child order and returns the first EditText. It returns null
     * when there is none, and type then fails on null.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText)
            return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null)
                    return e;
            }
        return null;
    }

    private static int rowShowing(ListView list, String text) {
        // Rows are matched on the whole tv_text string, not on a part of it, among the laid-out
        // children only.
        for (int i = 0; i < list.getChildCount(); i++)
            if (String.valueOf(((TextView) list.getChildAt(i).findViewById(R.id.tv_text)).getText()).equals(text))
                return i;
        throw new AssertionError("no row " + text);
    }

    // ----- the gateway's state, read over its own HTTP API -----

    private JsonArray gateway(String path) {
        JsonElement data = get(path);
        // Data that is not an array becomes an empty array, so a missing list has size 0.
        return data.isJsonArray() ? data.getAsJsonArray() : new JsonArray();
    }

    private String payment(String id) {
        JsonElement data = get("/payments/" + id);
        // The result is null when the payment's data is not an object.
        return data.isJsonObject() ? data.getAsJsonObject().getAsJsonObject("attributes").get("status").getAsString() : null;
    }

    private JsonObject card(String number) {
        for (JsonElement c : gateway("/cards?owner_id=7001"))
            if (c.getAsJsonObject().getAsJsonObject("attributes").get("number").getAsString().equals(number))
                return c.getAsJsonObject();
        // When no card has the number, the thrown error names it.
        throw new AssertionError("no card " + number);
    }

    private JsonElement get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(gate.getBaseUrl() + path).openConnection();
            // For status 400 and up the error stream is read, so error bodies are parsed as JSON
            // too.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                // A body without a data field yields an empty object.
                return json.has("data") ? json.get("data") : new JsonObject();
            }
        } catch (Exception e) {
            // Any failure in the request or the parsing becomes an AssertionError, which fails the
            // calling test.
            throw new AssertionError(e);
        }
    }
}
