/*
 * Device stand-in: a Bluetooth receipt printer (for runs and tests under Robolectric). It keeps
 * every data byte it receives and prints them: text in code page 1251 ends a line at LF (CR is
 * ignored), and it obeys the ESC/POS commands the printer classes send: ESC @, ESC E n, ESC a n,
 * ESC J n (prints the line and feeds), GS ! n, GS f/w/H/h n (barcode settings) and GS ( k
 * (QR code: store, size, error level, print). A printed line keeps its text; a QR code prints as
 * a line "[QR] <data>".
 * In protocol mode the printer talks in ProtocolAdapter frames (7E CH LEN_HI LEN_LO DATA.. XOR):
 * it announces its state on channel 0 as soon as it is attached and again on each change, and
 * takes print data on channel 1. In raw mode the streams carry the print data as it is.
 */
package devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ReceiptPrinterDevice extends SerialDevice
{
	private static final int ESC = 0x1B;
	private static final int GS = 0x1D;
	private static final int FRAME_START = 0x7E;
	private static final Charset CHARSET = Charset.forName("windows-1251");

	private final boolean protocolMode;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final List<String> lines = new ArrayList<>();
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private byte[] qrData;
	private int state;
	private OutputStream toHost;

	public ReceiptPrinterDevice(boolean protocolMode)
	{
		super("ReceiptPrinterDevice");
		this.protocolMode = protocolMode;
	}

	@Override
	public void attach(InputStream fromHost, OutputStream toHost)
	{
		this.toHost = toHost;
		if (protocolMode)
			sendState();
		super.attach(fromHost, toHost);
	}

	/** All print data received so far, as sent. */
	public synchronized byte[] getReceivedData()
	{
		return received.toByteArray();
	}

	/** The lines printed so far. */
	public synchronized List<String> getPrintedLines()
	{
		return new ArrayList<>(lines);
	}

	public void setPaperOut(boolean noPaper)
	{
		setState(2, noPaper);
	}

	public void setOverheated(boolean overheated)
	{
		setState(1, overheated);
	}

	public void setLowBattery(boolean lowBattery)
	{
		setState(4, lowBattery);
	}

	private void setState(int bit, boolean on)
	{
		synchronized (this)
		{
			state = on ? state | bit : state & ~bit;
		}
		if (protocolMode)
			sendState();
	}

	private void sendState()
	{
		int s;
		synchronized (this)
		{
			s = state;
		}
		try
		{
			synchronized (toHost)
			{
				toHost.write(new byte[]{FRAME_START, 0, 0, 1, (byte) s, (byte) (0 ^ 0 ^ 1 ^ s)});
				toHost.flush();
			}
		}
		catch (IOException e)
		{
			// the link is gone
		}
	}

	/** Takes the print data; the state goes to the host on its own (sendState). */
	@Override
	protected void serve(InputStream in, OutputStream out) throws IOException
	{
		if (!protocolMode)
		{
			int b;
			while (!isClosed() && (b = in.read()) >= 0)
				data(new byte[]{(byte) b});
			return;
		}
		int b;
		while (!isClosed() && (b = in.read()) >= 0)
		{
			if (b != FRAME_START)
				continue;
			int channel = read(in);
			int hi = read(in);
			int lo = read(in);
			int length = (hi << 8) | lo;
			byte[] payload = new byte[length];
			int xor = channel ^ hi ^ lo;
			for (int i = 0; i < length; i++)
			{
				payload[i] = (byte) read(in);
				xor ^= payload[i] & 0xFF;
			}
			if (read(in) == xor && channel == 1)
				data(payload);
		}
	}

	/** Takes print data; a command split between two pieces waits for the rest. */
	private synchronized void data(byte[] bytes)
	{
		received.write(bytes, 0, bytes.length);
		pending.write(bytes, 0, bytes.length);
		byte[] buf = pending.toByteArray();
		int i = 0;
		while (i < buf.length)
		{
			int used = interpret(buf, i);
			if (used == 0)
				break; // incomplete command
			i += used;
		}
		pending.reset();
		pending.write(buf, i, buf.length - i);
	}

	/** Carries out the command or character at pos; returns the bytes used, 0 if incomplete. */
	private int interpret(byte[] buf, int pos)
	{
		int b = buf[pos] & 0xFF;
		int left = buf.length - pos;
		if (b == ESC)
		{
			if (left < 2)
				return 0;
			int c = buf[pos + 1] & 0xFF;
			if (c == '@')
				return 2;
			if (left < 3)
				return 0;
			if (c == 'J')
				endLine();
			return 3; // E, a, J and others take one parameter
		}
		if (b == GS)
		{
			if (left < 2)
				return 0;
			int c = buf[pos + 1] & 0xFF;
			if (c == '(')
			{
				if (left < 5)
					return 0;
				int len = (buf[pos + 3] & 0xFF) | ((buf[pos + 4] & 0xFF) << 8);
				if (left < 5 + len)
					return 0;
				qrFunction(buf, pos + 5, len);
				return 5 + len;
			}
			if (left < 3)
				return 0;
			return 3; // !, f, w, H, h take one parameter
		}
		if (b == '\n')
			endLine();
		else if (b != '\r')
			line.write(b);
		return 1;
	}

	private void qrFunction(byte[] buf, int from, int len)
	{
		if (len < 2 || (buf[from] & 0xFF) != 49)
			return;
		int fn = buf[from + 1] & 0xFF;
		if (fn == 80 && len >= 3)
		{
			qrData = new byte[len - 3];
			System.arraycopy(buf, from + 3, qrData, 0, qrData.length);
		}
		else if (fn == 81 && qrData != null)
		{
			endLine();
			lines.add("[QR] " + new String(qrData, CHARSET));
		}
	}

	private void endLine()
	{
		if (line.size() > 0)
		{
			lines.add(new String(line.toByteArray(), CHARSET));
			line.reset();
		}
		else
			lines.add("");
	}
}
