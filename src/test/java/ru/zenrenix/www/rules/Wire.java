/*
 * Test helper: the server's side of Network's read path. It hands server bytes to Network's own
 * read loop (readThreadProc reading the inputStream field, as ReadThread does after connecting)
 * and collects what Network queues for sending (outMessages, which OutThread drains). Packets are
 * built with the app's OutMessage, which writes the wire layout (little-endian).
 */
package ru.zenrenix.www.rules;

import android.content.Context;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.Network.OutMessage;
import ru.zenrenix.www.script.ScriptManager;
import ru.zenrenix.www.service.CityRanges;
import ru.zenrenix.www.service.TMService;
import ru.zenrenix.www.service.TaximeterData;
import ru.zenrenix.www.service.ZonesStorage;

import static org.robolectric.Shadows.shadowOf;

final class Wire {
    private Wire() {
    }

    /** A taximeter as TMService.init builds it. */
    static TaximeterData taximeter(ScriptManager scriptManager) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Constructor<ZonesStorage> zones = ZonesStorage.class.getDeclaredConstructor(Context.class);
        zones.setAccessible(true);
        return new TaximeterData(app, scriptManager, zones.newInstance(app), new CityRanges(app));
    }

    /** A fresh Network bound to a TMService that holds a taximeter and city ranges. */
    static Network network() throws Exception {
        set(Network.class, null, "instance", null);
        TMService service = Robolectric.buildService(TMService.class).create().get();
        set(TMService.class, service, "taximeterData", taximeter(new ScriptManager()));
        set(TMService.class, service, "cityRanges", new CityRanges(service));
        set(Network.class, null, "tmService", service);
        return Network.getInstance();
    }

    /** Runs the read loop over the packets until the stream ends, then the main looper. */
    static void feed(Network net, byte[]... packets) throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] p : packets)
            all.write(p);
        set(Network.class, net, "inputStream", new ByteArrayInputStream(all.toByteArray()) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return len == 0 ? 0 : super.read(b, off, len); // as a socket's stream does
            }
        });
        Method read = Network.class.getDeclaredMethod("readThreadProc");
        read.setAccessible(true);
        read.invoke(net);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages Network queued for the server since the last call, oldest first. */
    @SuppressWarnings("unchecked")
    static List<byte[]> sent(Network net) throws Exception {
        Field f = Network.class.getDeclaredField("outMessages");
        f.setAccessible(true);
        Queue<OutMessage> queue = (Queue<OutMessage>) f.get(net);
        List<byte[]> out = new ArrayList<>();
        for (OutMessage m; (m = queue.poll()) != null; )
            out.add(Arrays.copyOf(m.getBuffer(), m.getSize()));
        return out;
    }

    static void set(Class<?> c, Object target, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    static Object get(Class<?> c, Object target, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target);
    }

    /** A packet in the wire layout. */
    static final class Pkt {
        private final OutMessage m = new OutMessage(16);

        Pkt b(int v) { m.writeByte((byte) v); return this; }
        Pkt s(int v) { m.writeShort((short) v); return this; }
        Pkt i(int v) { m.writeInt(v); return this; }
        Pkt f(float v) { m.writeFloat(v); return this; }
        Pkt str(String v, String charset) { m.writeString(v, charset); return this; }

        byte[] bytes() {
            return Arrays.copyOf(m.getBuffer(), m.getSize());
        }
    }

    /** A uni frame: 0x2B, short type, int size, payload. */
    static byte[] uni(int type, Pkt payload) {
        byte[] body = payload.bytes();
        OutMessage m = new OutMessage((short) type, body.length);
        m.writeByte(body);
        return Arrays.copyOf(m.getBuffer(), m.getSize());
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
