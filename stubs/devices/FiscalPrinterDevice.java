/*
 * Device stand-in: an FMP-350 fiscal printer on the far end of a Bluetooth serial link (for runs
 * and tests under Robolectric). It reads the frames FPBase sends
 *   01 LEN SEQ CMD DATA.. 05 BCC(4) 03
 * answers a damaged frame with NAK (15), and every good one with
 *   01 LEN SEQ CMD DATA.. 04 S0..S5 05 BCC(4) 03
 * Commands it carries out (decimal): 90 device info ("1" basic, "#" extended), 48 open fiscal
 * receipt, 54 fiscal text line, 49 sale (name TAB vat-letter price [*quantity]), 53 payment in
 * cash of the whole sum, 56 close receipt, 62 date and time, 76 state of the fiscal receipt ("T").
 * Any other command sets "invalid command" in status byte 0; bad data sets "syntax error"; a
 * command not allowed in the current state sets byte 1 bit 1. Printed lines are kept in order.
 * Text is in code page 1251.
 */
package devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FiscalPrinterDevice extends SerialDevice
{
	private static final int PRE = 0x01;
	private static final int SEP = 0x04;
	private static final int PST = 0x05;
	private static final int EOT = 0x03;
	private static final int NAK = 0x15;
	private static final Charset CHARSET = Charset.forName("windows-1251");

	private final String model;
	private final String serialNumber;
	private final List<String> printed = Collections.synchronizedList(new ArrayList<String>());
	private final byte[] status = new byte[6];
	private boolean receiptOpen;
	private boolean paid;
	private int salesCount;
	private long sumCents;
	private int receiptCount;
	private int globalReceiptCount;

	public FiscalPrinterDevice(String model, String serialNumber)
	{
		super("FiscalPrinterDevice");
		this.model = model;
		this.serialNumber = serialNumber;
	}

	/** The lines printed so far, receipt after receipt. */
	public List<String> getPrintedLines()
	{
		synchronized (printed)
		{
			return new ArrayList<>(printed);
		}
	}

	public int getReceiptCount()
	{
		return receiptCount;
	}

	@Override
	protected void serve(InputStream in, OutputStream out) throws IOException
	{
		int b;
		while (!isClosed() && (b = in.read()) >= 0)
		{
			if (b != PRE)
				continue;
			int len = read(in) - 0x20;
			if (len < 4)
			{
				nak(out);
				continue;
			}
			byte[] block = new byte[len];
			block[0] = (byte) (len + 0x20);
			for (int i = 1; i < len; i++)
				block[i] = (byte) read(in);
			byte[] bcc = new byte[4];
			for (int i = 0; i < 4; i++)
				bcc[i] = (byte) read(in);
			if (read(in) != EOT || (block[len - 1] & 0xFF) != PST || !bcc(sum(block, 0, len)).equals(new String(bcc, CHARSET)))
			{
				nak(out);
				continue;
			}
			int seq = block[1] & 0xFF;
			int command = block[2] & 0xFF;
			String data = new String(block, 3, len - 4, CHARSET);
			String answer = execute(command, data);
			out.write(answerFrame(seq, command, answer));
			out.flush();
		}
	}

	private static void nak(OutputStream out) throws IOException
	{
		out.write(NAK);
		out.flush();
	}

	private byte[] answerFrame(int seq, int command, String answer)
	{
		byte[] data = answer.getBytes(CHARSET);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(PRE);
		frame.write(0x20 + 11 + data.length);
		frame.write(seq);
		frame.write(command);
		frame.write(data, 0, data.length);
		frame.write(SEP);
		frame.write(status, 0, status.length);
		frame.write(PST);
		byte[] head = frame.toByteArray();
		byte[] bcc = bcc(sum(head, 1, head.length)).getBytes(CHARSET);
		frame.write(bcc, 0, bcc.length);
		frame.write(EOT);
		return frame.toByteArray();
	}

	private static int sum(byte[] bytes, int from, int to)
	{
		int s = 0;
		for (int i = from; i < to; i++)
			s += bytes[i] & 0xFF;
		return s & 0xFFFF;
	}

	private static String bcc(int sum)
	{
		StringBuilder text = new StringBuilder(4);
		for (int shift = 12; shift >= 0; shift -= 4)
			text.append((char) (0x30 + ((sum >> shift) & 0x0F)));
		return text.toString();
	}

	private void resetStatus()
	{
		for (int i = 0; i < status.length; i++)
			status[i] = (byte) 0x80;
		if (receiptOpen)
			status[2] |= 0x08; // a fiscal receipt is open
		status[4] |= 0x02 | 0x04; // tax numbers and serial number programmed
		status[5] |= 0x02 | 0x08 | 0x10; // memory formatted, fiscal mode, tax rates set
	}

	private void syntaxError()
	{
		status[0] |= 0x01 | 0x20;
	}

	private void notAllowed()
	{
		status[1] |= 0x02;
		status[0] |= 0x20;
	}

	private String execute(int command, String data)
	{
		resetStatus();
		String answer;
		switch (command)
		{
			case 90:
				answer = deviceInfo(data);
				break;
			case 48:
				answer = openReceipt(data);
				break;
			case 54:
				answer = fiscalText(data);
				break;
			case 49:
				answer = sale(data);
				break;
			case 53:
				answer = payInCash(data);
				break;
			case 56:
				answer = closeReceipt();
				break;
			case 62:
				answer = new SimpleDateFormat("dd-MM-yy HH:mm:ss", Locale.ENGLISH).format(new Date());
				break;
			case 76:
				answer = (receiptOpen ? "1" : "0") + "," + salesCount + "," + money(sumCents) + "," + money(paid ? sumCents : 0);
				break;
			default:
				status[0] |= 0x02 | 0x20; // invalid command code
				answer = "";
		}
		if (receiptOpen)
			status[2] |= 0x08;
		else
			status[2] &= ~0x08;
		return answer;
	}

	private String deviceInfo(String data)
	{
		if (data.equals("1"))
			return model + " 1.00 01Jan20 1200,FFFF,00000000," + serialNumber;
		if (data.equals("#"))
			return "2,30," + model + ",0,1,100,0," + serialNumber;
		syntaxError();
		return "";
	}

	private String openReceipt(String data)
	{
		if (data.split(",", -1).length != 3)
		{
			syntaxError();
			return "";
		}
		if (receiptOpen)
		{
			notAllowed();
			return "";
		}
		receiptOpen = true;
		paid = false;
		salesCount = 0;
		sumCents = 0;
		receiptCount++;
		globalReceiptCount++;
		printed.add("FISCAL RECEIPT " + receiptCount);
		return receiptCount + "," + globalReceiptCount;
	}

	private String fiscalText(String data)
	{
		if (!receiptOpen || paid)
		{
			notAllowed();
			return "";
		}
		int tab = data.indexOf('\t');
		printed.add(tab >= 0 ? data.substring(0, tab) : data);
		return "";
	}

	private String sale(String data)
	{
		if (!receiptOpen || paid)
		{
			notAllowed();
			return "";
		}
		int tab = data.indexOf('\t');
		if (tab < 0 || tab + 2 > data.length())
		{
			syntaxError();
			return "";
		}
		String name = data.substring(0, tab);
		char vat = data.charAt(tab + 1);
		String amount = data.substring(tab + 2);
		double quantity = 1.0;
		int star = amount.indexOf('*');
		long priceCents;
		try
		{
			if (star >= 0)
			{
				quantity = Double.parseDouble(amount.substring(star + 1));
				amount = amount.substring(0, star);
			}
			priceCents = Math.round(Double.parseDouble(amount) * 100);
		}
		catch (NumberFormatException e)
		{
			syntaxError();
			return "";
		}
		if (vat < 'A' || vat > 'H')
		{
			syntaxError();
			return "";
		}
		long lineCents = Math.round(priceCents * quantity);
		sumCents += lineCents;
		salesCount++;
		printed.add(name.trim() + " " + money(lineCents) + " " + vat);
		return "";
	}

	private String payInCash(String data)
	{
		if (!receiptOpen || salesCount == 0)
		{
			notAllowed();
			return "";
		}
		if (!data.isEmpty())
		{
			syntaxError();
			return "";
		}
		paid = true;
		printed.add("TOTAL " + money(sumCents));
		printed.add("CASH " + money(sumCents));
		return "R" + money(0);
	}

	private String closeReceipt()
	{
		if (!receiptOpen || !paid)
		{
			notAllowed();
			return "";
		}
		receiptOpen = false;
		printed.add("FISCAL RECEIPT " + receiptCount + " CLOSED");
		return receiptCount + "," + globalReceiptCount;
	}

	private static String money(long cents)
	{
		return String.format(Locale.ENGLISH, "%d.%02d", cents / 100, Math.abs(cents % 100));
	}
}
