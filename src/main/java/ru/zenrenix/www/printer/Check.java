/*
 * Holds one receipt: the bill text built up by addData, the total, the VAT code and the charset,
 * and turns the bill into printer bytes or a string. A bill whose first character is '#' is read
 * as a run of "#XX" hex triplets, one byte each. Any other bill is encoded with charsetName.
 * Printers call getDataForPrinter or getStringForPrinter after the bill is filled, because an
 * empty bill throws NullPointerException. setTotalSum re-encodes the sum with the charset current
 * at that moment, so it should follow setCharsetName.
 */
package ru.zenrenix.www.printer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.IllegalFormatCodePointException;
import java.util.Locale;

import ru.zenrenix.www.misc.DriverInfo;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class Check implements Serializable
{
	private DriverInfo driverInfo;
	/**
	 * Starts empty and only grows through addData; nothing here clears it, so one Check holds one
	 * receipt.
	 */
	private String bill = "";
	private boolean bill_in_text;
	/**
	 * Two-decimal text with a dot, as setTotalSum writes it; it is sent unchanged as the price of
	 * the fiscal sale line and in the text summary line.
	 */
	private String totalSum = "0.00";
	private String vat = "A";
	/**
	 * Used to encode a plain bill and to decode the bytes of a hex bill; PrinterManager also maps
	 * it to the FMP350 encoding.
	 */
	private String charsetName = "windows-1251";

	public Check(DriverInfo driverInfo)
	{
		this.driverInfo = driverInfo;
	}

	DriverInfo getDriverInfo()
	{
		return this.driverInfo;
	}

	String getBill()
	{
		return this.bill;
	}

	/**
	 * Appends with no separator; lines meant to print separately must be joined with "\r\n", which
	 * the printers split on.
	 */
	public void addData(String data)
	{
		bill += data;
	}

	public String getCharsetName()
	{
		return this.charsetName;
	}

	public void setCharsetName(String charsetName)
	{
		this.charsetName = charsetName;
	}

	String getVAT()
	{
		return this.vat;
	}

	public void setVAT(String vat)
	{
		this.vat = vat;
	}

	public void setTotalSum(float value)
	{
		// Locale.ENGLISH forces a dot separator, so 12.5f becomes "12.50" whatever the device
		// locale is.
		this.totalSum = decodeUtf8ToCharsetName(String.format(Locale.ENGLISH, "%.2f", value));
	}

	String getTotalSum()
	{
		return totalSum;
	}

	byte[] getDataForPrinter() throws IllegalFormatCodePointException, UnsupportedEncodingException, NullPointerException
	{
		// A bill that is empty by Utils.isEmpty surfaces as NullPointerException, which
		// PrinterManager reports as a missing-bill warning or error.
		if (Utils.isEmpty(bill))
			throw new NullPointerException();
		// Encoded bill consists of "#XX" hex triplets
		if (bill.indexOf("#") == 0 && bill.length() % 3 != 0)
			throw new IllegalArgumentException();
		// Only the first character picks the mode: "#41#42" (length 6) gives two bytes, while
		// "#41#4" has already been rejected with IllegalArgumentException.
		return bill.indexOf("#") == 0 ? decodeCheckToData(bill) : bill.getBytes(charsetName);
	}

	String getStringForPrinter() throws IllegalFormatCodePointException, UnsupportedEncodingException, NullPointerException
	{
		if (Utils.isEmpty(bill))
			throw new NullPointerException();
		if (bill.indexOf("#") == 0 && bill.length() % 3 != 0)
			throw new IllegalArgumentException();
		// The plain branch encodes with charsetName and reads the bytes back with the same
		// charset.
		return bill.indexOf("#") == 0 ? decodeCheckToStr(bill) : new String(bill.getBytes(charsetName), charsetName);
	}

	private byte[] decodeCheckToData(String dataStr) throws UnsupportedEncodingException
	{
		byte[] decodeArray;
		try
		{
			// One byte per three characters; both callers have already checked that the length is
			// a multiple of 3.
			decodeArray = new byte[dataStr.length() / 3];
			int k = 0;
			for (int i = 0; i < dataStr.length(); i += 3)
			{
				// "#4F" becomes "0x4F" for Integer.decode; a triplet with non-hex characters
				// throws NumberFormatException, which ends up in the catch below.
				Integer code = Integer.decode(dataStr.substring(i, i + 3).replaceAll("#", "0x"));
				if (code <= 255)
				{
					decodeArray[k] = code.byteValue();
					k++;
				}
				else
					Logger.error("ALARM Code " + code + " i = " + i);
			}
			return decodeArray;
		}
		catch (Exception e)
		{
			// Any parse or index failure becomes UnsupportedEncodingException, so callers see one
			// checked type for a malformed hex bill.
			throw new UnsupportedEncodingException();
		}
	}

	private String decodeCheckToStr(String dataStr)
	{
		try
		{
			byte[] decodeArray = decodeCheckToData(dataStr);
			return new String(decodeArray, charsetName);
		}
		catch (Exception e)
		{
			// Failures are logged and an empty string is returned, so text printers get nothing
			// for that bill instead of an exception.
			Logger.error(e);
		}
		return "";
	}

	private String decodeUtf8ToCharsetName(String totalSum)
	{
		String decodeSumm;
		try
		{
			// Encodes and decodes with the same charset; digits and the dot pass through
			// unchanged.
			decodeSumm = new String(totalSum.getBytes(charsetName), charsetName);
		}
		catch (Exception e)
		{
			Logger.error(e);
			// An unknown charsetName leaves the text as it was formatted.
			decodeSumm = totalSum;
		}
		return decodeSumm;
	}
}
