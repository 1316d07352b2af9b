/*
 * Stand-in for the taxi company's dispatch server that ru.zenrenix.www.Network.Network talks to
 * over TCP. The real server commands other machines and can't be had; this one speaks the app's
 * own protocol (see Session for the messages) on 127.0.0.1 and plays the dispatcher's part from a
 * data file: drivers (login, password hash as Utils.hashString computes it, car id, terminal
 * accounts), parkings and the orders on them (with the coordinates of the pickup and destination,
 * attributes, market tariff), the tariff script, templates, refusal reasons, crew states, shifts,
 * news, crews, market (tariffs, zones, zone path groups), zones and zone paths, order attributes,
 * filter, distribution and photo-inspection settings, the online-payment, Zello, distance-source,
 * taximeter and driver-release settings, the tariff shifts, the sounds and sound play rules. It keeps
 * each driver's state (shift, parking, current order, queue, bought shifts, balance and priority,
 * history, messages) and the orders' state while it runs. It computes no fare: the sums come from
 * the app's tariff script and are only recorded.
 *
 * Start: java dispatch.DispatchServer <port> <data file>   (port 0 takes a free one)
 * In a test: DispatchServer s = DispatchServer.start(0, file); s.getPort(); ... s.stop();
 * The dispatcher's side, for tests and the start: pushOrder, addOrder, cancelOrder, sendMessage,
 * pushAlarm, requestPhotoInspection, setDistDetermination; getDriver and getDispatcherInbox show
 * the state.
 */
