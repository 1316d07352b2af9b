/*
 * Runs the app in its host, Robolectric, against the dispatch server stand-in (stubs/dispatch):
 * starts the stand-in on a free port of 127.0.0.1, puts its address and port and the driver's
 * login into the app's settings, launches MainAct as Android's launcher does, and then plays the
 * part of Android's activity and service managers, which Robolectric leaves to the test: the
 * activities and services the app starts are created and driven through their lifecycles, TMService
 * is handed to bindService, and the paused main looper is run in step with real time while the
 * network threads work. It prints what each screen shows (the activity, dialog or toast and the
 * texts of its visible views) whenever that changes.
 */
package ru.zenrenix.www.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import dispatch.DispatchServer;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.service.TMService;
import ru.zenrenix.www.view.ImgButton;
import ru.zenrenix.www.view.ParkButton;

import static org.robolectric.Shadows.shadowOf;

public class AppHarness implements Closeable {

    public final DispatchServer server;
    private final Application app;
    private final PrintStream out;
    /** The task's activities, bottom first. */
    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Activity intents the app sent to other apps (camera, card reader), oldest first. */
    public final List<Intent> otherApps = new ArrayList<>();
    /** What was printed last, to print only changes. */
    private String shown = "";
    private String lastToast;
    private int startId = 1;
    private long clock;

    private static class Entry {
        ActivityController<? extends Activity> controller;
        int requestCode;
        Intent intent;
    }

    /** Starts the stand-in with the data file on a free port. */
    public AppHarness(File dataFile, PrintStream out) throws IOException {
        this.out = out;
        server = DispatchServer.start(0, dataFile);
        app = RuntimeEnvironment.getApplication();
    }

    /** The settings a user enters: the stand-in's address and port, login, password and car id. */
    public void setLogin(String login, String password, String carId) {
        Preferences.setServerAddress("127.0.0.1");
        Preferences.setServerPort(String.valueOf(server.getPort()));
        Preferences.setLogin(login);
        Preferences.setPassword(password);
        Preferences.setCarId(carId);
    }

    /** Launches the app as the launcher does; the user has granted its permissions. */
    public void launch() {
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        Intent tmIntent = new Intent(app, TMService.class);
        ServiceController<TMService> tm = Robolectric.buildService(TMService.class, tmIntent).create();
        services.put(TMService.class.getName(), tm);
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, TMService.class), tm.get().onBind(tmIntent));
        clock = System.currentTimeMillis();
        startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        printChanges();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the app until done holds or timeoutMs pass; true if done. */
    public boolean pumpUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
            clock = now;
            dispatchStarts();
            dispatchFinishes();
            printChanges();
            if (done.getAsBoolean())
                return true;
            if (now > end)
                return false;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public void pumpFor(long ms) {
        pumpUntil(() -> false, ms);
    }

    /** Clicks the visible view of the top screen showing text (or its clickable parent). */
    public boolean click(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View)
            v = (View) v.getParent();
        return v != null && v.performClick();
    }

    /** Holds the visible view of the top screen showing text (or its long-clickable parent) pressed. */
    public boolean longClick(String text) {
        View v = find(top().getWindow().getDecorView(), text);
        while (v != null && !v.isLongClickable() && v.getParent() instanceof View)
            v = (View) v.getParent();
        if (v instanceof ImgButton) // its long press runs an animation that ends in doLongClick
            ((ImgButton) v).doLongClick();
        return v != null && (v instanceof ImgButton || v.performLongClick());
    }

    /** The back key on the top screen. */
    public void back() {
        top().onBackPressed();
    }

    /** The home key: the top screen is paused and stopped, and the app is in the background. */
    public void home() {
        stack.get(stack.size() - 1).controller.pause().stop();
    }

    /** The texts of the visible views of the top screen. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (top() != null)
            collect(top().getWindow().getDecorView(), texts);
        return texts;
    }

    @Override
    public void close() {
        server.stop();
    }

    // ----- Android's part: activities and services the app starts -----

    private void dispatchStarts() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent service;
        while ((service = shadowApp.getNextStartedService()) != null)
            startService(service);
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowApp.getNextStartedActivityForResult()) != null)
            started.add(next);
        while (shadowApp.getNextStartedActivity() != null) {
            // the same starts, also listed without their request codes
        }
        Collections.reverse(started);
        for (ShadowActivity.IntentForResult s : started)
            startActivity(s.intent, s.requestCode);
    }

    private void startService(Intent intent) {
        if (intent.getComponent() == null) {
            out.println("(service intent left to other apps: " + intent + ")");
            return;
        }
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        try {
            if (c == null) {
                c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, c);
            }
            c.withIntent(intent).startCommand(0, startId++);
        } catch (ClassNotFoundException e) {
            out.println("(no service " + name + ")");
        }
    }

    private void startActivity(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            out.println("(intent left to other apps: " + intent + ")");
            otherApps.add(intent);
            return;
        }
        String name = intent.getComponent().getClassName();
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            for (Entry e : stack)
                if (e.controller.get().getClass().getName().equals(name) && !e.controller.get().isFinishing()) {
                    if (e == below) {
                        e.controller.newIntent(intent);
                        return;
                    }
                    below.controller.pause();
                    stack.remove(e);
                    stack.add(e);
                    e.controller.newIntent(intent).restart().resume();
                    below.controller.stop();
                    return;
                }
        }
        Entry e = new Entry();
        e.intent = intent;
        e.requestCode = requestCode;
        try {
            e.controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException ex) {
            out.println("(no activity " + name + ")");
            return;
        }
        if (below != null)
            below.controller.pause();
        stack.add(e);
        e.controller.setup();
        if (below != null)
            below.controller.stop();
    }

    private void dispatchFinishes() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            Activity a = e.controller.get();
            if (!a.isFinishing())
                continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop)
                e.controller.pause();
            Entry below = i > 0 ? stack.get(i - 1) : null;
            if (below != null && e.requestCode >= 0) {
                ShadowActivity sa = shadowOf(a);
                shadowOf(below.controller.get()).receiveResult(e.intent, sa.getResultCode(), sa.getResultIntent());
            }
            if (wasTop && below != null && i == stack.size())
                below.controller.restart().resume();
            e.controller.stop().destroy();
        }
    }

    // ----- what the screens show -----

    private void printChanges() {
        Activity a = top();
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder screen = new StringBuilder();
        if (a != null)
            screen.append(describe(a.getClass().getSimpleName(), a.getWindow().getDecorView()));
        if (d != null && d.isShowing())
            screen.append(describe("dialog", d.getWindow().getDecorView()));
        if (!screen.toString().equals(shown))
            out.print(screen);
        shown = screen.toString();
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast))
            out.println("--- toast: " + toast);
        lastToast = toast;
    }

    private static String describe(String name, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        StringBuilder sb = new StringBuilder("--- " + name + " ---\n");
        for (String t : texts)
            sb.append("  ").append(t).append('\n');
        return sb.toString();
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        String t = label(v);
        if (!t.isEmpty())
            texts.add(t.replace("\n", " | "));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), texts);
    }

    /** The text a view shows: a TextView's text; a parking button draws its name and counts itself. */
    private static String label(View v) {
        if (v instanceof ParkButton)
            return field(v, "parkName") + " " + field(v, "parkStat");
        if (v instanceof TextView)
            return ((TextView) v).getText().toString().trim();
        return "";
    }

    private static String field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return String.valueOf(f.get(o));
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        String label = label(v);
        if (label.equals(text) || v instanceof ParkButton && field(v, "parkName").equals(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }
}
