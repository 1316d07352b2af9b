/*
 * Part of the stand-in for the taxi company's dispatch server (see DispatchServer): builds the
 * bytes of the messages the server sends, in the layout ru.zenrenix.www.Network.Network reads.
 * Numbers are little-endian; strings are the raw bytes of the server charset (Cp1251, the
 * client's default), their length prefix written by the caller through str/strShort/strByte.
 * A legacy message is a code byte and its payload; an extended (uni) message is 0x2B, a short
 * type, an int payload size and the payload (uni()).
 */
package dispatch;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

class Packet {

    static final Charset CHARSET = Charset.forName("windows-1251");

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** A legacy message: the code byte, the payload follows. */
    static Packet legacy(int code) {
        return new Packet().b(code);
    }

    /** Wraps payload as an extended message of the given type. */
    static Packet uni(int type, Packet payload) {
        byte[] body = payload.bytes();
        return new Packet().b(0x2B).s(type).i(body.length).raw(body);
    }

    static Packet uni(int type) {
        return uni(type, new Packet());
    }

    Packet b(int v) {
        out.write(v);
        return this;
    }

    Packet bool(boolean v) {
        return b(v ? 1 : 0);
    }

    Packet s(int v) {
        out.write(v);
        out.write(v >> 8);
        return this;
    }

    Packet i(int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
        return this;
    }

    Packet f(double v) {
        return i(Float.floatToIntBits((float) v));
    }

    Packet raw(byte[] data) {
        out.write(data, 0, data.length);
        return this;
    }

    /** int length + bytes. */
    Packet str(String v) {
        byte[] data = enc(v);
        return i(data.length).raw(data);
    }

    /** short length + bytes. */
    Packet strShort(String v) {
        byte[] data = enc(v);
        return s(data.length).raw(data);
    }

    /** byte length (at most 255) + bytes. */
    Packet strByte(String v) {
        byte[] data = enc(v);
        int len = Math.min(data.length, 255);
        b(len);
        out.write(data, 0, len);
        return this;
    }

    Packet append(Packet other) {
        return raw(other.bytes());
    }

    int size() {
        return out.size();
    }

    byte[] bytes() {
        return out.toByteArray();
    }

    static byte[] enc(String v) {
        return (v == null ? "" : v).getBytes(CHARSET);
    }
}