package dispatch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DispatchServer {

    // ----- data read from the file -----
    final JsonObject data;
    final JsonObject settings;
    final int extProto;
    final Map<Integer, Driver> drivers = new LinkedHashMap<>();
    final Map<Integer, String> parkings = new LinkedHashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final List<Tariff> tariffs = new ArrayList<>();
    /** The market tariffs' scripts by file name. */
    final Map<String, byte[]> marketScripts = new HashMap<>();
    final List<ShiftDef> shifts = new ArrayList<>();
    /** The data file's folder: the files the data names (scripts, sounds) lie in it. */
    final File dir;

    // ----- state -----
    final Map<Integer, Session> sessions = new HashMap<>();
    private final List<String> dispatcherInbox = new ArrayList<>();
    private int nextOrderId = 1;
    private volatile boolean verbose = true;
    /** The taximeter's distance source, the settings' distDetermination (see setDistDetermination). */
    private int distDetermination;

    private final ServerSocket serverSocket;
    private final Thread acceptThread;

    private DispatchServer(int port, File file) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        settings = obj(data, "settings");
        extProto = getInt(data, "extProto", 173);
        distDetermination = getInt(settings, "distDetermination", 0);
        dir = file.getAbsoluteFile().getParentFile();

        for (JsonElement e : arr(data, "parkings")) {
            JsonObject p = e.getAsJsonObject();
            parkings.put(getInt(p, "id", 0), getString(p, "name"));
        }
        for (JsonElement e : arr(data, "drivers")) {
            Driver d = new Driver(e.getAsJsonObject());
            drivers.put(d.login, d);
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : arr(data, "orders")) {
            Order o = new Order(e.getAsJsonObject(), now);
            orders.put(o.id, o);
            nextOrderId = Math.max(nextOrderId, o.id + 1);
        }
        for (JsonElement e : arr(data, "tariffs")) {
            JsonObject t = e.getAsJsonObject();
            Tariff tariff = new Tariff();
            tariff.id = getInt(t, "id", 0);
            tariff.name = getString(t, "name");
            tariff.version = getInt(t, "version", 1);
            tariff.exec = readHex(new File(file.getAbsoluteFile().getParentFile(), getString(t, "script")));
            tariffs.add(tariff);
        }
        for (JsonElement m : arr(data, "marketTariffs"))
            for (JsonElement e : arr(m.getAsJsonObject(), "list")) {
                String script = getString(e.getAsJsonObject(), "script");
                marketScripts.put(script, readHex(new File(file.getAbsoluteFile().getParentFile(), script)));
            }
        for (JsonElement e : arr(data, "shifts"))
            shifts.add(new ShiftDef(e.getAsJsonObject()));
        for (Driver d : drivers.values())
            for (JsonElement e : d.json.has("history") ? d.json.getAsJsonArray("history") : new JsonArray()) {
                Order o = new Order(e.getAsJsonObject(), now);
                o.id = nextOrderId++;
                o.status = Order.DONE;
                o.driver = d.login;
                o.success = getBool(e.getAsJsonObject(), "success", true);
                o.total = o.amount;
                o.finishMillis = now - getInt(e.getAsJsonObject(), "minutesAgo", 60) * 60000L;
                o.pickupMillis = o.finishMillis - 30 * 60000L;
                d.history.add(o);
            }

        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "dispatch-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free port (see getPort). */
    public static DispatchServer start(int port, File dataFile) throws IOException {
        return new DispatchServer(port, dataFile);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java dispatch.DispatchServer <port> <data file>");
            System.exit(2);
        }
        DispatchServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("dispatch stand-in listening on 127.0.0.1:" + server.getPort());
        server.acceptThread.join();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        List<Session> all;
        synchronized (this) {
            all = new ArrayList<>(sessions.values());
        }
        for (Session s : all)
            s.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(new Session(this, socket), "dispatch-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed())
                    log("accept failed: " + e);
            }
        }
    }

    void log(String text) {
        if (verbose)
            System.out.println("[dispatch] " + text);
    }

    // ===================== the dispatcher's side =====================

    /** Offers order orderId (a free one from the data file or from addOrder) to the driver. */
    public synchronized boolean pushOrder(int login, int orderId) {
        Session s = sessions.get(login);
        Order o = orders.get(orderId);
        if (s == null || o == null || !o.isFree() || s.driver.current != null)
            return false;
        o.status = Order.OFFERED;
        o.driver = login;
        s.driver.current = o;
        s.send(incomingOrder(o, 0));
        log("order " + o.id + " offered to " + login);
        ordersChanged();
        return true;
    }

    /** Adds a new free order (fields as in the data file's "orders"); returns its id. */
    public synchronized int addOrder(JsonObject json) {
        Order o = newOrder(json);
        log("new order " + o.id + ": " + o.source);
        ordersChanged();
        return o.id;
    }

    /** A new free order; the id from json if it is not taken, else the next one. */
    synchronized Order newOrder(JsonObject json) {
        Order o = new Order(json, System.currentTimeMillis());
        if (!json.has("id") || orders.containsKey(o.id))
            o.id = nextOrderId;
        nextOrderId = Math.max(nextOrderId, o.id + 1);
        orders.put(o.id, o);
        return o;
    }

    /** The dispatcher cancels an order; the driver who has it is told. */
    public synchronized boolean cancelOrder(int orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.status == Order.DONE || o.status == Order.CANCELLED)
            return false;
        Integer login = o.driver;
        o.status = Order.CANCELLED;
        if (login != null) {
            Driver d = drivers.get(login);
            if (d.current == o)
                d.current = null;
            d.queue.remove((Integer) o.id);
            d.prior.remove((Integer) o.id);
            Session s = sessions.get(login);
            if (s != null)
                s.send(Packet.legacy(19).i(o.id));
        }
        log("order " + orderId + " cancelled by the dispatcher");
        ordersChanged();
        return true;
    }

    /** A message to the driver: from is "0" (dispatcher), "@" (system), "*" (all) or a crew code. */
    public synchronized void sendMessage(int login, String from, String text) {
        Driver d = drivers.get(login);
        if (d != null)
            deliverMessage(d, from + ":" + text);
    }

    /** Tells the driver that the colleague fromLogin pressed the alarm button. */
    public synchronized boolean pushAlarm(int login, int fromLogin) {
        Session s = sessions.get(login);
        Driver from = drivers.get(fromLogin);
        if (s == null || from == null)
            return false;
        s.send(alarmPacket(from));
        return true;
    }

    /** Asks the driver for a plan (and express) photo inspection. */
    public synchronized void requestPhotoInspection(int login, boolean plan, boolean express) {
        Driver d = drivers.get(login);
        if (d == null)
            return;
        d.needPlan = plan;
        d.needExpress = express;
        d.photoPlanDone.clear();
        d.photoExpressDone.clear();
        Session s = sessions.get(login);
        if (s != null)
            s.send(photoTasks(d));
    }

    /**
     * The company changes the taximeter's distance source (0 GPS, 1 GPS then the on-board computer,
     * 2 the on-board computer then GPS, 3 the on-board computer only): drivers logged in now are
     * told, later logins get it with the settings.
     */
    public synchronized void setDistDetermination(int source) {
        distDetermination = source;
        for (Session s : sessions.values())
            if (s.loggedIn)
                s.send(distDetermination());
    }

    public synchronized Driver getDriver(int login) {
        return drivers.get(login);
    }

    public synchronized Order getOrder(int id) {
        return orders.get(id);
    }

    /** Messages drivers sent to the dispatcher ("0"), as "crew code:text". */
    public synchronized List<String> getDispatcherInbox() {
        return new ArrayList<>(dispatcherInbox);
    }

    // ===================== shared state changes =====================

    synchronized void addToInbox(String text) {
        dispatcherInbox.add(text);
    }

    /** Delivers "from:text" now if the driver is logged in, else at the next login. */
    void deliverMessage(Driver d, String fullText) {
        Session s = sessions.get(d.login);
        if (s != null && s.loggedIn)
            s.send(Packet.legacy(15).strShort(fullText));
        else
            d.pendingMessages.add(fullText);
    }

    /** After any change of free orders or registrations: every driver gets the new parking states. */
    void ordersChanged() {
        for (Session s : sessions.values()) {
            if (!s.loggedIn)
                continue;
            s.send(parksStates());
            if (s.driver.subscribedPark != 0)
                s.send(orderList(s.driver.subscribedPark, s.driver));
        }
    }

    List<Order> freeOrders(int listId) {
        List<Order> r = new ArrayList<>();
        for (Order o : orders.values())
            if (o.isFree() && o.listId() == listId)
                r.add(o);
        return r;
    }

    /** The orders of list listId as the driver sees them: parkings, -1, -2, -3 (his prior), -4 (his queue). */
    List<Order> listOrders(int listId, Driver d) {
        List<Order> r = new ArrayList<>();
        if (listId == -3 || listId == -4) {
            for (Integer id : listId == -3 ? d.prior : d.queue) {
                Order o = orders.get(id);
                if (o != null)
                    r.add(o);
            }
            return r;
        }
        if (listId == -5) {
            for (Integer id : d.requested) {
                Order o = orders.get(id);
                if (o != null && o.isFree())
                    r.add(o);
            }
            return r;
        }
        return freeOrders(listId);
    }

    /** Crews standing on a parking: registered drivers on shift, then the data file's crews. */
    List<Crew> crewsOn(int parkId) {
        List<Crew> r = new ArrayList<>();
        List<Driver> registered = new ArrayList<>();
        for (Driver d : drivers.values())
            if (d.parkId == parkId && d.onShift && sessions.containsKey(d.login))
                registered.add(d);
        Collections.sort(registered, (a, b) -> Long.compare(a.parkSince, b.parkSince));
        for (Driver d : registered) {
            Crew c = new Crew();
            c.code = d.crewCode;
            c.online = true;
            c.state = d.crewState;
            c.priority = d.commonPriority;
            r.add(c);
        }
        for (JsonElement e : arr(data, "crews")) {
            JsonObject j = e.getAsJsonObject();
            if (getInt(j, "park", 0) != parkId)
                continue;
            Crew c = new Crew();
            c.code = getString(j, "code");
            c.online = getBool(j, "online", true);
            c.state = getInt(j, "state", 0);
            c.priority = getInt(j, "priority", 0);
            r.add(c);
        }
        return r;
    }

    /** 1-based place of the driver in the queue of his parking. */
    int parkPosition(Driver d) {
        List<Crew> crews = crewsOn(d.parkId);
        for (int i = 0; i < crews.size(); i++)
            if (crews.get(i).code.equals(d.crewCode))
                return i + 1;
        return -1;
    }

    Tariff tariff(int id) {
        for (Tariff t : tariffs)
            if (t.id == id)
                return t;
        return null;
    }

    /** The data file's market with this id (empty if none). */
    JsonObject market(int id) {
        for (JsonElement e : arr(obj(data, "market"), "list"))
            if (getInt(e.getAsJsonObject(), "id", 0) == id)
                return e.getAsJsonObject();
        return new JsonObject();
    }

    ShiftDef shift(int id) {
        for (ShiftDef s : shifts)
            if (s.id == id)
                return s;
        return null;
    }

    // ===================== packets built from the state =====================

    /** Legacy 6: the parkings' ids and names. */
    Packet parksList() {
        Packet ids = new Packet();
        StringBuilder names = new StringBuilder();
        for (Map.Entry<Integer, String> p : parkings.entrySet()) {
            ids.i(p.getKey());
            if (names.length() > 0)
                names.append('\4');
            names.append(p.getValue());
        }
        byte[] text = Packet.enc(names.toString());
        return Packet.legacy(6).s(parkings.size()).s(text.length).append(ids).raw(text);
    }

    /** Uni 98: cars and free orders of every parking, of -1 (no parking) and -2 (free prior). */
    Packet parksStates() {
        List<Integer> ids = new ArrayList<>(parkings.keySet());
        ids.add(-1);
        ids.add(-2);
        Packet p = new Packet().i(ids.size());
        for (int id : ids) {
            List<Order> list = freeOrders(id);
            p.i(id).i(id > 0 ? crewsOn(id).size() : 0).i(list.size());
            for (Order o : list)
                p.i(o.id).bool(true);
        }
        return Packet.uni(98, p);
    }

    /**
     * Uni 81: the tariff shifts. Each one's script (layout in script/ScriptManager) has the one
     * procedure SelectTariff: once "Now" (local seconds) reaches the shift's start (day and from,
     * as the shifts'), it writes "TariffId" := the shift's tariffId; before, the driver's own
     * tariff stays.
     */
    Packet tariffShifts() {
        JsonObject ts = obj(data, "tariffShifts");
        Packet p = new Packet().i(arr(ts, "list").size()).i(getInt(ts, "version", 1));
        for (JsonElement e : arr(ts, "list")) {
            JsonObject j = e.getAsJsonObject();
            Packet code = new Packet().b(0x13).i(1).b(0x13).i(0).b(0x33)      // 0000 PUSH "Now", PUSH "", RDI
                    .b(0x13).i(new ShiftDef(j).start).b(0x1D)                 // 0011 PUSH start, GE
                    .b(0x13).i(39).b(0x0E)                                    // 0017 PUSH 39, GOTOZ
                    .b(0x13).i(2).b(0x13).i(0).b(0x13).i(getInt(j, "tariffId", 0)).b(0x36) // 0023 WRI TariffId
                    .b(0x00);                                                 // 0039 STOP
            Packet exec = new Packet().i(code.size()).append(code).i(3).str("").str("Now").str("TariffId")
                    .i(1).str("SelectTariff").i(0).i(0);
            p.i(getInt(j, "id", 0)).str(getString(j, "name")).i(exec.size()).append(exec);
        }
        return Packet.uni(81, p);
    }

    /**
     * The orders of a list: uni 144 names the list, legacy 10 carries the orders' texts, the extra
     * information lists 1 (tariff) and 27 (market channel) follow, and list 4 (prior flag) hands
     * the list to the app.
     */
    Packet orderList(int listId, Driver d) {
        List<Order> list = listOrders(listId, d);
        Packet out = Packet.uni(144, new Packet().i(listId));
        Packet ids = new Packet();
        StringBuilder text = new StringBuilder();
        for (Order o : list) {
            ids.i(o.id);
            if (text.length() > 0)
                text.append('\4');
            text.append(o.text(this));
        }
        byte[] t = Packet.enc(text.toString());
        out.append(Packet.legacy(10).s(list.size()).i(t.length).append(ids).raw(t));
        if (!list.isEmpty())
            out.append(extraInfo(list));
        return out;
    }

    /**
     * Order extra information lists 1, 27, 13 and 4 (uni 4, 203, 102, 32); 4 comes last. List 13
     * carries the client, attributes, stops (none here) and the coordinates of the route's points.
     * Orders from a market also get lists 11 (uni 88: the market) and 12 (uni 90: its fixed sum or
     * its market tariff and the tariff's parameter values).
     */
    Packet extraInfo(List<Order> list) {
        Packet l1 = new Packet().s(list.size());
        Packet l27 = new Packet().s(list.size());
        Packet l13 = new Packet().s(list.size());
        Packet l4 = new Packet().s(list.size());
        List<Order> market = new ArrayList<>();
        for (Order o : list) {
            if (o.marketId != 0)
                market.add(o);
            l1.i(o.id).bool(o.personal).i(o.tariffId).b(0);
            l27.i(o.id).i(o.marketChannel).f(o.bonusSum);
            l13.i(o.id).i(0).str("").str("").str("").i(0).str("").str("").i(o.attributes.size());
            for (int a : o.attributes)
                l13.i(a);
            l13.i(0).i(o.points.size());
            for (float[] point : o.points)
                l13.f(point[0]).f(point[1]);
            l4.i(o.id).bool(o.prior).f(0).f(0);
        }
        Packet out = Packet.uni(4, l1).append(Packet.uni(203, l27)).append(Packet.uni(102, l13));
        if (!market.isEmpty()) {
            Packet l11 = new Packet().s(market.size());
            Packet l12 = new Packet().s(market.size());
            for (Order o : market) {
                JsonObject m = market(o.marketId);
                l11.i(o.id).bool(false).i(o.marketId).str(getString(m, "name")).i(getInt(m, "type", 0)).i(0).str("");
                l12.i(o.id).str(String.valueOf(o.id)).f(o.marketFixedSum).i(o.marketTariffId).str(o.marketTariffParams);
            }
            out.append(Packet.uni(88, l11)).append(Packet.uni(90, l12));
        }
        return out.append(Packet.uni(32, l4));
    }

    /** Legacy 20: an order for the driver in the given state (0 new, 1 pre-order, 2 accepted, 3 at place, 4 inside). */
    Packet incomingOrder(Order o, int state) {
        byte[] t = Packet.enc(o.text(this));
        List<Order> one = Collections.singletonList(o);
        Packet p = Packet.legacy(20).i(o.id).i(t.length).b(state).b(0).raw(t).append(extraInfo(one));
        if (state == 0)
            p.append(Packet.uni(236, new Packet().i(o.id).i(getInt(data, "offerSeconds", 30))));
        return p;
    }

    /** Uni 220: the taximeter's distance source. */
    Packet distDetermination() {
        return Packet.uni(220, new Packet().b(distDetermination));
    }

    /** Uni 107: a colleague's alarm. */
    Packet alarmPacket(Driver from) {
        return Packet.uni(107, new Packet().str(from.name).str(from.phone).str(from.crewCode).f(from.lat).f(from.lon));
    }

    /** Uni 181: the driver's photo inspection tasks. */
    Packet photoTasks(Driver d) {
        JsonObject photo = obj(data, "photo");
        Packet p = new Packet().bool(getBool(photo, "usePlan", true)).i(getInt(photo, "nextPlanHours", 24))
                .f(getDouble(photo, "maxPhotoSize", 1)).i(localSeconds(System.currentTimeMillis()))
                .bool(d.needPlan).bool(d.needExpress).b(0);
        List<Integer> plan = ints(arr(photo, "planTasks"));
        p.i(plan.size());
        for (int id : plan)
            p.i(id);
        p.i(d.photoPlanDone.size());
        for (int id : d.photoPlanDone)
            p.i(id);
        p.b(0);
        List<Integer> express = ints(arr(photo, "expressTasks"));
        p.i(express.size());
        for (int id : express)
            p.i(id);
        p.i(d.photoExpressDone.size());
        for (int id : d.photoExpressDone)
            p.i(id);
        return Packet.uni(181, p);
    }

    // ===================== model =====================

    public static class Driver {
        final JsonObject json;
        public final int login;
        final int passwordHash;
        public final int carId;
        final int authError;
        public final String name;
        public final String crewCode;
        final String phone;
        public float balance;
        public boolean onShift;
        public int crewState;
        final int tariffId;
        int staticPriority, dynPriority, commonPriority, ratingPriority;
        final float rating;

        /** Registered parking (0: none) and since when. */
        public int parkId;
        long parkSince;
        /** The order the driver works on (offered, taken or in progress), or null. */
        public Order current;
        public final List<Integer> queue = new ArrayList<>();
        public final List<Integer> prior = new ArrayList<>();
        final List<Integer> requested = new ArrayList<>();
        /** Bought shifts: shift id -> status (0 bought, can be returned). */
        public final Map<Integer, Integer> boughtShifts = new LinkedHashMap<>();
        public int currentShift;
        public final List<Order> history = new ArrayList<>();
        final List<String> pendingMessages = new ArrayList<>();
        float lat, lon;
        int subscribedPark;
        String deviceId = "";
        /** The filters and distribution parameters the driver chose, as the app sent them. */
        public String orderFilters = "", distribParams = "";
        public boolean useDistrib, useParkingWithDistrib;
        boolean needPlan, needExpress;
        final Set<Integer> photoPlanDone = new LinkedHashSet<>();
        final Set<Integer> photoExpressDone = new LinkedHashSet<>();
        /** Photo parts received, by photo hash. */
        final Map<String, ByteArrayOutputStream> photoParts = new HashMap<>();
        public final List<String> photos = new ArrayList<>();
        public final List<String> payments = new ArrayList<>();
        public int alarms;
        /** The driver release the app sent last: parking and time (0 while none). */
        public int releasePark, releaseTime;

        Driver(JsonObject j) {
            json = j;
            login = getInt(j, "login", 0);
            passwordHash = getInt(j, "passwordHash", 0);
            carId = getInt(j, "carId", 0);
            authError = getInt(j, "authError", 0);
            name = getString(j, "name");
            crewCode = j.has("crewCode") ? getString(j, "crewCode") : String.valueOf(login);
            phone = getString(j, "phone");
            balance = (float) getDouble(j, "balance", 0);
            onShift = getBool(j, "onShift", false);
            crewState = getInt(j, "crewState", 0);
            tariffId = getInt(j, "tariffId", 0);
            List<Integer> p = ints(arr(j, "priority"));
            staticPriority = p.size() > 0 ? p.get(0) : 0;
            dynPriority = p.size() > 1 ? p.get(1) : 0;
            commonPriority = p.size() > 2 ? p.get(2) : staticPriority + dynPriority;
            ratingPriority = p.size() > 3 ? p.get(3) : 0;
            rating = (float) getDouble(j, "rating", 0);
            currentShift = getInt(j, "currentShift", 0);
            for (JsonElement e : arr(j, "shifts")) {
                JsonObject s = e.getAsJsonObject();
                boughtShifts.put(getInt(s, "id", 0), getInt(s, "status", 0));
            }
            lat = (float) getDouble(j, "lat", 0);
            lon = (float) getDouble(j, "lon", 0);
        }
    }

    public static class Order {
        static final int FREE = 0, OFFERED = 1, TAKEN = 2, ACCEPTED = 3, AT_PLACE = 4, INSIDE = 5, DONE = 6,
                CANCELLED = 7, PRIOR_TAKEN = 8, QUEUED = 9;

        public int id;
        final int park;
        public final boolean prior;
        public final String source, dest, customer, phone, comment;
        final int tariffId;
        final float amount;
        final char type;
        long pickupMillis;
        final int marketChannel;
        final float bonusSum;
        /** The market the order came from (0: none), its fixed sum, its market tariff and the tariff's parameter values (XML). */
        final int marketId;
        final float marketFixedSum;
        final int marketTariffId;
        final String marketTariffParams;
        final boolean personal;
        /** The ids of the order's attributes (the data file's "attributes" list). */
        final List<Integer> attributes;
        /** Latitude and longitude of the pickup and the destination. */
        final List<float[]> points = new ArrayList<>();

        public int status = FREE;
        public Integer driver;
        // recorded when the driver finishes it
        public boolean success;
        public float total, cash, cashless, bonus, bankCard, costForDriver, distance;
        public int tripTime;
        public String bill = "", log = "";
        long finishMillis;
        public boolean border;

        Order(JsonObject j, long now) {
            id = getInt(j, "id", 0);
            park = getInt(j, "park", -1);
            prior = getBool(j, "prior", false);
            source = getString(j, "source");
            dest = getString(j, "dest");
            customer = getString(j, "customer");
            phone = getString(j, "phone");
            comment = getString(j, "comment");
            tariffId = getInt(j, "tariffId", 0);
            amount = (float) getDouble(j, "amount", 0);
            String t = getString(j, "type");
            type = t.isEmpty() ? 'G' : t.charAt(0);
            pickupMillis = now + getInt(j, "inMinutes", 0) * 60000L;
            marketChannel = getInt(j, "marketChannel", 0);
            bonusSum = (float) getDouble(j, "bonusSum", 0);
            marketId = getInt(j, "marketId", 0);
            marketFixedSum = (float) getDouble(j, "marketFixedSum", 0);
            marketTariffId = getInt(j, "marketTariffId", 0);
            StringBuilder params = new StringBuilder("<Params>");
            for (Map.Entry<String, JsonElement> e : obj(j, "marketTariffParams").entrySet())
                params.append("<Param><Code>").append(e.getKey()).append("</Code><Value>").append(e.getValue().getAsString())
                        .append("</Value></Param>");
            marketTariffParams = params.append("</Params>").toString();
            personal = getBool(j, "personal", false);
            attributes = ints(arr(j, "attributes"));
            for (JsonElement e : arr(j, "points"))
                points.add(new float[]{e.getAsJsonArray().get(0).getAsFloat(), e.getAsJsonArray().get(1).getAsFloat()});
        }

        boolean isFree() {
            return status == FREE;
        }

        /** The free list the order is on: -2 free prior orders, else its parking or -1. */
        int listId() {
            return prior ? -2 : park;
        }

        /** The order text: fields introduced by control characters, as Network.parseOrder reads it. */
        String text(DispatchServer server) {
            Tariff tariff = server.tariff(tariffId);
            StringBuilder sb = new StringBuilder();
            sb.append('\1').append(source);
            if (!customer.isEmpty())
                sb.append('\2').append(customer);
            sb.append('\3').append(dest);
            sb.append('\5').append(new SimpleDateFormat("dd.MM.yy HH:mm", Locale.ENGLISH).format(new Date(pickupMillis)));
            if (tariff != null)
                sb.append('\7').append(tariff.name);
            if (!comment.isEmpty())
                sb.append('\10').append(comment);
            if (amount > 0)
                sb.append('\t').append(String.format(Locale.ENGLISH, "%.2f", amount));
            sb.append('\n').append(type);
            if (!phone.isEmpty())
                sb.append('\13').append(phone);
            return sb.toString();
        }
    }

    static class Tariff {
        int id, version;
        String name;
        byte[] exec;
    }

    static class Crew {
        String code;
        boolean online;
        int state, priority;
    }

    static class ShiftDef {
        final int id, type, hours, smenType;
        final String name;
        final float cost;
        final int start, finish;

        ShiftDef(JsonObject j) {
            id = getInt(j, "id", 0);
            name = getString(j, "name");
            cost = (float) getDouble(j, "cost", 0);
            type = getInt(j, "type", 0);
            hours = getInt(j, "hours", 12);
            smenType = getBool(j, "unlimited", false) ? 1 : 0;
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, getInt(j, "day", 0));
            long from = at(c, getString(j, "from"));
            long to = at(c, getString(j, "to"));
            if (to <= from)
                to += 24 * 3600000L;
            start = localSeconds(from);
            finish = localSeconds(to);
        }

        private static long at(Calendar day, String hhmm) {
            Calendar c = (Calendar) day.clone();
            String[] parts = hhmm.isEmpty() ? new String[]{"0", "0"} : hhmm.split(":");
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTimeInMillis();
        }
    }

    // ===================== helpers =====================

    /** Local wall-clock seconds, the "unix time" of the protocol (as Utils.date2UnixTime). */
    static int localSeconds(long millis) {
        return (int) (millis / 1000 - new Date(millis).getTimezoneOffset() * 60L);
    }

    static byte[] readHex(File file) throws IOException {
        StringBuilder hex = new StringBuilder();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
            if (!line.startsWith("#"))
                hex.append(line.replaceAll("\\s", ""));
        byte[] r = new byte[hex.length() / 2];
        for (int i = 0; i < r.length; i++)
            r[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return r;
    }

    static JsonObject obj(JsonObject j, String key) {
        return j != null && j.has(key) && j.get(key).isJsonObject() ? j.getAsJsonObject(key) : new JsonObject();
    }

    static JsonArray arr(JsonObject j, String key) {
        return j != null && j.has(key) && j.get(key).isJsonArray() ? j.getAsJsonArray(key) : new JsonArray();
    }

    static String getString(JsonObject j, String key) {
        return j != null && j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString() : "";
    }

    static int getInt(JsonObject j, String key, int def) {
        return j != null && j.has(key) ? j.get(key).getAsInt() : def;
    }

    static double getDouble(JsonObject j, String key, double def) {
        return j != null && j.has(key) ? j.get(key).getAsDouble() : def;
    }

    static boolean getBool(JsonObject j, String key, boolean def) {
        return j != null && j.has(key) ? j.get(key).getAsBoolean() : def;
    }

    static List<Integer> ints(JsonArray a) {
        List<Integer> r = new ArrayList<>();
        for (JsonElement e : a)
            r.add(e.getAsInt());
        return r;
    }
}
