/*
 * One outgoing message of the dispatch server protocol, built by the send methods of Network and
 * written to the socket by its OutThread as getBuffer()[0 .. getSize()). The bytes follow the
 * layout the read side of Network parses: a legacy message is a code byte and its fixed payload;
 * an extended (uni) message is the code byte 0x2B, a short type and an int payload size, then the
 * payload. Numbers are little-endian, as Utils.ByteaToShort, ByteaToInt and ByteaToFloat read
 * them; strings are the raw bytes of the given charset, with any length prefix written by the
 * caller. One buffer may carry several messages one after another.
 */
package ru.zenrenix.www.Network;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import ru.zenrenix.www.utils.Logger;

public class OutMessage {

    /** Code byte that opens an extended message; readThreadProc hands it to recvUniMessage. */
    private static final byte UNI_MSG_CODE = 0x2B;

    private byte[] buffer;
    /** Bytes written so far. */
    private int size;

    /**
     * An empty message with room for capacity bytes.
     */
    public OutMessage(int capacity) {
        buffer = new byte[Math.max(capacity, 0)];
        size = 0;
    }

    /**
     * An extended message of the given type whose 7-byte head announces payloadSize bytes of
     * payload, which the caller writes next.
     */
    public OutMessage(short type, int payloadSize) {
        this(7 + payloadSize);
        prepareUniMsgHead(type, payloadSize);
    }

    /**
     * A message of one byte, such as a ping or a legacy request code.
     */
    public OutMessage(byte b) {
        this(1);
        writeByte(b);
    }

    /**
     * A message whose bytes are already complete, such as a cached message sent again.
     */
    public OutMessage(byte[] body) {
        buffer = Arrays.copyOf(body, body.length);
        size = body.length;
    }

    /**
     * Makes room for count more bytes after those already written.
     */
    public void adjustOutBuffer(int count) {
        if (buffer.length - size < count) {
            buffer = Arrays.copyOf(buffer, size + count);
        }
    }

    /**
     * Writes the head of an extended message: code 0x2B, the type and the payload size.
     */
    public void prepareUniMsgHead(short type, int payloadSize) {
        writeByte(UNI_MSG_CODE);
        writeShort(type);
        writeInt(payloadSize);
    }

    public void writeByte(byte b) {
        ensureFree(1);
        buffer[size++] = b;
    }

    public void writeByte(byte[] data) {
        ensureFree(data.length);
        System.arraycopy(data, 0, buffer, size, data.length);
        size += data.length;
    }

    public void writeShort(short value) {
        ensureFree(2);
        buffer[size++] = (byte) value;
        buffer[size++] = (byte) (value >> 8);
    }

    public void writeInt(int value) {
        ensureFree(4);
        buffer[size++] = (byte) value;
        buffer[size++] = (byte) (value >> 8);
        buffer[size++] = (byte) (value >> 16);
        buffer[size++] = (byte) (value >> 24);
    }

    public void writeFloat(float value) {
        writeInt(Float.floatToIntBits(value));
    }

    /**
     * Writes the bytes of value in charsetName, without a length or terminator. An unknown charset
     * is logged and one byte per character is written, the count Utils.getStringLength then gives.
     */
    public void writeString(String value, String charsetName) {
        byte[] data;
        try {
            data = value.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            Logger.error(e);
            data = value.getBytes(StandardCharsets.ISO_8859_1);
        }
        writeByte(data);
    }

    /**
     * The backing array; only its first getSize() bytes belong to the message.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    public int getSize() {
        return size;
    }

    /**
     * Grows the buffer when a size estimate fell short, for example for a string whose charset
     * takes more than one byte per character.
     */
    private void ensureFree(int count) {
        if (buffer.length - size < count) {
            buffer = Arrays.copyOf(buffer, Math.max(size + count, buffer.length * 2));
        }
    }
}
