/*
 * Device stand-in: an ELM327 OBD-II adapter plugged into a car, on the far end of a Bluetooth
 * serial link (for runs and tests under Robolectric, e.g. on the streams of Robolectric's
 * ShadowBluetoothSocket). It reads commands ended by CR and answers in the adapter's text format,
 * ending each answer with the '>' prompt. AT commands set echo, line feeds, spaces and the
 * protocol; mode 01 requests are answered from the PID values the device keeps (set them with
 * setPid or setSpeed), and PIDs 00, 20 and 40 report which PIDs are kept. A request for a PID
 * that is not kept gets NO DATA; with a protocol other than automatic or the car's own, the car
 * does not answer (UNABLE TO CONNECT).
 */
package devices;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Elm327Device extends SerialDevice
{
	private static final String IDENTITY = "ELM327 v1.5";

	private final int carProtocol;
	private final Map<Integer, int[]> pids = new ConcurrentHashMap<>();
	private boolean echo;
	private boolean lineFeeds;
	private boolean spaces;
	private int protocol;
	private boolean protocolFound;
	private String lastCommand = "";

	/**
	 * @param carProtocol the car's protocol number, as in AT SP (1..C)
	 */
	public Elm327Device(int carProtocol)
	{
		super("Elm327Device");
		this.carProtocol = carProtocol;
		defaults();
	}

	private void defaults()
	{
		echo = true;
		lineFeeds = true;
		spaces = true;
		protocol = 0;
		protocolFound = false;
	}

	/** Keeps the data bytes the car answers for a mode 01 PID. */
	public void setPid(int pid, int... data)
	{
		pids.put(pid, data.clone());
	}

	public void removePid(int pid)
	{
		pids.remove(pid);
	}

	/** Vehicle speed, PID 0D, in km/h (0..255). */
	public void setSpeed(int kmh)
	{
		setPid(0x0D, kmh);
	}

	/** Engine speed, PID 0C, sent in quarters of a revolution per minute. */
	public void setRpm(int rpm)
	{
		int quarters = rpm * 4;
		setPid(0x0C, (quarters >> 8) & 0xFF, quarters & 0xFF);
	}

	@Override
	protected void serve(InputStream in, OutputStream out) throws IOException
	{
		StringBuilder line = new StringBuilder();
		int b;
		while (!isClosed() && (b = in.read()) >= 0)
		{
			if (b == '\n')
				continue;
			if (b != '\r')
			{
				line.append((char) b);
				continue;
			}
			String raw = line.toString();
			line.setLength(0);
			String answer = answer(raw);
			StringBuilder reply = new StringBuilder();
			String eol = lineFeeds ? "\r\n" : "\r";
			if (echo)
				reply.append(raw).append(eol);
			if (answer.length() > 0)
				reply.append(answer.replace("\r", eol)).append(eol);
			reply.append(eol).append('>');
			out.write(reply.toString().getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}
	}

	private String answer(String raw)
	{
		String command = raw.replace(" ", "").toUpperCase();
		if (command.isEmpty())
			command = lastCommand;
		lastCommand = command;
		if (command.startsWith("AT"))
			return atCommand(command.substring(2));
		return obdRequest(command);
	}

	private String atCommand(String at)
	{
		if (at.equals("Z") || at.equals("WS"))
		{
			defaults();
			return "\r" + IDENTITY;
		}
		if (at.equals("I"))
			return IDENTITY;
		if (at.equals("E0") || at.equals("E1"))
		{
			echo = at.endsWith("1");
			return "OK";
		}
		if (at.equals("L0") || at.equals("L1"))
		{
			lineFeeds = at.endsWith("1");
			return "OK";
		}
		if (at.equals("S0") || at.equals("S1"))
		{
			spaces = at.endsWith("1");
			return "OK";
		}
		if (at.startsWith("SP") || at.startsWith("TP"))
		{
			String value = at.substring(2);
			if (value.startsWith("A"))
				value = value.substring(1);
			try
			{
				protocol = Integer.parseInt(value, 16);
			}
			catch (NumberFormatException e)
			{
				return "?";
			}
			protocolFound = false;
			return "OK";
		}
		if (at.startsWith("AT") || at.startsWith("ST"))
			return "OK";
		return "?";
	}

	private String obdRequest(String request)
	{
		if (request.length() < 4 || !request.matches("[0-9A-F]+"))
			return "?";
		if (protocol != 0 && protocol != carProtocol)
			return "UNABLE TO CONNECT";
		String prefix = "";
		if (!protocolFound)
		{
			protocolFound = true;
			if (protocol == 0)
				prefix = "SEARCHING...\r";
		}
		int mode = Integer.parseInt(request.substring(0, 2), 16);
		int pid = Integer.parseInt(request.substring(2, 4), 16);
		int[] data = mode == 0x01 ? pidData(pid) : null;
		if (data == null)
			return prefix + "NO DATA";

		int[] bytes = new int[data.length + 2];
		bytes[0] = mode + 0x40;
		bytes[1] = pid;
		System.arraycopy(data, 0, bytes, 2, data.length);
		StringBuilder text = new StringBuilder(prefix);
		for (int i = 0; i < bytes.length; i++)
		{
			if (i > 0 && spaces)
				text.append(' ');
			text.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return text.toString();
	}

	private int[] pidData(int pid)
	{
		if (pid == 0x00 || pid == 0x20 || pid == 0x40)
		{
			long mask = 0;
			for (int kept : pids.keySet())
			{
				if (kept > pid && kept <= pid + 0x20)
					mask |= 1L << (0x20 - (kept - pid));
				else if (kept > pid + 0x20)
					mask |= 1; // PIDs of the next range are kept too
			}
			if (pid != 0x00 && mask == 0)
				return null;
			return new int[]{(int) (mask >> 24) & 0xFF, (int) (mask >> 16) & 0xFF, (int) (mask >> 8) & 0xFF, (int) mask & 0xFF};
		}
		return pids.get(pid);
	}
}
