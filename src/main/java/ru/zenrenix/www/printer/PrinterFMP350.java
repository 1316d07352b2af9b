/*
 * Talks to a Mirivo fiscal printer through FPBase custom commands. The constructor turns input
 * checking off and auto-cut on, then detectDevice queries the device to fill deviceType and
 * modelType. CHECK_STATUS uses those two fields to decide which status bits become
 * FiscalPrinterException. printCheck then runs a fixed sequence: open a receipt with driver data,
 * send one free-text command per bill line, send one sale line with the VAT code and total, then
 * call totalInCash and closeFiscalReceipt.
 */
package ru.zenrenix.www.printer;

import com.mirivo.fiscalprinter.FPBase;
import com.mirivo.fiscalprinter.FiscalPrinterException;
import com.mirivo.fiscalprinter.FiscalResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.interfaces.IPrinter;
import ru.zenrenix.www.misc.DriverInfo;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

class PrinterFMP350 extends FPBase implements IPrinter
{
	/**
	 * Set by detectDevice; it stays 0 until then, which selects the short status check.
	 */
	private int deviceType;
	/**
	 * Only 200001 enables the full status check.
	 */
	private int modelType;

	PrinterFMP350(InputStream inStream, OutputStream outStream, int encoding) throws IOException, IllegalArgumentException
	{
		super(inStream, outStream, encoding);
		try
		{
			// IsChkInputParams false makes openFiscalReceipt skip its argument checks.
			INIT(false, true);
		}
		catch (IOException e)
		{
			// Closes the base streams before rethrowing, so a failed detection leaves nothing
			// open.
			close();
			throw e;
		}
	}

	private int getDeviceType()
	{
		return deviceType;
	}

	static int getEncoding(String charsetName)
	{
		// Any name other than windows-1251, in any letter case, gives 1252.
		return charsetName.equalsIgnoreCase("windows-1251") ? 1251 : 1252;
	}

	@Override
	public boolean printCheck(Check check) throws IOException
	{
		DriverInfo driverInfo = check.getDriverInfo();
		// Seller fields are the driver name, the login, and the plate joined to the car mark with
		// no separator.
		openFiscalReceipt(driverInfo.drvName, Preferences.getLogin(), driverInfo.drvCarGosnumber + driverInfo.drvCarMark);
		if(!Utils.isEmpty(check.getBill())) {
			String[] parts = check.getStringForPrinter().split("\r\n");
			for (String part : parts) {
					// One text command per line; blank lines are dropped inside
					// printFiscalReceipt.
					printFiscalReceipt(part);
			}
		}
		// The item name is a single space; the VAT code and total come straight from the Check.
		printFiscalReceipt(" ", check.getVAT(), check.getTotalSum());
		// Each step throws on failure, which stops the sequence and leaves the later commands
		// unsent.
		totalInCash();
		closeFiscalReceipt();
		return true;
	}

	@Override
	public boolean isConnected()
	{
		String result;
		boolean empty;
		try
		{
			// Any non-empty reply counts as connected; an empty reply or any exception gives
			// false.
			result = customCommand(0x3E, "");
			Logger.info("isConnected " + result);
			empty = result.equals("");
		}
		catch (Exception e)
		{
			Logger.error(e);
			return false;
		}
		return !empty;
	}

	@Override
	protected void INIT(boolean IsChkInputParams, boolean IsAutoCutInputParams) throws IOException, IllegalArgumentException
	{
		setAutoCutInputParams(IsAutoCutInputParams);
		setChkInputParams(IsChkInputParams);
		setLanguageIndex(0);
		detectDevice();
	}

