/*
 * Stand-in for the Mirivo fiscal printer driver base class com.mirivo.fiscalprinter.FPBase
 * (device driver, no served artifact). It frames each command onto the given streams, reads the
 * device's answer, keeps the answer's six status bytes in mSB and lets the subclass decide in
 * CHECK_STATUS which of them are errors.
 *
 * Frame sent:      01 LEN SEQ CMD DATA.. 05 BCC BCC BCC BCC 03
 * Answer received: 01 LEN SEQ CMD DATA.. 04 S0 S1 S2 S3 S4 S5 05 BCC BCC BCC BCC 03
 * LEN is 0x20 plus the number of bytes from LEN to 05; SEQ runs from 0x20 to 0x7F; BCC is the sum
 * of the bytes from LEN to 05, sent as four hex nibbles each added to 0x30. While the device is
 * busy it sends 16 (SYN); it answers a damaged frame with 15 (NAK), and the frame is sent again.
 * DATA is text in the code page given to the constructor (1251 or 1252).
 */
package com.mirivo.fiscalprinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

public abstract class FPBase
{
	private static final int PRE = 0x01;
	private static final int SEP = 0x04;
	private static final int PST = 0x05;
	private static final int EOT = 0x03;
	private static final int NAK = 0x15;
	private static final int SYN = 0x16;
	private static final int SEQ_FIRST = 0x20;
	private static final int SEQ_LAST = 0x7F;
	private static final int MAX_DATA = 0xFF - 0x20 - 4;
	private static final int STATUS_SIZE = 6;
	/** How long the device may stay silent; each SYN starts the wait again. */
	private static final long ANSWER_TIMEOUT_MS = 3000;
	private static final int MAX_REPEATS = 3;

	/** Status bytes of the last answer. */
	protected byte[] mSB = new byte[STATUS_SIZE];

	private final InputStream inStream;
	private final OutputStream outStream;
	private final Charset charset;
	private int seq = SEQ_FIRST;
	private boolean chkInputParams;
	private boolean autoCutInputParams;
	private int languageIndex;

	/**
	 * @param encoding Windows code page of the command text, e.g. 1251 or 1252
	 */
	public FPBase(InputStream inStream, OutputStream outStream, int encoding)
	{
		if (inStream == null || outStream == null)
			throw new IllegalArgumentException("No device streams");
		try
		{
			charset = Charset.forName("windows-" + encoding);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Unsupported encoding " + encoding);
		}
		this.inStream = inStream;
		this.outStream = outStream;
	}

	/**
	 * Sets the driver options and asks the device who it is.
	 */
	protected abstract void INIT(boolean chkInputParams, boolean autoCutInputParams) throws IOException, FiscalPrinterException;

	/**
	 * Turns the status bytes in mSB into a FiscalPrinterException where they report a fault.
	 */
	protected abstract void CHECK_STATUS() throws FiscalPrinterException;

	/**
	 * Sends one command with its data and returns the data of the device's answer.
	 */
	public synchronized String customCommand(int command, String data) throws IOException, FiscalPrinterException
	{
		byte[] body = (data == null ? "" : data).getBytes(charset);
		if (body.length > MAX_DATA)
			throw new IllegalArgumentException("Command data too long: " + body.length);
		int frameSeq = seq;
		seq = seq >= SEQ_LAST ? SEQ_FIRST : seq + 1;
		byte[] frame = buildFrame(frameSeq, command, body);

		for (int attempt = 0; attempt < MAX_REPEATS; attempt++)
		{
			outStream.write(frame);
			outStream.flush();
			byte[] answer = readAnswer(frameSeq, command);
			if (answer == null)
				continue; // NAK: the device got a damaged frame
			return new String(answer, charset);
		}
		throw new IOException("Device refused command " + command);
	}

	private byte[] buildFrame(int frameSeq, int command, byte[] body)
	{
		ByteArrayOutputStream frame = new ByteArrayOutputStream(body.length + 10);
		frame.write(PRE);
		frame.write(0x20 + 4 + body.length);
		frame.write(frameSeq);
		frame.write(command);
		frame.write(body, 0, body.length);
		frame.write(PST);
		byte[] head = frame.toByteArray();
		writeBcc(frame, checksum(head, 1, head.length));
		frame.write(EOT);
		return frame.toByteArray();
	}

