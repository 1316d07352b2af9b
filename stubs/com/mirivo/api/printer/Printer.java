/*
 * Stand-in for the Mirivo SDK's receipt printer class com.mirivo.api.printer.Printer (device
 * driver, no served artifact). It turns the calls into ESC/POS printer commands, keeps them until
 * flush and then writes them to the output stream it was given. Tagged text knows {reset}, {br},
 * {b}/{/b}, {w}/{/w}, {h}/{/h}, {left}, {center} and {right}; any other {..} prints as it is.
 * Text is sent in code page 1251. A failed write tells the ConnectionListener that the printer is
 * gone. The streams stay open on close: they belong to the connection that gave them.
 */
package com.mirivo.api.printer;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class Printer
{
	private static final String TAG = "Printer";
	private static final int ESC = 0x1B;
	private static final int GS = 0x1D;
	private static final int LF = 0x0A;
	private static final Charset TEXT_CHARSET = Charset.forName("windows-1251");

	private static boolean debug;

	private final InputStream inStream;
	private final OutputStream outStream;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private ConnectionListener connectionListener;
	private boolean wide;
	private boolean high;
	private boolean closed;

	public interface ConnectionListener
	{
		void onDisconnect();
	}

	public static void setDebug(boolean on)
	{
		debug = on;
	}

	public Printer(InputStream inStream, OutputStream outStream)
	{
		this.inStream = inStream;
		this.outStream = outStream;
	}

	public void setConnectionListener(ConnectionListener listener)
	{
		connectionListener = listener;
	}

	/** Returns the printer to its power-on settings. */
	public synchronized void reset()
	{
		wide = false;
		high = false;
		command(ESC, '@');
	}

	public synchronized void printTaggedText(String text)
	{
		int i = 0;
		while (i < text.length())
		{
			char c = text.charAt(i);
			int end = c == '{' ? text.indexOf('}', i) : -1;
			if (end > i && applyTag(text.substring(i + 1, end).toLowerCase()))
			{
				i = end + 1;
				continue;
			}
			int next = text.indexOf('{', i + 1);
			if (next < 0)
				next = text.length();
			byte[] bytes = text.substring(i, next).getBytes(TEXT_CHARSET);
			buffer.write(bytes, 0, bytes.length);
			i = next;
		}
	}

	private boolean applyTag(String tag)
	{
		switch (tag)
		{
			case "reset":
				wide = false;
				high = false;
				command(ESC, 'E', 0);
				command(GS, '!', 0);
				command(ESC, 'a', 0);
				return true;
			case "br":
				buffer.write(LF);
				return true;
			case "b":
				command(ESC, 'E', 1);
				return true;
			case "/b":
				command(ESC, 'E', 0);
				return true;
			case "w":
			case "/w":
				wide = tag.equals("w");
				command(GS, '!', charSize());
				return true;
			case "h":
			case "/h":
				high = tag.equals("h");
				command(GS, '!', charSize());
				return true;
			case "left":
				command(ESC, 'a', 0);
				return true;
			case "center":
				command(ESC, 'a', 1);
				return true;
			case "right":
				command(ESC, 'a', 2);
				return true;
			default:
				return false;
		}
	}

	private int charSize()
	{
		return (wide ? 0x10 : 0) | (high ? 0x01 : 0);
	}

	/** Feeds the paper by the given number of dot lines. */
	public synchronized void feedPaper(int dots)
	{
		while (dots > 0)
		{
			int step = Math.min(dots, 255);
			command(ESC, 'J', step);
			dots -= step;
		}
	}

	/**
	 * Barcode settings for the codes printed after it.
	 *
	 * @param align  0 left, 1 center, 2 right
	 * @param small  small font for the human readable text
	 * @param scale  module width
	 * @param hri    position of the human readable text: 0 none, 1 above, 2 below, 3 both
	 * @param height barcode height in dots
	 */
	public synchronized void setBarcode(int align, boolean small, int scale, int hri, int height)
	{
		command(ESC, 'a', align);
		command(GS, 'f', small ? 1 : 0);
		command(GS, 'w', scale);
		command(GS, 'H', hri);
		command(GS, 'h', height);
	}

	/**
	 * @param size module size in dots
	 * @param eccl error correction level 0..3 (L, M, Q, H)
	 */
	public synchronized void printQRCode(int size, int eccl, String data)
	{
		byte[] bytes = data.getBytes(TEXT_CHARSET);
		qrFunction(67, new byte[]{(byte) size});
		qrFunction(69, new byte[]{(byte) (48 + eccl)});
		byte[] store = new byte[bytes.length + 1];
		store[0] = 48;
		System.arraycopy(bytes, 0, store, 1, bytes.length);
		qrFunction(80, store);
		qrFunction(81, new byte[]{48});
	}

	private void qrFunction(int fn, byte[] params)
	{
		int len = params.length + 2;
		buffer.write(GS);
		buffer.write('(');
		buffer.write('k');
		buffer.write(len & 0xFF);
		buffer.write((len >> 8) & 0xFF);
		buffer.write(49);
		buffer.write(fn);
		buffer.write(params, 0, params.length);
	}

	private void command(int... bytes)
	{
		for (int b : bytes)
			buffer.write(b);
	}

	/** Sends everything kept since the last flush. */
	public synchronized void flush() throws IOException
	{
		if (closed)
			throw new IOException("Printer is closed");
		byte[] data = buffer.toByteArray();
		buffer.reset();
		try
		{
			outStream.write(data);
			outStream.flush();
		}
		catch (IOException e)
		{
			if (connectionListener != null)
				connectionListener.onDisconnect();
			throw e;
		}
		if (debug)
			Log.d(TAG, "sent " + data.length + " bytes");
	}

	/** Drops what was not flushed; the streams stay with their owner. */
	public synchronized void close()
	{
		closed = true;
		buffer.reset();
	}
}
