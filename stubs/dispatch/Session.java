/*
 * Part of the stand-in for the taxi company's dispatch server (see DispatchServer): one app
 * connection. It reads the messages Network's send methods write (legacy: a code byte and a fixed
 * payload; uni: 0x2B, short type, int size, payload) and answers them as Network's read side
 * expects: the login and its errors, the settings and lists after login, parkings, orders and
 * crews, taking and working an order, shifts, messages, news, history, balance and priority,
 * photos, zones, filters and distribution parameters, the alarm, the sounds and sound play rules.
 * Every uni 59 message id is echoed, which tells the app the message before it arrived.
 */
package dispatch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.function.BiConsumer;

import static dispatch.DispatchServer.arr;
import static dispatch.DispatchServer.getBool;
import static dispatch.DispatchServer.getDouble;
import static dispatch.DispatchServer.getInt;
import static dispatch.DispatchServer.getString;
import static dispatch.DispatchServer.ints;
import static dispatch.DispatchServer.localSeconds;
import static dispatch.DispatchServer.obj;

class Session implements Runnable {

    private final DispatchServer server;
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;

    DispatchServer.Driver driver;
    /** Set once the app has read the properties (it answers 0x1B); from then on it gets pushes. */
    boolean loggedIn;
    private volatile boolean closed;

    // Blocks of one finishing message (sendTerminateOrder, sendCalcCompleted, border orders):
    // the values come in separate uni messages before the legacy code that closes the order.
    private float[] sums;
    private float costForDriver;
    private int tariffId;
    private boolean borderSuccess;
    private int startTime, finishTime;
    private DispatchServer.Order border;
    private DispatchServer.Order lastFinished;
    private int refusalReason;
    /** The car id the app sent before its login (uni 72), 0 if none. */
    private int carId;
    private String refusalComment = "";

    Session(DispatchServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = socket.getOutputStream();
    }

    @Override
    public void run() {
        try {
            while (!closed) {
                int code = in.read();
                if (code < 0)
                    break;
                synchronized (server) {
                    if (code == 0x2B)
                        readUni();
                    else
                        readLegacy(code);
                }
            }
        } catch (EOFException ignored) {
        } catch (IOException e) {
            if (!closed)
                server.log("connection error: " + e);
        } finally {
            close();
            synchronized (server) {
                if (driver != null && server.sessions.get(driver.login) == this) {
                    server.sessions.remove(driver.login);
                    server.log("driver " + driver.login + " disconnected");
                    server.ordersChanged();
                }
            }
        }
    }

