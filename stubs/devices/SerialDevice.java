/*
 * What the device stand-ins (Elm327Device, FiscalPrinterDevice, ReceiptPrinterDevice) share: once
 * attached to the streams of a serial link, a daemon thread named after the device serves the host
 * until the link is gone or the device is closed.
 */
package devices;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SerialDevice
{
	private final String name;
	private volatile boolean closed;
	private Thread thread;

	protected SerialDevice(String name)
	{
		this.name = name;
	}

	/** Starts answering on the given streams. */
	public void attach(final InputStream fromHost, final OutputStream toHost)
	{
		thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					serve(fromHost, toHost);
				}
				catch (IOException e)
				{
					// the link is gone
				}
			}
		}, name);
		thread.setDaemon(true);
		thread.start();
	}

	public void close()
	{
		closed = true;
		if (thread != null)
			thread.interrupt();
	}

	protected boolean isClosed()
	{
		return closed;
	}

	/** Reads the host's data and answers, until the link ends or isClosed(). */
	protected abstract void serve(InputStream in, OutputStream out) throws IOException;

	/** The next byte; IOException when the link has ended. */
	protected static int read(InputStream in) throws IOException
	{
		int b = in.read();
		if (b < 0)
			throw new IOException("closed");
		return b;
	}
}
