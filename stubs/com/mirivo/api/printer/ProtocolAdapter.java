/*
 * Stand-in for the Mirivo SDK's com.mirivo.api.printer.ProtocolAdapter (device driver, no served
 * artifact). A printer can run in protocol mode, where everything on the link travels in frames:
 *
 *   7E CH LEN_HI LEN_LO PAYLOAD.. XOR
 *
 * CH is the channel, XOR is the exclusive or of CH, the two length bytes and the payload. Channel
 * 0 carries the printer's state, one byte: bit 0 thermal head overheated, bit 1 no paper, bit 2
 * low battery; a printer in protocol mode sends it as soon as the link opens and again on every
 * change. Channel 1 carries printer data both ways. A printer that sends no frame within a short
 * wait after the link opens runs in raw mode: its streams are used as they are.
 * The adapter never closes the link's streams; their owner does.
 */
package com.mirivo.api.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PushbackInputStream;
import java.util.HashMap;
import java.util.Map;

public class ProtocolAdapter
{
	private static final int FRAME_START = 0x7E;
	private static final int STATUS_CHANNEL = 0;
	private static final int MAX_PAYLOAD = 0xFFFF;
	/** How long the printer has to announce protocol mode after the link opens. */
	private static final long PROTOCOL_WAIT_MS = 300;

	private final PushbackInputStream inStream;
	private final OutputStream outStream;
	private final boolean protocolEnabled;
	private final Map<Integer, Channel> channels = new HashMap<>();
	private PrinterListener printerListener;
	private int state;
	private volatile boolean closed;

	public interface PrinterListener
	{
		void onThermalHeadStateChanged(boolean overheated);

		void onPaperStateChanged(boolean noPaper);

		void onBatteryStateChanged(boolean lowBattery);
	}

	public ProtocolAdapter(InputStream inStream, OutputStream outStream) throws IOException
	{
		this.inStream = new PushbackInputStream(inStream, 1);
		this.outStream = outStream;
		protocolEnabled = waitForFrame();
		if (protocolEnabled)
		{
			Thread reader = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					readFrames();
				}
			}, "ProtocolAdapter");
			reader.setDaemon(true);
			reader.start();
		}
	}

	private boolean waitForFrame() throws IOException
	{
		long deadline = System.currentTimeMillis() + PROTOCOL_WAIT_MS;
		while (inStream.available() <= 0)
		{
			if (System.currentTimeMillis() > deadline)
				return false;
			pause();
		}
		int first = inStream.read();
		if (first < 0)
			throw new IOException("Printer connection closed");
		inStream.unread(first);
		return first == FRAME_START;
	}

	public boolean isProtocolEnabled()
	{
		return protocolEnabled;
	}

	public InputStream getRawInputStream()
	{
		return inStream;
	}

	public OutputStream getRawOutputStream()
	{
		return outStream;
	}

	public void setPrinterListener(PrinterListener listener)
	{
		printerListener = listener;
	}

	public synchronized Channel getChannel(int number) throws IOException
	{
		if (!protocolEnabled)
			throw new IOException("Protocol mode is disabled");
		Channel channel = channels.get(number);
		if (channel == null)
		{
			channel = new Channel(number);
			channels.put(number, channel);
		}
		return channel;
	}

	/** Stops reading frames and ends the channels' input; the link's streams stay open. */
	public synchronized void close()
	{
		closed = true;
		for (Channel channel : channels.values())
			channel.endInput();
	}

	private void readFrames()
	{
		try
		{
			while (!closed)
			{
				if (inStream.available() <= 0)
				{
					pause();
					continue;
				}
				int start = inStream.read();
				if (start < 0)
					break;
				if (start != FRAME_START)
					continue;
				int channel = readByte();
				int hi = readByte();
				int lo = readByte();
				int length = (hi << 8) | lo;
				byte[] payload = new byte[length];
				int xor = channel ^ hi ^ lo;
				for (int i = 0; i < length; i++)
				{
					payload[i] = (byte) readByte();
					xor ^= payload[i] & 0xFF;
				}
				if (readByte() != xor)
					continue; // damaged frame
				if (channel == STATUS_CHANNEL)
				{
					if (length > 0)
						stateChanged(payload[0] & 0xFF);
				}
				else
				{
					Channel target;
					synchronized (this)
					{
						target = channels.get(channel);
					}
					if (target != null)
						target.deliver(payload);
				}
			}
		}
		catch (IOException e)
		{
			// the link is gone
		}
		finally
		{
			close();
		}
	}

	private int readByte() throws IOException
	{
		int b = inStream.read();
		if (b < 0)
			throw new IOException("Printer connection closed");
		return b;
	}

	private void stateChanged(int newState)
	{
		int changed = newState ^ state;
		state = newState;
		PrinterListener listener = printerListener;
		if (listener == null)
			return;
		if ((changed & 1) != 0)
			listener.onThermalHeadStateChanged((newState & 1) != 0);
		if ((changed & 2) != 0)
			listener.onPaperStateChanged((newState & 2) != 0);
		if ((changed & 4) != 0)
			listener.onBatteryStateChanged((newState & 4) != 0);
	}

	private void sendFrame(int channel, byte[] payload, int length) throws IOException
	{
		if (closed)
			throw new IOException("Protocol adapter is closed");
		int xor = channel ^ (length >> 8) ^ (length & 0xFF);
		for (int i = 0; i < length; i++)
			xor ^= payload[i] & 0xFF;
		synchronized (outStream)
		{
			outStream.write(FRAME_START);
			outStream.write(channel);
			outStream.write(length >> 8);
			outStream.write(length & 0xFF);
			outStream.write(payload, 0, length);
			outStream.write(xor);
			outStream.flush();
		}
	}

	private static void pause()
	{
		try
		{
			Thread.sleep(10);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/** One logical stream pair inside the framed link. */
	public class Channel
	{
		private final int number;
		private final PipedInputStream input;
		private final PipedOutputStream inputFeed;
		private final OutputStream output;

		Channel(int number) throws IOException
		{
			this.number = number;
			input = new PipedInputStream(8192);
			inputFeed = new PipedOutputStream(input);
			output = new ChannelOutputStream();
		}

		public InputStream getInputStream()
		{
			return input;
		}

		public OutputStream getOutputStream()
		{
			return output;
		}

		void deliver(byte[] payload) throws IOException
		{
			inputFeed.write(payload);
			inputFeed.flush();
		}

		void endInput()
		{
			try
			{
				inputFeed.close();
			}
			catch (IOException ignored)
			{
			}
		}

		/** Keeps written bytes and sends them as frames on flush. */
		private class ChannelOutputStream extends OutputStream
		{
			private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

			@Override
			public synchronized void write(int b) throws IOException
			{
				pending.write(b);
				if (pending.size() >= MAX_PAYLOAD)
					flush();
			}

			@Override
			public synchronized void flush() throws IOException
			{
				byte[] data = pending.toByteArray();
				pending.reset();
				for (int offset = 0; offset < data.length; offset += MAX_PAYLOAD)
				{
					int length = Math.min(MAX_PAYLOAD, data.length - offset);
					byte[] part = new byte[length];
					System.arraycopy(data, offset, part, 0, length);
					sendFrame(number, part, length);
				}
			}
		}
	}
}