    synchronized void send(Packet p) {
        if (closed)
            return;
        try {
            out.write(p.bytes());
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private byte[] read(int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    private Reader fields(int n) throws IOException {
        return new Reader(read(n));
    }

    // ===================== legacy messages =====================

    private void readLegacy(int code) throws IOException {
        Reader r;
        switch (code) {
            case 0x00: // version: 03 00 int
                fields(6);
                break;
            case 0x05: { // protocol version
                int proto = fields(2).s();
                if (proto != 768) {
                    server.log("protocol " + proto + " not supported");
                    send(Packet.legacy(5));
                    close();
                }
                break;
            }
            case 0x04:
                r = fields(8);
                auth(r.i(), r.i());
                break;
            case 0x01: // ping
                send(Packet.legacy(1));
                break;
            case 0x1B: // properties read
                if (driver != null && !loggedIn)
                    afterLogin();
                break;
            case 0x0D: case 0x12: case 0x13: case 0x14: case 0x16: // acknowledgements
                break;
            case 0x08:
                parkInfo(fields(4).i());
                break;
            case 0x09:
                register(fields(4).i());
                break;
            case 0x0A:
                if (driver != null)
                    send(server.orderList(fields(4).i(), driver));
                else
                    fields(4);
                break;
            case 0x0B:
                r = fields(5);
                takeOrder(r.i(), (byte) r.b(), false);
                break;
            case 0x15:
                r = fields(5);
                int action = r.b();
                takeOrder(r.i(), (byte) action, true);
                break;
            case 0x0C:
                cancel(fields(4).i());
                break;
            case 0x0E:
                r = fields(9);
                terminate(r.f(), r.b() == 1, r.i());
                break;
            case 0x0F: {
                int len = fields(2).s() & 0xFFFF;
                message(new Reader(read(len)).str(len));
                break;
            }
            case 0x10:
                online(0);
                break;
            case 0x11:
                offline();
                break;
            case 0x18:
                preOrder(fields(4).i());
                break;
            case 0x19:
                if (driver != null)
                    send(Packet.legacy(25).f(driver.balance));
                break;
            case 0x1A:
                alarm();
                break;
            case 0x1C:
                atPlace();
                break;
            case 0x1D:
                inside();
                break;
            case 0x20:
                if (driver != null && driver.current != null)
                    send(Packet.legacy(32));
                break;
            case 0x1F:
                r = fields(8);
                if (driver != null) {
                    driver.lat = r.f();
                    driver.lon = r.f();
                }
                break;
            case 0x24:
                cityRanges();
                break;
            case 0x29:
                r = fields(9);
                border(r.b(), r.i(), r.f());
                break;
            default:
                server.log("unknown message code " + code + ", closing");
                close();
        }
    }

    // ===================== extended messages =====================

    private void readUni() throws IOException {
        Reader h = fields(6);
        int type = h.s() & 0xFFFF;
        int size = h.i();
        Reader r = new Reader(read(size));
        switch (type) {
            case 59: // message id: echoed, the app then drops its copy
                send(Packet.uni(59, new Packet().i(r.i())));
                break;
            case 72:
                carId = r.i();
                break;
            case 1: case 9: case 12: case 21: case 44: case 57: case 124: case 127: case 170:
                break;
            case 206:
                if (driver != null)
                    driver.deviceId = r.str();
                break;
            case 109:
                sums = new float[]{0, 0, 0, 0, 0};
                r.i();
                for (int i = 0; i < 5; i++)
                    sums[i] = r.f();
                break;
            case 238:
                r.i();
                costForDriver = r.f();
                break;
            case 136:
                tariffId = r.i();
                break;
            case 17:
                borderSuccess = r.b() == 1;
                break;
            case 103:
                startTime = r.i();
                finishTime = r.i();
                break;
            case 105: // cashless payments of an order (before extended protocol 91)
                break;
            case 6: { // trip of a finished order
                DispatchServer.Order o = finished(r.i());
                if (o != null) {
                    o.distance = r.f();
                    for (int i = 0; i < 5; i++)
                        r.f();
                    o.tripTime = r.i();
                }
                break;
            }
            case 65: { // bill text of a finished order
                DispatchServer.Order o = finished(r.i());
                String bill = r.str();
                if (o != null)
                    o.bill = bill;
                break;
            }
            case 216: {
                DispatchServer.Order o = finished(r.i());
                String log = r.str();
                if (o != null)
                    o.log = log;
                break;
            }
            case 154:
                calcCompleted(r);
                break;
            case 13:
                shiftPlan(r.i());
                break;
            case 14:
                buyShift(r.i());
                break;
            case 15:
                r.b();
                shiftHistory();
                break;
            case 16:
                sellShift(r.i());
                break;
            case 191:
                online(r.i());
                break;
            case 192:
                send(shiftsForSelect());
                break;
            case 165:
                currentShift();
                break;
            case 230:
                fixedShifts(r.i(), r.i());
                break;
            case 30:
                send(crewStates());
                break;
            case 31:
                if (driver != null) {
                    driver.crewState = r.i();
                    send(Packet.uni(31, new Packet().i(driver.crewState)));
                    server.log("driver " + driver.login + " crew state " + driver.crewState);
                }
                break;
            case 41:
                ordersHistory(r.i());
                break;
            case 43:
                cancelPrior(r.i());
                break;
            case 235:
                refusalReason = r.i();
                refusalComment = r.more() ? r.str() : "";
                break;
            case 45:
                send(messageTemplates());
                break;
            case 52:
                send(newsList());
                break;
            case 53:
                newsItem(r.i());
                break;
            case 66:
                send(serverTime());
                break;
            case 68:
                send(tariffsFull());
                break;
            case 200:
                send(tariffVersions());
                break;
            case 201:
                tariffInfo(r.i());
                break;
            case 81:
                send(server.tariffShifts());
                break;
            case 86: case 158:
                queueOrder(r.i());
                break;
            case 175: {
                if (driver == null)
                    break;
                driver.requested.clear();
                int n = r.i();
                for (int i = 0; i < n; i++)
                    driver.requested.add(r.i());
                send(server.orderList(-5, driver));
                break;
            }
            case 194:
                if (driver != null) {
                    driver.subscribedPark = r.i();
                    send(server.orderList(driver.subscribedPark, driver));
                }
                break;
            case 195:
                if (driver != null && driver.subscribedPark == r.i())
                    driver.subscribedPark = 0;
                break;
            case 95: // driver release: parking and time
                if (driver != null) {
                    int park = r.i();
                    int time = r.i();
                    driver.releasePark = park;
                    driver.releaseTime = time;
                    send(Packet.uni(95, new Packet().i(park).i(time)));
                    server.log("driver " + driver.login + " free at parking " + park);
                }
                break;
            case 141: { // driver release: address
                String address = r.str();
                float lat = r.f(), lon = r.f();
                send(Packet.uni(141, new Packet().str(address).f(lat).f(lon)));
                break;
            }
            case 116: // connect client and driver by phone
                if (driver != null)
                    server.addToInbox(driver.crewCode + ": call the client of order " + r.i());
                break;
            case 119: // the sounds the app has not got
                send(sounds(r));
                break;
            case 120:
                send(soundPlayRules(true));
                break;
            case 125:
                if (driver != null) {
                    driver.orderFilters = readParams(r);
                    server.log("driver " + driver.login + " order filters " + driver.orderFilters);
                }
                break;
            case 143:
                if (driver != null) {
                    driver.distribParams = readParams(r);
                    server.log("driver " + driver.login + " distribution " + driver.distribParams);
                }
                break;
            case 153:
                if (driver != null) {
                    driver.useDistrib = r.b() == 1;
                    driver.useParkingWithDistrib = r.b() == 1;
                }
                break;
            case 163:
                send(collections());
                break;
            case 133:
                payment(r);
                break;
            case 106:
                send(markets());
                break;
            case 89:
                send(marketTariffs(true));
                send(marketTariffsCities());
                break;
            case 91:
                send(zones(true));
                break;
            case 92:
                send(zonePaths(true));
                break;
            case 101:
                send(attributes());
                break;
            case 159:
                send(marketZones(true));
                break;
            case 160:
                send(marketZonesPathsGroups(true));
                break;
            case 180:
                send(cameraAngles());
                break;
            case 182:
                photoPart(r);
                break;
            case 217:
                send(priorityRules());
                break;
            case 218:
                buyPriority(r.i());
                break;
            case 223:
                calcRoute(r);
                break;
            case 234:
                send(refusalReasons());
                break;
            default:
                server.log("uni message " + type + " (" + size + " bytes) not handled");
        }
    }

    // ===================== login =====================

    private void auth(int login, int passHash) {
        DispatchServer.Driver d = server.drivers.get(login);
        send(Packet.uni(1, new Packet().s(server.extProto)));
        int error = 0;
        if (d == null || d.passwordHash != passHash)
            error = 1;
        else if (d.authError != 0)
            error = d.authError;
        else if (carId != 0 && d.carId != 0 && carId != d.carId)
            error = 9;
        if (error != 0) {
            server.log("login " + login + " refused, code " + error);
            send(Packet.uni(26, new Packet().b(error)));
            closeSoon();
            return;
        }
        Session old = server.sessions.get(login);
        if (old != null && old != this) {
            old.send(Packet.legacy(30));
            old.close();
        }
        driver = d;
        server.sessions.put(login, this);
        server.log("driver " + login + " logged in");

        JsonObject s = server.settings;
        Packet name = new Packet().raw(Packet.enc(d.name)).raw(Packet.enc(d.crewCode));
        send(Packet.uni(5, new Packet().s(Packet.enc(d.name).length).s(Packet.enc(d.crewCode).length).append(name)));
        JsonObject car = obj(d.json, "car");
        send(Packet.uni(100, new Packet().str(getString(car, "mark")).str(getString(car, "model"))
                .str(getString(car, "color")).str(getString(car, "number")).i(getInt(d.json, "groupId", 0))
                .str(getString(d.json, "groupName"))));
        // legacy 27, the properties
        send(Packet.legacy(27).i(getInt(s, "driverStates", 3)).b(0).i(1)
                .i(getInt(obj(server.data, "cities"), "version", 1)).b(getInt(s, "amountModify", 0))
                .b(getInt(s, "destAdrAccess", 0)).b(getInt(s, "amountAccess", 0)).i(d.tariffId)
                .strByte(getString(server.data, "dispatcherPhone")));
    }

    /** The refusal is read by the app before the socket closes; then it connects again later. */
    private void closeSoon() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
                close();
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Everything the app keeps from the server, sent once it has read the properties. */
    private void afterLogin() throws IOException {
        loggedIn = true;
        DispatchServer.Driver d = driver;
        JsonObject s = server.settings;
        send(serverTime());
        send(Packet.uni(23, new Packet().bool(getBool(s, "useShifts", true))));
        send(Packet.uni(229, new Packet().bool(getBool(s, "useFixedShifts", false))));
        send(Packet.uni(48, new Packet().bool(getBool(s, "allowOrdersHistory", true))));
        send(Packet.uni(42, new Packet().bool(getBool(s, "allowCancelPriorOrder", true))));
        send(Packet.uni(145, new Packet().bool(getBool(s, "allowCancelOrderInQueue", true))));
        send(Packet.uni(85, new Packet().i(getInt(s, "queueOrdersCount", 1))));
        send(Packet.uni(11, new Packet().b(getInt(s, "phoneAccess", 0))));
        send(Packet.uni(29, new Packet().b(getInt(s, "clientNameAccess", 0))));
        send(Packet.uni(71, new Packet().b(getInt(s, "tariffAccess", 0))));
        send(Packet.uni(111, new Packet().bool(getBool(s, "useFastGetOrderButton", true)).b(getInt(s, "fastGetOrderButtonMinute", 5))));
        send(Packet.uni(227, new Packet().bool(getBool(s, "registerPark", true)).bool(getBool(s, "canSeePriorOrders", true))));
        send(Packet.uni(226, new Packet().bool(getBool(s, "driverMessages", true)).bool(getBool(s, "allDriversMessages", true))));
        send(Packet.uni(150, new Packet().bool(getBool(s, "alarmButton", true)).bool(getBool(s, "alarmWaitTimer", true)).bool(getBool(s, "alarmLongPress", false))));
        send(Packet.uni(146, new Packet().bool(getBool(s, "useBorder", true))));
        send(Packet.uni(110, new Packet().bool(getBool(s, "dontShowParks", false))));
        send(Packet.uni(58, new Packet().str(getString(server.data, "minuteTemplates"))));
        send(messageTemplates());
        send(crewStates());
        send(Packet.uni(31, new Packet().i(d.crewState)));
        send(tariffVersions());
        send(Packet.uni(2, new Packet().i(getInt(obj(server.data, "tariffShifts"), "version", 1)).i(getInt(d.json, "tariffShiftId", 0))));
        send(sounds(null));
        send(soundPlayRules(false));
        JsonObject rules = obj(server.data, "soundPlayRules");
        send(Packet.uni(118, new Packet().i(getInt(rules, "taximeterStart", 0)).i(getInt(rules, "taximeterFinish", 0))));
        send(refusalReasons());
        send(priorityRules());
        send(priorities());
        send(Packet.uni(219, new Packet().f(d.rating)));
        send(termAccounts(d));
        send(balance());
        JsonObject market = obj(server.data, "market");
        send(Packet.uni(174, new Packet().str(getString(market, "crewId"))));
        send(markets());
        // the order attributes' version: the app asks for the list (101) when its own differs
        send(Packet.uni(101, new Packet().i(getInt(obj(server.data, "attributes"), "version", 1)).b(0)));
        send(marketTariffs(false));
        send(marketZones(false));
        send(marketZonesPathsGroups(false));
        send(zones(false));
        send(zonePaths(false));
        send(Packet.uni(177, new Packet().bool(getBool(s, "replenishBalanceOnline", false))));
        send(Packet.uni(225, new Packet().bool(getBool(s, "orderBankCardOnlinePayment", false))));
        send(Packet.uni(212, new Packet().str(getString(s, "zelloHost"))));
        send(server.distDetermination());
        send(Packet.uni(80, new Packet().bool(getBool(s, "useTaximeter", true)).bool(getBool(s, "handSumLessRestrict", false))));
        send(Packet.uni(82, new Packet().bool(getBool(s, "stoppingButton", false))));
        List<Integer> minutes = ints(arr(s, "driverReleaseMinutesTemplates"));
        Packet release = new Packet().bool(getBool(s, "useDriverReleasePark", false)).i(minutes.size());
        for (int m : minutes)
            release.i(m);
        send(Packet.uni(142, release));
        send(allowedFilters());
        send(allowedDistribs());
        send(collections());
        send(cameraAngles());
        send(server.photoTasks(d));
        send(server.parksList());
        send(server.parksStates());
        send(newsList());
        send(Packet.legacy(d.onShift ? 16 : 17));
        if (d.current != null && d.current.status != DispatchServer.Order.OFFERED)
            send(server.incomingOrder(d.current, stateOf(d.current)));
        else {
            if (d.current != null) { // an offer the driver had not answered goes back
                d.current.status = DispatchServer.Order.FREE;
                d.current.driver = null;
                d.current = null;
            }
            send(Packet.legacy(44));
        }
        for (String m : d.pendingMessages)
            send(Packet.legacy(15).strShort(m));
        d.pendingMessages.clear();
        server.ordersChanged();
    }

    private static int stateOf(DispatchServer.Order o) {
        switch (o.status) {
            case DispatchServer.Order.AT_PLACE:
                return 3;
            case DispatchServer.Order.INSIDE:
                return 4;
            default:
                return 2;
        }
    }

    // ===================== parkings =====================

    private void parkInfo(int parkId) {
        List<DispatchServer.Crew> crews = server.crewsOn(parkId);
        Packet extra = new Packet().i(crews.size());
        StringBuilder names = new StringBuilder();
        for (DispatchServer.Crew c : crews) {
            extra.i(c.state).i(c.priority);
            if (names.length() > 0)
                names.append('\4');
            names.append(c.code);
            if (c.online)
                names.append('\1');
        }
        send(Packet.uni(129, extra));
        send(Packet.legacy(8).strShort(names.toString()));
    }

    private void register(int parkId) {
        if (driver == null)
            return;
        if (parkId > 0 && driver.onShift && server.parkings.containsKey(parkId)) {
            driver.parkId = parkId;
            driver.parkSince = System.nanoTime();
            send(Packet.legacy(9).i(parkId));
            send(Packet.legacy(22).s(server.parkPosition(driver)));
            server.log("driver " + driver.login + " registered at parking " + parkId);
        } else {
            driver.parkId = 0;
            send(Packet.legacy(9).i(-1));
            server.log("driver " + driver.login + " left the parking");
        }
        server.ordersChanged();
    }

    // ===================== orders =====================

    /** 0x0B takes a free order from a list; 0x15 confirms the order offered to the driver. */
    private void takeOrder(int orderId, byte minutes, boolean offered) {
        if (driver == null)
            return;
        DispatchServer.Order o = server.orders.get(orderId);
        boolean ok = o != null && (offered ? driver.current == o && o.status == DispatchServer.Order.OFFERED
                : o.isFree() && driver.current == null);
        if (ok && onBreak()) {
            send(Packet.uni(44));
            return;
        }
        if (!ok || !driver.onShift) {
            send(Packet.legacy(34).i(orderId));
            return;
        }
        if (o.prior && !offered) {
            preOrder(orderId);
            return;
        }
        o.status = DispatchServer.Order.TAKEN;
        o.driver = driver.login;
        driver.current = o;
        driver.parkId = 0;
        send(Packet.legacy(11));
        server.log("driver " + driver.login + " took order " + orderId + " (" + minutes + " min)");
        if (getBool(server.settings, "autoAccept", true)) {
            o.status = DispatchServer.Order.ACCEPTED;
            send(Packet.legacy(13).i(orderId));
        }
        server.ordersChanged();
    }

    private boolean onBreak() {
        for (JsonElement e : arr(obj(server.data, "crewStates"), "list")) {
            JsonObject cs = e.getAsJsonObject();
            if (getInt(cs, "id", 0) == driver.crewState)
                return getInt(cs, "system", 0) == 3;
        }
        return false;
    }

    /** 0x18: the driver takes a free prior order for later. */
    private void preOrder(int orderId) {
        if (driver == null)
            return;
        DispatchServer.Order o = server.orders.get(orderId);
        if (o == null || !o.isFree()) {
            send(Packet.legacy(34).i(orderId));
            return;
        }
        o.status = DispatchServer.Order.PRIOR_TAKEN;
        o.driver = driver.login;
        driver.prior.add(orderId);
        send(Packet.legacy(24));
        send(Packet.uni(62));
        server.log("driver " + driver.login + " took prior order " + orderId);
        server.ordersChanged();
    }

    /** Uni 86 / 158: the driver puts a free order in his queue. */
    private void queueOrder(int orderId) {
        if (driver == null)
            return;
        DispatchServer.Order o = server.orders.get(orderId);
        if (o != null && o.isFree() && driver.queue.size() < getInt(server.settings, "queueOrdersCount", 1)) {
            o.status = DispatchServer.Order.QUEUED;
            o.driver = driver.login;
            driver.queue.add(orderId);
            server.log("driver " + driver.login + " queued order " + orderId);
            server.ordersChanged();
        }
        send(server.orderList(-4, driver));
    }

    /** 0x0C: the driver refuses his current order, or drops one from his queue. */
    private void cancel(int orderId) {
        if (driver == null)
            return;
        DispatchServer.Order o = server.orders.get(orderId);
        if (o == null)
            return;
        String reason = refusalReason != 0 ? " (reason " + refusalReason + (refusalComment.isEmpty() ? "" : ": " + refusalComment) + ")" : "";
        refusalReason = 0;
        refusalComment = "";
        if (driver.current == o) {
            driver.current = null;
            free(o);
            send(Packet.legacy(12));
            server.log("driver " + driver.login + " refused order " + orderId + reason);
        } else if (driver.queue.remove((Integer) orderId)) {
            free(o);
            send(server.orderList(-4, driver));
            server.log("driver " + driver.login + " dropped queued order " + orderId + reason);
        }
        server.ordersChanged();
    }

    /** Uni 43: the driver gives back a prior order he had taken. */
    private void cancelPrior(int orderId) {
        if (driver == null)
            return;
        DispatchServer.Order o = server.orders.get(orderId);
        refusalReason = 0;
        refusalComment = "";
        if (o != null && driver.prior.remove((Integer) orderId)) {
            free(o);
            send(Packet.uni(43));
            send(Packet.uni(62));
            server.log("driver " + driver.login + " gave back prior order " + orderId);
            server.ordersChanged();
        }
    }

    private static void free(DispatchServer.Order o) {
        o.status = DispatchServer.Order.FREE;
        o.driver = null;
    }

    private void atPlace() {
        if (driver == null || driver.current == null)
            return;
        DispatchServer.Order o = driver.current;
        if (o.status == DispatchServer.Order.TAKEN || o.status == DispatchServer.Order.ACCEPTED) {
            o.status = DispatchServer.Order.AT_PLACE;
            send(Packet.legacy(28));
            server.log("driver " + driver.login + " at place, order " + o.id);
        }
    }

    private void inside() {
        if (driver == null || driver.current == null)
            return;
        DispatchServer.Order o = driver.current;
        if (o.status == DispatchServer.Order.TAKEN || o.status == DispatchServer.Order.ACCEPTED
                || o.status == DispatchServer.Order.AT_PLACE) {
            o.status = DispatchServer.Order.INSIDE;
            send(Packet.legacy(29));
            server.log("driver " + driver.login + " client inside, order " + o.id);
        }
    }

    /** Uni 154 (after 109, 238, 136): the sum the app's tariff script computed. */
    private void calcCompleted(Reader r) {
        float total = r.f();
        DispatchServer.Order o = server.orders.get(r.i());
        String bill = r.str();
        float distance = r.f();
        int time = r.i();
        if (o == null)
            return;
        o.total = total;
        o.bill = bill;
        o.distance = distance;
        o.tripTime = time;
        takeSums(o);
        server.log("order " + o.id + " calculated: " + total);
    }

    private void takeSums(DispatchServer.Order o) {
        if (sums != null) {
            o.cash = sums[0];
            o.cashless = sums[1];
            o.bonus = sums[2];
            o.bankCard = sums[3];
        }
        o.costForDriver = costForDriver;
        sums = null;
        costForDriver = 0;
    }

    /** 0x0E (inside sendTerminateOrder): the order is finished; the trip and bill follow. */
    private void terminate(float total, boolean success, int orderId) {
        if (driver == null)
            return;
        DispatchServer.Order o = server.orders.get(orderId);
        if (o == null || o.driver != null && o.driver != driver.login)
            return;
        if (o.status != DispatchServer.Order.DONE) {
            o.status = DispatchServer.Order.DONE;
            o.success = success;
            if (total >= 0)
                o.total = total;
            takeSums(o);
            o.finishMillis = System.currentTimeMillis();
            driver.history.add(o);
            server.log("driver " + driver.login + " finished order " + orderId + (success ? "" : " without success") + ", sum " + o.total);
        }
        lastFinished = o;
        if (driver.current == o)
            driver.current = null;
        send(Packet.legacy(14));
        if (driver.current == null && !driver.queue.isEmpty()) {
            DispatchServer.Order next = server.orders.get(driver.queue.remove(0));
            if (next != null) {
                next.status = DispatchServer.Order.OFFERED;
                driver.current = next;
                send(server.incomingOrder(next, 0));
                send(server.orderList(-4, driver));
            }
        }
        server.ordersChanged();
    }

    private DispatchServer.Order finished(int orderId) {
        if (orderId == -1 || orderId == 0)
            return lastFinished;
        return server.orders.get(orderId);
    }

    /** Legacy 0x29 (41): a street-hail order starts (flag 0) or ends (flag 1). */
    private void border(int flag, int tariffType, float sum) {
        if (driver == null)
            return;
        if (flag == 0) {
            JsonObject j = new JsonObject();
            j.addProperty("tariffId", tariffId);
            border = server.newOrder(j);
            border.status = DispatchServer.Order.INSIDE;
            border.driver = driver.login;
            border.border = true;
            server.log("driver " + driver.login + " started a street order " + border.id + " (type " + tariffType + ")");
        } else {
            if (border == null) { // sent again after a reconnect: the start was in another session
                JsonObject j = new JsonObject();
                j.addProperty("tariffId", tariffId);
                border = server.newOrder(j);
                border.driver = driver.login;
                border.border = true;
            }
            border.status = DispatchServer.Order.DONE;
            border.success = borderSuccess;
            border.total = sum;
            takeSums(border);
            border.finishMillis = System.currentTimeMillis();
            driver.history.add(border);
            lastFinished = border;
            server.log("driver " + driver.login + " finished street order " + border.id + ", sum " + sum);
            border = null;
        }
    }

    // ===================== shifts =====================

    private int shiftStatus(DispatchServer.ShiftDef s) {
        Integer bought = driver.boughtShifts.get(s.id);
        if (bought != null)
            return bought;
        return s.cost == 0 ? 1 : 3;
    }

    /** 0x10 (shiftId 0) or uni 191: the driver goes on shift. */
    private void online(int shiftId) {
        if (driver == null)
            return;
        if (shiftId != 0) {
            DispatchServer.ShiftDef s = server.shift(shiftId);
            int status = s == null ? -1 : shiftStatus(s);
            if (status != 0 && status != 1) {
                send(Packet.legacy(17));
                return;
            }
            driver.currentShift = shiftId;
        }
        driver.onShift = true;
        send(Packet.legacy(16));
        server.log("driver " + driver.login + " on shift" + (shiftId != 0 ? " " + shiftId : ""));
        server.ordersChanged();
    }

    private void offline() {
        if (driver == null)
            return;
        driver.onShift = false;
        driver.parkId = 0;
        driver.currentShift = 0;
        send(Packet.legacy(17));
        server.log("driver " + driver.login + " off shift");
        server.ordersChanged();
    }

    private void shiftPlan(int date) {
        if (driver == null)
            return;
        List<DispatchServer.ShiftDef> list = new ArrayList<>();
        for (DispatchServer.ShiftDef s : server.shifts)
            if (!driver.boughtShifts.containsKey(s.id) && (date == 0 || s.start >= date && s.start < date + 86400))
                list.add(s);
        Packet plan = new Packet().i(date).b(list.size());
        Packet extra = new Packet().b(list.size());
        for (DispatchServer.ShiftDef s : list) {
            plan.i(s.id).strByte(s.name).i(s.start).i(s.finish).f(s.cost).b(s.type);
            extra.i(s.id).b(s.smenType).i(s.hours);
        }
        send(Packet.uni(13, plan));
        send(Packet.uni(27, extra));
    }

    private void shiftHistory() {
        if (driver == null)
            return;
        List<DispatchServer.ShiftDef> list = new ArrayList<>();
        for (int id : driver.boughtShifts.keySet())
            if (server.shift(id) != null)
                list.add(server.shift(id));
        Packet hist = new Packet().b(0).b(1).b(list.size());
        Packet extra = new Packet().b(list.size());
        for (DispatchServer.ShiftDef s : list) {
            hist.i(s.id).strByte(s.name).i(s.start).i(s.finish).f(s.cost).b(driver.boughtShifts.get(s.id));
            extra.i(s.id).b(s.smenType).i(s.hours);
        }
        send(Packet.uni(15, hist));
        send(Packet.uni(28, extra));
    }

    private void buyShift(int shiftId) {
        if (driver == null)
            return;
        DispatchServer.ShiftDef s = server.shift(shiftId);
        int result;
        if (s == null)
            result = 1;
        else if (driver.boughtShifts.containsKey(shiftId))
            result = 8;
        else if (driver.balance < s.cost)
            result = 3;
        else {
            driver.balance -= s.cost;
            driver.boughtShifts.put(shiftId, 0);
            result = 0;
        }
        send(Packet.uni(14, new Packet().b(result).i(shiftId)));
        if (result == 0)
            send(balance());
        server.log("driver " + driver.login + " buys shift " + shiftId + ": result " + result);
    }

    private void sellShift(int shiftId) {
        if (driver == null)
            return;
        DispatchServer.ShiftDef s = server.shift(shiftId);
        Integer status = driver.boughtShifts.get(shiftId);
        int result = 1;
        if (s != null && status != null && status == 0 && !(driver.onShift && driver.currentShift == shiftId)) {
            driver.boughtShifts.remove(shiftId);
            driver.balance += s.cost;
            result = 0;
        }
        send(Packet.uni(16, new Packet().b(result)));
        if (result == 0)
            send(balance());
        server.log("driver " + driver.login + " returns shift " + shiftId + ": result " + result);
    }

    private Packet shiftsForSelect() {
        List<DispatchServer.ShiftDef> list = new ArrayList<>();
        int now = localSeconds(System.currentTimeMillis());
        for (DispatchServer.ShiftDef s : server.shifts)
            if (s.finish > now)
                list.add(s);
        Packet p = new Packet().i(list.size());
        for (DispatchServer.ShiftDef s : list)
            p.i(s.id).str(s.name).i(s.start).i(s.finish).f(s.cost).b(s.type).b(s.smenType).i(s.hours).i(0).i(shiftStatus(s));
        return Packet.uni(192, p);
    }

    private void currentShift() {
        if (driver == null || driver.currentShift == 0)
            return;
        DispatchServer.ShiftDef s = server.shift(driver.currentShift);
        if (s != null)
            send(Packet.uni(165, new Packet().str(s.name).i(s.start).i(s.finish).f(s.cost).b(s.type).b(s.smenType).i(s.hours)));
    }

    private void fixedShifts(int from, int to) {
        if (driver == null)
            return;
        List<DispatchServer.ShiftDef> list = new ArrayList<>();
        for (int id : driver.boughtShifts.keySet()) {
            DispatchServer.ShiftDef s = server.shift(id);
            if (s != null && s.finish >= from && s.start <= to)
                list.add(s);
        }
        Packet p = new Packet().i(list.size());
        for (DispatchServer.ShiftDef s : list)
            p.i(s.start).i(s.finish);
        send(Packet.uni(230, p));
    }

    private Packet crewStates() {
        JsonObject cs = obj(server.data, "crewStates");
        Packet p = new Packet().i(getInt(cs, "version", 1)).i(arr(cs, "list").size());
        for (JsonElement e : arr(cs, "list")) {
            JsonObject j = e.getAsJsonObject();
            p.i(getInt(j, "id", 0)).b(getInt(j, "system", 0)).str(getString(j, "name")).bool(getBool(j, "canSet", true));
        }
        return Packet.uni(30, p);
    }

    // ===================== messages, news, alarm =====================

    /** 0x0F "to:text": delivered to the dispatcher ("0", "@"), to all drivers ("*") or to a crew. */
    private void message(String text) {
        if (driver == null)
            return;
        send(Packet.legacy(18));
        int colon = text.indexOf(':');
        String to = colon < 0 ? "0" : text.substring(0, colon);
        String body = colon < 0 ? text : text.substring(colon + 1);
        server.log("message from " + driver.crewCode + " to " + to + ": " + body);
        if (to.equals("*")) {
            for (DispatchServer.Driver d : server.drivers.values())
                if (d != driver)
                    server.deliverMessage(d, "*:" + body);
            return;
        }
        for (DispatchServer.Driver d : server.drivers.values())
            if (d != driver && d.crewCode.equals(to)) {
                server.deliverMessage(d, driver.crewCode + ":" + body);
                return;
            }
        server.addToInbox(driver.crewCode + ":" + body);
    }

    private Packet messageTemplates() {
        JsonObject t = obj(server.data, "messageTemplates");
        Packet p = new Packet().i(getInt(t, "version", 1)).b(1).i(arr(t, "list").size());
        for (JsonElement e : arr(t, "list"))
            p.str(e.getAsString());
        return Packet.uni(45, p);
    }

    private Packet newsList() {
        JsonObject news = obj(server.data, "news");
        Packet p = new Packet().i(getInt(news, "version", 1)).b(1).i(arr(news, "list").size());
        for (JsonElement e : arr(news, "list")) {
            JsonObject n = e.getAsJsonObject();
            p.i(getInt(n, "id", 0)).i(getInt(n, "version", 1)).str(getString(n, "head"));
        }
        return Packet.uni(52, p);
    }

    private void newsItem(int id) {
        for (JsonElement e : arr(obj(server.data, "news"), "list")) {
            JsonObject n = e.getAsJsonObject();
            if (getInt(n, "id", 0) == id) {
                int date = localSeconds(System.currentTimeMillis() - getInt(n, "daysAgo", 0) * 86400000L);
                send(Packet.uni(53, new Packet().i(id).i(getInt(n, "version", 1)).i(date).i(date)
                        .str(getString(n, "head")).str(getString(n, "body"))));
                return;
            }
        }
    }

    private void alarm() {
        if (driver == null)
            return;
        driver.alarms++;
        send(Packet.legacy(26));
        server.addToInbox(driver.crewCode + ": ALARM at " + driver.lat + "," + driver.lon);
        server.log("ALARM from driver " + driver.login);
        for (Session s : server.sessions.values())
            if (s != this && s.loggedIn && s.driver.onShift)
                s.send(server.alarmPacket(driver));
    }

    // ===================== orders history, balance, priority =====================

    private void ordersHistory(int date) {
        if (driver == null)
            return;
        long now = System.currentTimeMillis();
        int day = date;
        if (day == 0) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            day = localSeconds(c.getTimeInMillis());
        }
        List<DispatchServer.Order> list = new ArrayList<>();
        for (DispatchServer.Order o : driver.history) {
            int fin = localSeconds(o.finishMillis);
            if (fin >= day && fin < day + 86400 && list.size() < 255)
                list.add(o);
        }
        Packet p = new Packet().i(day).b(list.size());
        Packet cashless = new Packet().b(list.size());
        for (DispatchServer.Order o : list) {
            DispatchServer.Tariff t = server.tariff(o.tariffId);
            p.i(o.id).b(o.success ? 2 : 3).strByte(o.source).strByte(o.dest).i(localSeconds(o.pickupMillis))
                    .i(localSeconds(o.finishMillis)).strByte(o.customer).strByte("").strByte(o.phone)
                    .strByte(t != null ? t.name : "").i(o.tariffId).b(0).b(0).strByte("").f(o.total)
                    .bool(o.border).b(0).bool(o.prior).bool(o.personal).strByte(o.comment);
            cashless.i(o.id).b(0).b(o.cashless > 0 || o.bankCard > 0 ? 0 : 1);
        }
        send(Packet.uni(41, p));
        send(Packet.uni(70, cashless));
        server.log("driver " + driver.login + " orders history: " + list.size() + " orders");
    }

    private Packet balance() {
        return Packet.uni(173, new Packet().f(driver.balance));
    }

    private Packet priorities() {
        return Packet.uni(128, new Packet().i(driver.staticPriority).i(driver.dynPriority).i(driver.commonPriority).i(driver.ratingPriority));
    }

    private Packet priorityRules() {
        JsonObject rules = obj(server.data, "priorityRules");
        Packet p = new Packet().i(getInt(rules, "version", 1)).b(1).i(arr(rules, "list").size());
        for (JsonElement e : arr(rules, "list")) {
            JsonObject j = e.getAsJsonObject();
            p.i(getInt(j, "id", 0)).str(getString(j, "name")).i(getInt(j, "value", 0)).i(getInt(j, "duration", 0))
                    .f(getDouble(j, "cost", 0));
        }
        return Packet.uni(217, p);
    }

    private void buyPriority(int ruleId) {
        if (driver == null)
            return;
        JsonObject rule = null;
        for (JsonElement e : arr(obj(server.data, "priorityRules"), "list"))
            if (getInt(e.getAsJsonObject(), "id", 0) == ruleId)
                rule = e.getAsJsonObject();
        int result;
        if (rule == null)
            result = 4;
        else if (driver.balance < getDouble(rule, "cost", 0))
            result = 3;
        else {
            driver.balance -= (float) getDouble(rule, "cost", 0);
            driver.dynPriority += getInt(rule, "value", 0);
            driver.commonPriority += getInt(rule, "value", 0);
            result = 0;
        }
        send(Packet.uni(218, new Packet().b(result)));
        if (result == 0) {
            send(priorities());
            send(balance());
        }
        server.log("driver " + driver.login + " buys priority " + ruleId + ": result " + result);
    }

    private void payment(Reader r) {
        int orderId = r.i();
        int kind = r.b();
        float amount = r.f();
        String pan = r.str();
        String payment = r.str();
        if (driver != null)
            driver.payments.add(orderId + ":" + kind + ":" + amount + ":" + pan);
        send(Packet.uni(133, new Packet().str(payment)));
        server.log("payment info " + amount + " for order " + orderId);
    }

    // ===================== settings and lists =====================

    private Packet serverTime() {
        long now = System.currentTimeMillis();
        int tz = -new java.util.Date(now).getTimezoneOffset() / 60;
        return Packet.uni(66, new Packet().i(localSeconds(now)).i(tz));
    }

    private Packet tariffVersions() {
        Packet p = new Packet().i(server.tariffs.size());
        for (DispatchServer.Tariff t : server.tariffs)
            p.i(t.id).i(t.version);
        return Packet.uni(200, p);
    }

    private void tariffInfo(int id) {
        DispatchServer.Tariff t = server.tariff(id);
        if (t != null)
            send(Packet.uni(201, new Packet().i(t.id).i(t.version).str(t.name).i(t.exec.length).raw(t.exec)));
    }

    private Packet tariffsFull() {
        Packet p = new Packet().i(server.tariffs.size()).i(1);
        for (DispatchServer.Tariff t : server.tariffs)
            p.i(t.id).str(t.name).i(t.exec.length).raw(t.exec);
        return Packet.uni(68, p);
    }

    private Packet refusalReasons() {
        JsonObject rr = obj(server.data, "refusalReasons");
        Packet p = new Packet().i(getInt(rr, "version", 1)).b(1).i(arr(rr, "list").size());
        for (JsonElement e : arr(rr, "list")) {
            JsonObject j = e.getAsJsonObject();
            p.i(getInt(j, "id", 0)).str(getString(j, "name")).bool(getBool(j, "needComment", false));
        }
        return Packet.uni(234, p);
    }

    private void cityRanges() {
        JsonObject cities = obj(server.data, "cities");
        Packet p = new Packet().i(getInt(cities, "version", 1)).i(arr(cities, "list").size());
        for (JsonElement e : arr(cities, "list")) {
            JsonObject c = e.getAsJsonObject();
            points(p.i(getInt(c, "id", 0)).str(getString(c, "name")), arr(c, "points"));
        }
        send(Packet.uni(50, p));
    }

    private Packet markets() {
        JsonObject market = obj(server.data, "market");
        Packet p = new Packet().i(getInt(market, "version", 1)).b(1).i(arr(market, "list").size());
        for (JsonElement e : arr(market, "list")) {
            JsonObject m = e.getAsJsonObject();
            p.i(getInt(m, "id", 0)).str(getString(m, "name")).i(getInt(m, "type", 0))
                    .bool(getBool(m, "showCreatorTaxiName", false)).bool(getBool(m, "canPutOrdersInQueue", false));
        }
        return Packet.uni(106, p);
    }

    /** Uni 101: the order attributes (id, name, sum, percent), then each one's short name and colour. */
    private Packet attributes() {
        JsonObject a = obj(server.data, "attributes");
        Packet p = new Packet().i(getInt(a, "version", 1)).b(1).i(arr(a, "list").size());
        Packet more = new Packet();
        for (JsonElement e : arr(a, "list")) {
            JsonObject j = e.getAsJsonObject();
            p.i(getInt(j, "id", 0)).str(getString(j, "name")).f(getDouble(j, "sum", 0)).f(getDouble(j, "percent", 0));
            more.str(getString(j, "shortName")).i(getInt(j, "color", 0));
        }
        return Packet.uni(101, p.append(more));
    }

    /** Uni 36: the driver's payment-terminal accounts (pay system and account). */
    private static Packet termAccounts(DispatchServer.Driver d) {
        Packet p = new Packet().i(arr(d.json, "termAccounts").size());
        for (JsonElement e : arr(d.json, "termAccounts")) {
            JsonObject j = e.getAsJsonObject();
            p.str(getString(j, "paySystem")).str(getString(j, "account"));
        }
        return Packet.uni(36, p);
    }

    /** Uni 89: each market's tariffs version; with full, its tariffs (the script in Base64) and their parameters. */
    private Packet marketTariffs(boolean full) {
        return perMarket(89, "marketTariffs", full, (p, t) -> {
            p.i(getInt(t, "id", 0)).str(getString(t, "name"))
                    .str(Base64.getEncoder().encodeToString(server.marketScripts.get(getString(t, "script"))))
                    .i(arr(t, "params").size());
            for (JsonElement pe : arr(t, "params")) {
                JsonObject j = pe.getAsJsonObject();
                p.str(getString(j, "code")).str(getString(j, "descr")).b(getInt(j, "type", 0)).str(getString(j, "default"));
            }
        });
    }

    /** Uni 96, after the full uni 89 (the app keeps the tariffs then): the cities (cities.list ids) of each market tariff. */
    private Packet marketTariffsCities() {
        Packet p = new Packet().i(arr(server.data, "marketTariffs").size());
        for (JsonElement e : arr(server.data, "marketTariffs")) {
            JsonObject m = e.getAsJsonObject();
            p.i(getInt(m, "marketId", 0)).i(arr(m, "list").size());
            for (JsonElement te : arr(m, "list")) {
                List<Integer> ids = ints(arr(te.getAsJsonObject(), "cities"));
                p.i(getInt(te.getAsJsonObject(), "id", 0)).i(ids.size());
                for (JsonElement c : arr(obj(server.data, "cities"), "list"))
                    if (ids.contains(getInt(c.getAsJsonObject(), "id", 0)))
                        points(p.i(getInt(c.getAsJsonObject(), "id", 0)).str(getString(c.getAsJsonObject(), "name")),
                                arr(c.getAsJsonObject(), "points"));
            }
        }
        return Packet.uni(96, p);
    }

    /** Uni 159: each market's zones version; with full, its zones. */
    private Packet marketZones(boolean full) {
        return perMarket(159, "marketZones", full, (p, z) ->
                points(p.i(getInt(z, "id", 0)).str(getString(z, "name")).i(getInt(z, "cityId", 0)), arr(z, "points")));
    }

    /** Uni 160: each market's zone path groups version; with full, its groups and their paths' costs. */
    private Packet marketZonesPathsGroups(boolean full) {
        return perMarket(160, "marketZonesPathsGroups", full, (p, g) -> {
            p.i(getInt(g, "id", 0)).str(getString(g, "name")).i(arr(g, "paths").size());
            for (JsonElement pe : arr(g, "paths")) {
                JsonObject j = pe.getAsJsonObject();
                p.i(getInt(j, "from", 0)).i(getInt(j, "to", 0)).f(getDouble(j, "cost", 0));
            }
        });
    }

    /** A market list (uni 89, 159, 160): each market's id and version; with full, its list's entries as item writes them. */
    private Packet perMarket(int type, String key, boolean full, BiConsumer<Packet, JsonObject> item) {
        Packet p = new Packet().bool(full).i(arr(server.data, key).size());
        for (JsonElement e : arr(server.data, key)) {
            JsonObject m = e.getAsJsonObject();
            p.i(getInt(m, "marketId", 0)).i(getInt(m, "version", 1));
            if (!full)
                continue;
            p.i(arr(m, "list").size());
            for (JsonElement entry : arr(m, "list"))
                item.accept(p, entry.getAsJsonObject());
        }
        return Packet.uni(type, p);
    }

    /** Count and [lat, lon] of the points. */
    private static void points(Packet p, JsonArray list) {
        p.i(list.size());
        for (JsonElement pt : list)
            p.f(pt.getAsJsonArray().get(0).getAsDouble()).f(pt.getAsJsonArray().get(1).getAsDouble());
    }

    /** Uni 91: the zones' version; the app asks for the zones (full) when its stored version differs. */
    private Packet zones(boolean full) {
        JsonObject zones = obj(server.data, "zones");
        Packet p = new Packet().i(getInt(zones, "version", 1)).bool(full);
        if (!full)
            return Packet.uni(91, p);
        p.i(arr(zones, "list").size());
        for (JsonElement e : arr(zones, "list")) {
            JsonObject z = e.getAsJsonObject();
            points(p.i(getInt(z, "id", 0)).str(getString(z, "name")).f(getDouble(z, "inCost", 0)).f(getDouble(z, "outCost", 0))
                    .f(getDouble(z, "stopCost", 0)), arr(z, "points"));
        }
        return Packet.uni(91, p);
    }

    /** Uni 92: the zone paths' version, or (full) the fixed costs from zone to zone. */
    private Packet zonePaths(boolean full) {
        JsonObject paths = obj(server.data, "zonePaths");
        Packet p = new Packet().i(getInt(paths, "version", 1)).bool(full);
        if (!full)
            return Packet.uni(92, p);
        p.i(arr(paths, "list").size());
        for (JsonElement e : arr(paths, "list")) {
            JsonObject j = e.getAsJsonObject();
            p.i(getInt(j, "id", 0)).i(getInt(j, "from", 0)).i(getInt(j, "to", 0)).f(getDouble(j, "cost", 0));
        }
        return Packet.uni(92, p);
    }

    /** Type, use flag and values of each parameter, as the data file gives them. */
    private static void params(Packet p, Iterable<JsonElement> list) {
        for (JsonElement e : list) {
            JsonObject j = e.getAsJsonObject();
            p.i(getInt(j, "type", 0)).bool(getBool(j, "use", true)).str(getString(j, "values"));
        }
    }

    private Packet allowedFilters() {
        Packet p = new Packet().i(arr(server.data, "orderFilters").size());
        params(p, arr(server.data, "orderFilters"));
        return Packet.uni(125, p);
    }

    private Packet allowedDistribs() {
        JsonObject d = obj(server.data, "distribParams");
        Packet p = new Packet().i(arr(d, "list").size());
        params(p, arr(d, "list"));
        p.bool(getBool(d, "canTurnOff", true));
        return Packet.uni(143, p);
    }

    private Packet collections() {
        JsonObject c = obj(server.data, "collections");
        Packet p = new Packet().b(1).i(getInt(c, "distribVersion", 1)).i(getInt(c, "filtersVersion", 1));
        p.i(arr(c, "distribs").size());
        for (JsonElement e : arr(c, "distribs")) {
            JsonObject j = e.getAsJsonObject();
            p.str(getString(j, "name")).i(0).i(arr(j, "params").size());
            params(p, arr(j, "params"));
        }
        p.i(arr(c, "filters").size());
        for (JsonElement e : arr(c, "filters")) {
            JsonObject j = e.getAsJsonObject();
            p.str(getString(j, "name")).i(arr(j, "params").size());
            params(p, arr(j, "params"));
        }
        return Packet.uni(163, p);
    }

    /** The parameters the app sent (uni 125 / 143) as "type:use:values" items. */
    private static String readParams(Reader r) {
        StringBuilder sb = new StringBuilder();
        int n = r.i();
        for (int i = 0; i < n; i++) {
            int type = r.i();
            int use = r.b();
            String values = r.str();
            if (sb.length() > 0)
                sb.append("; ");
            sb.append(type).append(':').append(use).append(':').append(values);
        }
        return sb.toString();
    }

    // ===================== sounds =====================

    /**
     * Uni 119: every sound's id and hash (request null, pushed after login), or the sounds the app
     * asks for (a count and ids) with their files' bytes.
     */
    private Packet sounds(Reader request) throws IOException {
        JsonObject sounds = obj(server.data, "sounds");
        List<Integer> ids = new ArrayList<>();
        for (int n = request != null ? request.i() : 0; n > 0; n--)
            ids.add(request.i());
        Packet rows = new Packet();
        int count = 0;
        for (JsonElement e : arr(sounds, "list")) {
            JsonObject j = e.getAsJsonObject();
            if (request != null && !ids.contains(getInt(j, "id", 0)))
                continue;
            byte[] file = Files.readAllBytes(new File(server.dir, getString(j, "file")).toPath());
            rows.i(getInt(j, "id", 0)).str(md5(file));
            if (request != null)
                rows.i(file.length).raw(file);
            count++;
        }
        return Packet.uni(119, new Packet().i(getInt(sounds, "version", 1)).bool(request != null).i(count).append(rows));
    }

    /** The hash the app keeps of a sound file (Utils.getHash): MD5, lowercase hex. */
    private static String md5(byte[] data) {
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(data))
                hex.append(String.format("%02x", b & 0xFF));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return hex.toString();
    }

    /** Uni 120: the rules' version (pushed after login), or with full the rules' compiled scripts. */
    private Packet soundPlayRules(boolean full) throws IOException {
        JsonObject rules = obj(server.data, "soundPlayRules");
        Packet p = new Packet().i(getInt(rules, "version", 1)).bool(full);
        if (full) {
            p.i(arr(rules, "list").size());
            for (JsonElement e : arr(rules, "list")) {
                JsonObject j = e.getAsJsonObject();
                byte[] exec = DispatchServer.readHex(new File(server.dir, getString(j, "script")));
                p.i(getInt(j, "id", 0)).str(getString(j, "name")).i(exec.length).raw(exec);
            }
        }
        return Packet.uni(120, p);
    }

    // ===================== photos, route =====================

    private Packet cameraAngles() {
        JsonObject photo = obj(server.data, "photo");
        Packet p = new Packet().i(getInt(photo, "version", 1)).b(1).i(arr(photo, "cameraAngles").size());
        for (JsonElement e : arr(photo, "cameraAngles")) {
            JsonObject j = e.getAsJsonObject();
            p.i(getInt(j, "id", 0)).str(getString(j, "name"));
        }
        return Packet.uni(180, p);
    }

    /** Uni 182: one part of a photo; the app learns which part arrived from uni 215. */
    private void photoPart(Reader r) {
        int type = r.b();
        int cameraId = r.i();
        String hash = r.str();
        byte[] part = r.bytes(r.i());
        int partsCount = r.i();
        int partIndex = r.i();
        if (driver == null)
            return;
        ByteArrayOutputStream photo = driver.photoParts.get(hash);
        if (photo == null || partIndex == 0) {
            photo = new ByteArrayOutputStream();
            driver.photoParts.put(hash, photo);
        }
        photo.write(part, 0, part.length);
        send(Packet.uni(215, new Packet().str(hash).i(partsCount).i(partIndex)));
        if (partIndex + 1 >= partsCount) {
            driver.photos.add(cameraId + ":" + hash + ":" + photo.size());
            driver.photoParts.remove(hash);
            if (type == 1)
                driver.photoExpressDone.add(cameraId);
            else
                driver.photoPlanDone.add(cameraId);
            JsonObject p = obj(server.data, "photo");
            if (driver.photoPlanDone.containsAll(DispatchServer.ints(arr(p, "planTasks"))))
                driver.needPlan = false;
            if (driver.photoExpressDone.containsAll(DispatchServer.ints(arr(p, "expressTasks"))))
                driver.needExpress = false;
            server.log("driver " + driver.login + " photo " + cameraId + " received, " + photo.size() + " bytes");
            send(server.photoTasks(driver));
        }
    }

    /** Uni 223: the route between the points, along great circles, all of it in town. */
    private void calcRoute(Reader r) {
        int reqId = r.i();
        int n = r.i();
        double km = 0;
        float lat0 = 0, lon0 = 0;
        for (int i = 0; i < n; i++) {
            float lat = r.f(), lon = r.f();
            if (i > 0)
                km += distanceKm(lat0, lon0, lat, lon);
            lat0 = lat;
            lon0 = lon;
        }
        send(Packet.uni(223, new Packet().i(reqId).bool(n > 1).f(km).f(km).f(0)));
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