	/**
	 * Reads the answer to the frame with the given sequence number; null when the device sent NAK.
	 */
	private byte[] readAnswer(int frameSeq, int command) throws IOException
	{
		while (true)
		{
			int b = readByte();
			if (b == SYN)
				continue;
			if (b == NAK)
				return null;
			if (b != PRE)
				continue;

			int len = readByte() - 0x20;
			if (len < 11)
				throw new IOException("Bad answer length " + len);
			byte[] block = new byte[len];
			block[0] = (byte) (len + 0x20);
			for (int i = 1; i < len; i++)
				block[i] = (byte) readByte();
			byte[] bcc = new byte[4];
			for (int i = 0; i < 4; i++)
				bcc[i] = (byte) readByte();
			if (readByte() != EOT)
				throw new IOException("Answer not terminated");
			if (!checkBcc(bcc, checksum(block, 0, block.length)))
				throw new IOException("Answer checksum mismatch");
			if ((block[len - 1] & 0xFF) != PST || (block[len - 1 - STATUS_SIZE - 1] & 0xFF) != SEP)
				throw new IOException("Answer malformed");
			if ((block[1] & 0xFF) != frameSeq)
				continue; // a late answer to an earlier frame
			if ((block[2] & 0xFF) != command)
				throw new IOException("Answer to command " + (block[2] & 0xFF) + " instead of " + command);

			int dataEnd = len - 1 - STATUS_SIZE - 1;
			byte[] answer = new byte[dataEnd - 3];
			System.arraycopy(block, 3, answer, 0, answer.length);
			byte[] status = new byte[STATUS_SIZE];
			System.arraycopy(block, dataEnd + 1, status, 0, STATUS_SIZE);
			mSB = status;
			CHECK_STATUS();
			return answer;
		}
	}

	private int readByte() throws IOException
	{
		long deadline = System.currentTimeMillis() + ANSWER_TIMEOUT_MS;
		while (inStream.available() <= 0)
		{
			if (System.currentTimeMillis() > deadline)
				throw new IOException("No answer from the fiscal printer");
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new IOException("Interrupted while waiting for the fiscal printer");
			}
		}
		int b = inStream.read();
		if (b < 0)
			throw new IOException("Fiscal printer connection closed");
		return b;
	}

	private static int checksum(byte[] bytes, int from, int to)
	{
		int sum = 0;
		for (int i = from; i < to; i++)
			sum += bytes[i] & 0xFF;
		return sum & 0xFFFF;
	}

	private static void writeBcc(ByteArrayOutputStream out, int sum)
	{
		for (int shift = 12; shift >= 0; shift -= 4)
			out.write(0x30 + ((sum >> shift) & 0x0F));
	}

	private static boolean checkBcc(byte[] bcc, int sum)
	{
		ByteArrayOutputStream expected = new ByteArrayOutputStream(4);
		writeBcc(expected, sum);
		byte[] e = expected.toByteArray();
		for (int i = 0; i < 4; i++)
			if (e[i] != bcc[i])
				return false;
		return true;
	}

	/**
	 * Splits a device answer at any of the delimiters; empty fields keep their places.
	 */
	public String[] split(String text, String[] delimiters)
	{
		if (text == null)
			text = "";
		StringBuilder regex = new StringBuilder();
		for (String delimiter : delimiters)
		{
			if (regex.length() > 0)
				regex.append('|');
			regex.append(Pattern.quote(delimiter));
		}
		return text.split(regex.toString(), -1);
	}

	public int toInt(String value)
	{
		return Integer.parseInt(value.trim());
	}

	public double toDouble(String value)
	{
		return Double.parseDouble(value.trim());
	}

	/** Whether bit bitIndex (0 = lowest) of status byte byteIndex is set in the last answer. */
	public boolean getStatusBitBol(int byteIndex, int bitIndex)
	{
		return (mSB[byteIndex] & (1 << bitIndex)) != 0;
	}

	/** Whether commands check their arguments before sending them. */
	public boolean getChkInputParams()
	{
		return chkInputParams;
	}

	public void setChkInputParams(boolean chkInputParams)
	{
		this.chkInputParams = chkInputParams;
	}

	/** Whether receipts are cut when they close. */
	public boolean getAutoCutInputParams()
	{
		return autoCutInputParams;
	}

	public void setAutoCutInputParams(boolean autoCutInputParams)
	{
		this.autoCutInputParams = autoCutInputParams;
	}

	/** Language of the driver's own texts; 0 is English. */
	public void setLanguageIndex(int languageIndex)
	{
		this.languageIndex = languageIndex;
	}

	/** Closes both device streams. */
	public void close()
	{
		try
		{
			inStream.close();
		}
		catch (IOException ignored)
		{
		}
		try
		{
			outStream.close();
		}
		catch (IOException ignored)
		{
		}
	}
}