	@Override
	protected void CHECK_STATUS() throws FiscalPrinterException
	{
		// Bits are tested in order and the first set bit decides the message; any other type or
		// model passes every status.
		if (getDeviceType() == 0)
		{
			// While deviceType is 0, as during the first detectDevice query, only bits 1 and 0 of
			// byte 0 raise, the same two bits that detectDevice tolerates.
			if ((mSB[0] & 2) > 0)
				throw new FiscalPrinterException("Code of incoming command is invalid", mSB);
			else if ((mSB[0] & 1) > 0)
				throw new FiscalPrinterException("Incoming data has syntax error.", mSB);
		}
		else if (modelType == 200001)
		{
			// Byte 0 bit 32 is tested first, so when it is set the general message wins over the
			// specific cause in later bytes.
			if ((mSB[0] & 32) > 0)
				throw new FiscalPrinterException("General error - OR of all errors marked with #.", mSB);
			else if ((mSB[0] & 16) > 0)
				throw new FiscalPrinterException("# Failure in printing mechanism", mSB);
			else if ((mSB[0] & 4) > 0)
				throw new FiscalPrinterException("Printer clock is not set", mSB);
			else if ((mSB[0] & 2) > 0)
				throw new FiscalPrinterException("# Invalid command code", mSB);
			else if ((mSB[0] & 1) > 0)
				throw new FiscalPrinterException("# Incoming data has syntax error", mSB);
			else if ((mSB[1] & 16) > 0)
				throw new FiscalPrinterException("# RAM failure after power ON", mSB);
			else if ((mSB[1] & 4) > 0)
				throw new FiscalPrinterException("# Operational memory was cleared", mSB);
			else if ((mSB[1] & 2) > 0)
				throw new FiscalPrinterException("# Command cannot be performed in the current fiscal mode", mSB);
			else if ((mSB[1] & 1) > 0)
				throw new FiscalPrinterException("# If during command some of the fields for the sums overflow", mSB);
			else if ((mSB[2] & 4) > 0)
				throw new FiscalPrinterException("Electronic journal end", mSB);
			else if ((mSB[2] & 1) > 0)
				throw new FiscalPrinterException("# Out of paper", mSB);
			else if ((mSB[4] & 32) > 0)
				throw new FiscalPrinterException("OR of all mistakes marked by *", mSB);
			else if ((mSB[4] & 16) > 0)
				throw new FiscalPrinterException("* Fiscal memory is full", mSB);
			else if ((mSB[4] & 1) > 0)
				throw new FiscalPrinterException("* Fiscal memory write error", mSB);
			else if ((mSB[5] & 32) > 0)
				throw new FiscalPrinterException("Error reading fiscal memory", mSB);
			else if ((mSB[5] & 4) > 0)
				throw new FiscalPrinterException("* Last record in the fiscal memory is not successful", mSB);
			else if ((mSB[5] & 1) > 0)
				throw new FiscalPrinterException("* Fiscal memory is in read-only mode", mSB);
		}
	}

	private FiscalResponse detectDevice() throws IOException, IllegalArgumentException
	{
		String answer = "";
		boolean someErrors = false;
		FiscalResponse response = new FiscalResponse(7);
		try
		{
			// The first query, with data "1", returns the name string; the second, with "#",
			// returns the type fields.
			answer = customCommand(0x5A, "1");
		}
		catch (FiscalPrinterException e)
		{
			byte[] st = e.getStatusBytes();
			// Only status bits 1 and 0 of byte 0 are tolerated: they set someErrors and leave the
			// answer empty, and anything else is rethrown.
			if (((st[0] & 2) <= 0) && ((st[0] & 1) <= 0))
				throw e;
			someErrors = true;
		}
		catch (IOException e)
		{
			close();
			throw e;
		}
		// Splits on commas and spaces; the first seven fields fill the response.
		String[] fields = split(answer, new String[]{",", " "});
		response.put("DeviceName", fields[0]);
		response.put("FwRev", fields.length > 1 ? fields[1] : "");
		response.put("FwDate", fields.length > 2 ? fields[2] : "");
		response.put("FwTime", fields.length > 3 ? fields[3] : "");
		response.put("Chk", fields.length > 4 ? fields[4] : "");
		response.put("Sw", fields.length > 5 ? fields[5] : "");
		response.put("Serial", fields.length > 6 ? fields[6] : "");

		modelType = -1;
		deviceType = -1;
		// A guess based on the name, which stays in effect only if the second query fails.
		if (response.get("DeviceName").contains("FP-350CRX"))
		{
			modelType = 200001;
			deviceType = 2;
		}
		try
		{
			answer = customCommand(0x5A, "#");
		}
		catch (FiscalPrinterException e)
		{
			byte[] st = e.getStatusBytes();
			if (((st[0] & 2) <= 0) && ((st[0] & 1) <= 0))
				throw e;
			someErrors = true;
		}
		catch (IOException e)
		{
			close();
			throw e;
		}
		// After any tolerated error the name-based values stand.
		if (someErrors)
			return response;

		fields = split(answer, new String[]{","});
		deviceType = toInt(fields[0]);
		int printerGroup = toInt(fields[1]);
		String printerModel = fields[2];
		modelType = -1;
		// A successful second query replaces the guess: type 2 with group 31 leaves modelType at
		// -1, so CHECK_STATUS raises nothing for it.
		if ((deviceType == 2) && (printerGroup == 30) &&
				printerModel.equals("FMP-350KL"))
		{
			modelType = 200001;
		}
		return response;
	}

