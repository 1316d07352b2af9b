/*
 * Part of the stand-in for the taxi company's dispatch server (see DispatchServer): reads the
 * fields of a message the app sent, little-endian as the app's OutMessage writes them; strings in
 * the server charset.
 */
package dispatch;

class Reader {

    private final byte[] data;
    private int pos;

    Reader(byte[] data) {
        this.data = data;
    }

    boolean more() {
        return pos < data.length;
    }

    int b() {
        return data[pos++] & 0xFF;
    }

    int s() {
        int v = (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8;
        pos += 2;
        return (short) v;
    }

    int i() {
        int v = (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8 | (data[pos + 2] & 0xFF) << 16 | (data[pos + 3] & 0xFF) << 24;
        pos += 4;
        return v;
    }

    float f() {
        return Float.intBitsToFloat(i());
    }

    byte[] bytes(int len) {
        byte[] r = new byte[len];
        System.arraycopy(data, pos, r, 0, len);
        pos += len;
        return r;
    }

    String str(int len) {
        String r = new String(data, pos, len, Packet.CHARSET);
        pos += len;
        return r;
    }

    /** int length + text. */
    String str() {
        return str(i());
    }
}