	private FiscalResponse printFiscalReceipt(String stringText) throws IOException, IllegalArgumentException
	{
		// Tabs inside the text are removed, because the command data puts a tab after it.
		stringText = stringText.replaceAll("\\t","");
		// Lines longer than 45 keep their first 45 characters: 50 characters become 45, and a
		// line of exactly 45 is kept whole.
		if(stringText.length() > 45) {
			stringText = stringText.substring(0,45);
		}
		// An empty line, such as one left between two consecutive CRLFs, sends nothing.
		if(stringText.length() > 0) {
		customCommand(0x36, stringText + "\t");
		}
		return new FiscalResponse(0);
	}

	private FiscalResponse openFiscalReceipt(String sellerPass, String sellerNum, String accessPass) throws IOException, IllegalArgumentException
	{
		// Checked only when input checking is on, and INIT here turns it off.
		if (getChkInputParams())
		{
			if (sellerNum == null)
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (sellerNum.length() == 0)
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (toInt(sellerNum) > 0x5F5E0FF)
				throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
			if (accessPass == null)
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (accessPass.length() == 0)
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			if (toInt(accessPass) > 0x1869F)
				throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
		}
		// The "" prefix turns a null sellerPass into the text "null"; the fields are
		// comma-separated.
		String answer = customCommand(0x30, ("" + sellerPass) + "," + sellerNum + "," + accessPass);
		FiscalResponse response = new FiscalResponse(1);
		response.put("deviceAnswer", answer);
		return response;
	}

	private FiscalResponse printFiscalReceipt(String itemName, String deptCode, String itemPrice) throws IOException, IllegalArgumentException
	{
		// The department code and price are joined with no separator: " ", "A", "12.50" gives "
		// \tA12.50".
		customCommand(0x31, ("" + itemName) + "\t" + deptCode + itemPrice);
		return new FiscalResponse(0);
	}

	private FiscalResponse totalInCash() throws IOException, IllegalArgumentException
	{
		String answer = customCommand(0x35, "");
		String[] fields = split(answer, new String[]{","});
		FiscalResponse response = new FiscalResponse(2);
		// The first character of the first field goes to PaidCode and the rest to Amount_Out:
		// "F1250" gives "F" and "1250".
		response.put("PaidCode", fields[0].substring(0, 1));
		response.put("Amount_Out", fields[0].substring(1));
		return response;
	}

	private FiscalResponse closeFiscalReceipt() throws IOException, IllegalArgumentException
	{
		String answer = customCommand(0x38,"");
		String[] fields = split(answer, new String[]{","});
		FiscalResponse response = new FiscalResponse(2);
		// The length checks let a short reply through without index errors.
		if (fields.length > 0)
			response.put("receiptCount", fields[0]);
		if (fields.length > 1)
			response.put("globalReceiptCount", fields[1]);
		return response;
	}

}
