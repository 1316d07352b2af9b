/*
 * Drives a fiscal printer by building delimited data strings, sending them with a numeric command
 * code through customCommand, and splitting each answer into named FiscalResponse fields. The
 * constructor runs INIT, which sets the input-checking flags and then calls detectDevice.
 * detectDevice sends command 90 twice to fill the identity fields and choose a model type, and
 * setModelRestrictions then stores the operator, password and till defaults that openFiscalCheck
 * sends. CHECK_STATUS turns bits of the status bytes in mSB into FiscalPrinterException messages,
 * and getStatusBitEnStr returns a text for any single status bit. checkAndResolve combines a
 * status query with cancel or close commands for a receipt the printer reports as open.
 */
package com.mirivo.fiscalprinter.mwi;

import com.mirivo.fiscalprinter.FPBase;
import com.mirivo.fiscalprinter.FiscalPrinterException;
import com.mirivo.fiscalprinter.FiscalResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The identity fields below are written only by detectDevice. Before it runs they hold Java
 * defaults, so the numeric ones are 0 and the strings are null. After detection, every numeric
 * field holds -1 unless a match or a parsed extended answer set it.
 */
public class FMP350MWI extends FPBase {
	/**
	 * Set to 2 when the basic device name matches, or parsed from the first field of the extended
	 * answer. It is -1 when neither applies. CHECK_STATUS uses a separate, shorter bit check only
	 * when this value is 0.
	 */
	private int deviceType;
	/**
	 * Becomes 200001 only when the name match or the extended three-way match succeeds, otherwise
	 * -1. INIT uses it to decide whether to call setModelRestrictions, and CHECK_STATUS uses it to
	 * pick the full set of error bits.
	 */
	private int modelType;
	/**
	 * Parsed from the second field of the extended answer. The extended model match requires it to
	 * be 30.
	 */
	private int countryCode;
	private int deviceDealerCode;
	/**
	 * Parsed from the fifth field of the extended answer. It stays -1 for devices that reject the
	 * extended query.
	 */
	private int oMajorVersion;
	/**
	 * Parsed from the sixth field of the extended answer. It stays -1 when only basic info is
	 * available.
	 */
	private int oBuildNumber;
	/**
	 * First taken from the basic answer. It is then overwritten by the third field of the extended
	 * answer when that query succeeds, so the two queries can report different name strings.
	 */
	private String deviceName;
	/**
	 * Taken from the seventh basic field. It is replaced by the eighth extended field when the
	 * extended query is accepted.
	 */
	private String serialNumber;
	/**
	 * These three defaults are assigned only inside setModelRestrictions, for modelType 200001.
	 * openFiscalCheck concatenates them as they stand into its command data.
	 */
	private String defaultOpCode;
	private String defaultOpPass;
	private String defaultTillNumber;
	/**
	 * Set by detectDevice when either command 90 query is rejected with the invalid-command or
	 * syntax-error bit. It makes detection stop after the basic fields.
	 */
	private boolean isOldDevice;

	/**
	 * Retrieves device type
	 * 
	 * @return device type
	 */
	public int getDeviceType() {
		// Returns -1 after a detection that found no match and got no extended answer. It returns
		// 0 only before detectDevice has run, or when the extended answer's first field parses to
		// 0.
		return deviceType;
	}

	/**
	 * Retrieves model type
	 * 
	 * @return model type
	 */
	public int getModelType() {
		// Returns 200001 for the one model this class recognises, otherwise -1 after detection.
		return modelType;
	}
	
/**
	 * Retrieves country code
	 * 
	 * @return country code
	 */
	public int getCountryCode() {
		return countryCode;
	}
	
	
	/**
	 * Retrieves dealer code
	 * 
	 * @return dealer code
	 */
	public int getDealerCode() {
		return deviceDealerCode;
	}
	
	/**
	 * Retrieves major version number
	 * 
	 * @return major version
	 */
	public int getOMajorVersion() {
		return oMajorVersion;
	}
	
	
	/**
	 * Retrieves build number
	 * 
	 * @return build number
	 */
	public int getOBuildNumber() {
		return oBuildNumber;
	}
	
	
	/**
	 * Retrieves device name
	 * 
	 * @return device name
	 */
	public String getDeviceName() {
		return deviceName;
	}
	
	
	/**
	 * Retrieves serial number
	 * 
	 * @return serial number of device
	 */
	public String getSerialNumber() {
		return serialNumber;
	}
	
	
	/**
	 * Sets device restrictions.
	 * 
	 */
	private void setModelRestrictions() {
		// Only modelType 200001 has defaults. For any other value the switch falls through and the
		// three default fields keep whatever they held before.
		switch (modelType) {
		case 200001:
			defaultOpCode = "1";
			defaultOpPass = "0000";
			defaultTillNumber = "1";
		break;
		}
	}
	
	/**
	 * Device detection routine. 
	 * 
	 * It first sends command 90 with "1" and reads the device name, firmware
	 * and serial number. If the device answers with an "invalid command code"
	 * or "syntax error" status, it is treated as an old device.
	 * Then it sends command 90 with "#" to read the extended device info
	 * (type, country, name, dealer code, version, build and serial number).
	 * Old devices keep only the basic info.
	 * 
	 * @return Information of device
	 * @throws IOException
	 */
	private FiscalResponse detectDevice() throws IOException, FiscalPrinterException, IllegalArgumentException {
		// Starts empty so that, when the first query is rejected as an old device, the split below
		// still has a string to work on and every basic key falls back to "".
		String deviceResponse = "";
		// Reset on each detection so that a result from a previous run cannot skip the extended
		// parsing.
		isOldDevice = false;
		
		// Capacity 7 matches the seven basic keys put below.
		FiscalResponse fpResponse = new FiscalResponse(7);
    // Basic device info
		try {
			// Command 90 with data "1" asks for the basic identity line, which is split on both
			// comma and space below.
			deviceResponse = customCommand(90, "1");
		} catch (FiscalPrinterException fre) {
			// The status bytes attached to the exception show why the device refused. Bit 1 (0x02)
			// and bit 0 (0x01) of byte 0 mark the refusal as an old-device reply rather than a
			// real failure.
			byte[] sb = fre.getStatusBytes();
			if ((sb[0] & 0x02) > 0) {
			  // Invalid command code
				isOldDevice = true;
			} else if ((sb[0] & 0x01) > 0) {
			  // Incoming data has syntax error
				isOldDevice = true;
			} else {
				// Any other status bit is a genuine error and is passed on unchanged, which aborts
				// detection and therefore construction.
				throw fre;
			}
		} catch (IOException fie) {
			// An I/O failure during detection calls close() before rethrowing, so the caller gets
			// the exception with the connection already handed to close().
			close();
			throw fie;
		}
		
		// Splits on both comma and space. An answer with name, revision, date, time, checksum,
		// switches and serial in that order yields seven fields, which are mapped to the keys
		// below in that order. A space inside the name would shift every later field by one.
		String[] dvDetected = split(deviceResponse, new String[]{",", " "});
		
		// Each key gets an empty string when the answer has fewer fields, so the later contains
		// call on deviceName never sees null.
		fpResponse.put("DeviceName", dvDetected.length > 0 ? dvDetected[0] : "");
		fpResponse.put("FwRev", dvDetected.length > 1 ? dvDetected[1] : "");
		fpResponse.put("FwDate", dvDetected.length > 2 ? dvDetected[2] : "");
		fpResponse.put("FwTime", dvDetected.length > 3 ? dvDetected[3] : "");
		fpResponse.put("Chk", dvDetected.length > 4 ? dvDetected[4] : "");
		fpResponse.put("Sw", dvDetected.length > 5 ? dvDetected[5] : "");
		fpResponse.put("Serial", dvDetected.length > 6 ? dvDetected[6] : "");
		
		// All numeric identity fields are reset to -1 before the extended query, so values from an
		// earlier detection cannot survive a device that now rejects it.
		modelType = -1;
		deviceType = -1;
		countryCode = -1;
		deviceName = fpResponse.get("DeviceName");
		deviceDealerCode = -1;
		oMajorVersion = -1;
		oBuildNumber = -1;		
		serialNumber = fpResponse.get("Serial");
		
		// A substring match on the basic name sets both the model and the device type. This is the
		// only way an old device can end up with modelType 200001.
		if (deviceName.contains("FP-350CRX")) {
			modelType = 200001;
			deviceType = 2;
		} 
		
		// Extended device info
		try {
			// Command 90 with data "#" requests the extended comma-separated identity record.
			// Refusals are classified exactly as for the first query.
			deviceResponse = customCommand(90, "#");
		} catch (FiscalPrinterException fre) {
			byte[] sb = fre.getStatusBytes();
			if ((sb[0] & 0x02) > 0) {
				// Invalid command code
				isOldDevice = true;
			} else if ((sb[0] & 0x01) > 0) {
				// Incoming data has syntax error
				isOldDevice = true;
			} else {
				throw fre;
			}
		} catch (IOException fie) {
			close();
			throw fie;
		}
		
    // Old devices do not report extended info
		if (isOldDevice) { 
			return fpResponse;
		}
		
		// The extended record is split on commas only. Index 0 is type, 1 country, 2 name, 3
		// dealer code, 4 major version, 5 build, and 7 serial; index 6 is not read. The record
		// therefore needs at least eight fields, or the indexing throws
		// ArrayIndexOutOfBoundsException.
		String[] oldDeviceInfo = split(deviceResponse, new String[]{","});
		deviceType = toInt(oldDeviceInfo[0]);
		countryCode = toInt(oldDeviceInfo[1]);
		deviceName = oldDeviceInfo[2];
		deviceDealerCode = toInt(oldDeviceInfo[3]);
		oMajorVersion = toInt(oldDeviceInfo[4]);
		oBuildNumber =  toInt(oldDeviceInfo[5]);
		serialNumber = oldDeviceInfo[7];
		
		// Clears the model chosen by the basic name match, so for devices with an extended answer
		// only this three-part test decides the model. For example, type 2, country 30 and the
		// expected name give 200001, and any single mismatch leaves -1.
		modelType = -1;
		if (deviceType == 2
				&& countryCode == 30
				&& deviceName.equals("FMP-350KL")) {
			modelType = 200001;
		}
		
		// The returned response holds only the seven basic keys. The extended values are available
		// only through the getters.
		return fpResponse;
	}
	
	@Override
	protected void INIT(boolean chkInputParams, boolean autoCutInputParams) throws IOException, FiscalPrinterException, IllegalArgumentException {
    setAutoCutInputParams(autoCutInputParams);
    setChkInputParams(chkInputParams);
		setLanguageIndex(0);
		
		detectDevice();
		
		// modelType is -1 for unknown devices, so defaults are applied only after a successful
		// match.
		if (modelType > 0) {
			setModelRestrictions();
		}
	}
	
	/**
	 * Construction fails with an exception if detection fails. Both I/O and runtime failures from
	 * INIT call close() before propagating.
	 */
	public FMP350MWI(InputStream inStream, OutputStream outStream) throws IOException, FiscalPrinterException, IllegalArgumentException {
		super(inStream, outStream, 1252);
		try {
      // Input checking starts off and auto-cutting of over-long values starts on. The sellThis and
      // command41 paths depend on these flags.
      INIT(false, true);
    } catch(IOException fie) {
      close();
      throw fie;
    } catch(RuntimeException re) {
      close();
      throw re;
    }
	}
	
	@Override
	protected void CHECK_STATUS() throws FiscalPrinterException {
		if (getDeviceType() == 0) {
			// For device type 0 only the invalid-command bit (0x02) and the syntax-error bit
			// (0x01) of byte 0 are treated as errors.
			if ((mSB[0] & 0x02) > 0) {
			  throw new FiscalPrinterException("Code of incoming command is invalid", mSB);
			} else if ((mSB[0] & 0x01) > 0) {
				throw new FiscalPrinterException("Incoming data has syntax error.", mSB);
			}
		} else if (modelType == 200001) {
			// 0x20 is bit 5 of byte 0, the summary bit that getStatusBitEnStr describes as the OR
			// of the # errors. Because it is tested first, any # error is reported with this
			// general message while that bit is set.
			if ((mSB[0] & 0x20) > 0) {
				throw new FiscalPrinterException("General error - OR of all errors marked with #.", mSB);
			} else if ((mSB[0] & 0x10) > 0) {
				throw new FiscalPrinterException("# Failure in printing mechanism", mSB);
			} else if ((mSB[0] & 0x04) > 0) {
				throw new FiscalPrinterException("Printer clock is not set", mSB);
			} else if ((mSB[0] & 0x02) > 0) {
				throw new FiscalPrinterException("# Invalid command code", mSB);
			} else if ((mSB[0] & 0x01) > 0) {
				throw new FiscalPrinterException("# Incoming data has syntax error", mSB);
			} else if ((mSB[1] & 0x10) > 0) {
				throw new FiscalPrinterException("# RAM failure after power ON", mSB);
			} else if ((mSB[1] & 0x04) > 0) {
				throw new FiscalPrinterException("# Operational memory was cleared", mSB);
			} else if ((mSB[1] & 0x02) > 0) {
				throw new FiscalPrinterException("# Command cannot be performed in the current fiscal mode", mSB);
			} else if ((mSB[1] & 0x01) > 0) {
				throw new FiscalPrinterException("# If during command some of the fields for the sums overflow", mSB);
			} else if ((mSB[2] & 0x04) > 0) {
				throw new FiscalPrinterException("Electronic journal end", mSB);
			} else if ((mSB[2] & 0x01) > 0) {
				throw new FiscalPrinterException("# Out of paper", mSB);
			} else if ((mSB[4] & 0x20) > 0) {
				throw new FiscalPrinterException("OR of all mistakes marked by *", mSB);
			} else if ((mSB[4] & 0x10) > 0) {
				throw new FiscalPrinterException("* Fiscal memory is full", mSB);
			} else if ((mSB[4] & 0x01) > 0) {
				throw new FiscalPrinterException("* Fiscal memory write error", mSB);
			} else if ((mSB[5] & 0x20) > 0) {
				throw new FiscalPrinterException("Error reading fiscal memory", mSB);
			} else if ((mSB[5] & 0x04) > 0) {
				throw new FiscalPrinterException("* Last record in the fiscal memory is not successful", mSB);
			} else if ((mSB[5] & 0x01) > 0) {
				throw new FiscalPrinterException("* Fiscal memory is in read-only mode", mSB);
			}
		}
	}
	
	
	/**
	 * Sends command 48 with the model defaults joined by commas, so model 200001 sends "1,0000,1".
	 * The answer must contain at least two comma-separated fields, or the indexing below throws.
	 * The first field is stored as RecCnt and the second as GlobRecCnt.
	 */
	public FiscalResponse openFiscalCheck() throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		fpIncomingData = fpIncomingData + defaultOpCode;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + defaultOpPass;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + defaultTillNumber;
		
		String deviceAnswer = customCommand(48, fpIncomingData);
    String[] splitResponse;
    FiscalResponse fpResponse;

		splitResponse = split(deviceAnswer, new String[]{","});
		
		fpResponse = new FiscalResponse(2);
		
		// Unlike command38 and command56, there is no length guard here, so a short answer ends
		// with ArrayIndexOutOfBoundsException.
		fpResponse.put("RecCnt", splitResponse[0]);
		fpResponse.put("GlobRecCnt", splitResponse[1]);
		
		return fpResponse;
	}
	
	
	/**
	 * Sends one sale line as command 49 in the form plu, tab, one-character vat, two-decimal
	 * price, "*", three-decimal quantity. For example plu "Bread", vat "B", price "1.5" and
	 * quantity "2" give "Bread\tB1.50*2.000". The checks run only when input checking is on, and
	 * plu is never checked.
	 */
	public FiscalResponse sellThis(String plu, String vat, String price, String quantity) throws IOException, FiscalPrinterException, IllegalArgumentException {
		if(getChkInputParams()) {
			// Null and empty vat, price and quantity share error -10500. Other problems have their
			// own codes: vat longer than one character is -10502, price above 99999999 is -10506,
			// and quantity above that limit is -10508.
			if (vat == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
		
			if (vat.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
		
  		if (vat.length() > 1) {
      	throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
      }
		
			if (price == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
		
			if (price.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
		
			if (toDouble(price) > 99999999.0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10506)");
			}
		
			if (quantity == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
		
			if (quantity.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
		
			if (toDouble(quantity) > 99999999.0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10508)");
			}
		}		
		
		String fpIncomingData = "";
		fpIncomingData = fpIncomingData + plu;
		fpIncomingData = fpIncomingData + "\t";
		
		// With auto-cut on, a vat like "B2" is cut to "B". When checking is also on, such a value
		// has already been rejected, so cutting matters only when checking is off.
		if (getAutoCutInputParams()) {
      if (vat.length() > 1) {
         fpIncomingData = fpIncomingData + vat.substring(0, 1);
      } else {
         fpIncomingData = fpIncomingData + vat;
      }
    } else {
      fpIncomingData = fpIncomingData + vat;
    }
		
		// String.format without a Locale uses the JVM default locale, so the decimal separator in
		// the sent price and quantity follows that setting.
		fpIncomingData = fpIncomingData + String.format("%.2f", toDouble(price));
		
		double dQuantity = toDouble(quantity);
		
		fpIncomingData = fpIncomingData + "*";
		
		fpIncomingData = fpIncomingData + String.format("%.3f", dQuantity);
		
		customCommand(49, fpIncomingData);
		// The device answer is not read. An empty response signals success, and errors arrive only
		// as exceptions from customCommand.
		return new FiscalResponse(0);
	}
	
	
	/**
	 * Sends command 53 with no data. The first character of the first answer field is stored as
	 * PaidCode and the rest as Amount_Out, so an answer field "F150" gives "F" and "150". An empty
	 * first field makes substring throw.
	 */
	public FiscalResponse totalInCash() throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		String deviceAnswer = customCommand(53, fpIncomingData);
    String[] splitResponse;
    FiscalResponse fpResponse;
    
		splitResponse = split(deviceAnswer, new String[]{","});
		
		fpResponse = new FiscalResponse(2);
		
		fpResponse.put("PaidCode", splitResponse[0].substring(0, 1));
		fpResponse.put("Amount_Out", splitResponse[0].substring(1));
		
		return fpResponse;
	}
	
	
	/**
	 * Sends command 56 with no data and reads the two receipt counters. Like openFiscalCheck it
	 * needs at least two answer fields. command56Variant0Version0 sends the same command but
	 * stores only the fields that are present.
	 */
	public FiscalResponse closeFiscalCheck() throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		String deviceAnswer = customCommand(56, fpIncomingData);
    String[] splitResponse;
    FiscalResponse fpResponse;

    splitResponse = split(deviceAnswer, new String[]{","});
		
		fpResponse = new FiscalResponse(2);
		fpResponse.put("RecCnt", splitResponse[0]);
		fpResponse.put("GlobRecCnt", splitResponse[1]);
		
		return fpResponse;
	}
	
	
	/**
	 * Queries command 76 with "T", whose first field is 0 when no receipt is open and 1 when one
	 * is. The result is true for 0. For 1 it tries to close what the status bits report as open
	 * and returns true once a fiscal receipt was handled or a non-fiscal close succeeded. Any
	 * other first value, or 1 with neither bit set, returns false. The answer must have at least
	 * four fields.
	 */
	public boolean checkAndResolve() throws IOException, FiscalPrinterException, IllegalArgumentException {
		String deviceAnswer = customCommand(76, "T");
		String splitResponse[] = split(deviceAnswer, new String[]{","});
		FiscalResponse getStatus = new FiscalResponse(4);
		
		getStatus.put("FT_Opened", splitResponse[0]);
		getStatus.put("Sales_Num", splitResponse[1]);
		getStatus.put("Amount", splitResponse[2]);
		getStatus.put("Tender", splitResponse[3]);
		
		int retValue = toInt(getStatus.get("FT_Opened"));
		
		boolean result = false;
		
		if (retValue == 0) {
			result = true;
		}
		
		if (retValue == 1) {
      boolean fiscalRecOpened = false;
      boolean nonfiscalRecOpened = false;
    
      // Both branches read byte 2, bits 3 and 5 of the status, which in the getStatusBitEnStr
      // table are "fiscal receipt opened" and "non fiscal receipt opened".
      if (modelType == 200001) {
        fiscalRecOpened = getStatusBitBol(2, 3);
        nonfiscalRecOpened = getStatusBitBol(2, 5);
      } else {
        fiscalRecOpened = getStatusBitBol(2, 3);
        nonfiscalRecOpened = getStatusBitBol(2, 5);
      }
      
      // First tries command 60 on the open fiscal receipt. If the printer refuses with a
      // FiscalPrinterException, the receipt is instead paid in cash and closed. Exceptions from
      // that fallback propagate. If either path completes, result becomes true.
      if (fiscalRecOpened) {	
				try {
					command60Variant0Version0();
          result = true;
      	} catch (FiscalPrinterException e) {
					totalInCash();
					closeFiscalCheck();
      	}
      	
      	result = true;
      }
      
     	// The non-fiscal receipt is closed with command 39. A refusal leaves result unchanged, so
     	// it is still true if a fiscal receipt was handled first.
     	if (nonfiscalRecOpened) {
     		try {
      		command39Variant0Version0();
      		result = true;
      	} catch (FiscalPrinterException fpe) {
					// ignore
      	}
      }
    }
    
    return result; 
	}
	
	
	/**
	 * Sends command 33 with empty data and returns an empty response. Only exceptions report
	 * failure.
	 */
	public FiscalResponse command33Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		customCommand(33, fpIncomingData);
		FiscalResponse fpResponse = new FiscalResponse(0);
		
		return fpResponse;
	}


	/**
	 * Sends command 35 with the message text exactly as given, without length checks or cutting.
	 */
	public FiscalResponse command35Variant0Version0(String message) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		fpIncomingData = fpIncomingData + message;
      
    customCommand(35, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Sends command 38 with no data. Each counter is stored only when the answer has that many
	 * comma-separated fields, so a short or empty answer gives a response with fewer keys instead
	 * of an exception.
	 */
	public FiscalResponse command38Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
    String deviceAnswer = customCommand(38, fpIncomingData);
    String[] splitResponse;
    FiscalResponse fpResponse;

		splitResponse = split(deviceAnswer, new String[]{","});
		
		fpResponse = new FiscalResponse(2);
		
    if (splitResponse.length > 0) {
    	fpResponse.put("receiptCount", splitResponse[0]);
    }
    
    if (splitResponse.length > 1) {
    	fpResponse.put("globalReceiptCount", splitResponse[1]);
    }
    
    return fpResponse;
	}
	
	
	/**
	 * Sends command 39, the same call checkAndResolve uses for an open non-fiscal receipt. It
	 * parses up to two counters with the same length guards as command38.
	 */
	public FiscalResponse command39Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
    String deviceAnswer = customCommand(39, fpIncomingData);
    String[] splitResponse;
    FiscalResponse fpResponse;

		splitResponse = split(deviceAnswer, new String[]{","});
		
		fpResponse = new FiscalResponse(2);
		
    if (splitResponse.length > 0) {
    	fpResponse.put("receiptCount", splitResponse[0]);
    }
    
    if (splitResponse.length > 1) {
    	fpResponse.put("globalReceiptCount", splitResponse[1]);
    }
    
    return fpResponse;
	}
	
	
	/**
	 * Sends command 41 with the operator text. With checking on, more than eight characters throws
	 * -10502. With checking off and auto-cut on, the text is cut to its first eight characters, so
	 * "Operator12" is sent as "Operator". With both flags off it is sent whole. A null operator
	 * fails on length().
	 */
	public FiscalResponse command41Variant0Version0(String operator) throws IOException, FiscalPrinterException, IllegalArgumentException {
		FiscalResponse fpResponse;
		
		if(getChkInputParams()) {
			if (operator.length() > 8) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10502)");
			}
		}
		
		String fpIncomingData = "";
		if (getAutoCutInputParams()) {
      if (operator.length() > 8) {
      	fpIncomingData = fpIncomingData + operator.substring(0, 8);
      } else {
      	fpIncomingData = fpIncomingData + operator;
      }
    } else {
    	fpIncomingData = fpIncomingData + operator;
    }
		
		customCommand(41, fpIncomingData);
    fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Sends command 42 with the operator value unchanged.
	 */
	public FiscalResponse command42Variant0Version0(String operator) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + operator;
		
		customCommand(42, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * The old and new values are concatenated with no separator, so "1234" and "5678" are sent as
	 * "12345678". The device must tell them apart by position or length.
	 */
	public FiscalResponse command43Variant0Version0(String oldP, String newP) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + oldP;
		fpIncomingData = fpIncomingData + newP;
		
		customCommand(43, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Sends command 44 with the operator value as given.
	 */
	public FiscalResponse command44Variant0Version0(String operator) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + operator;
		
		customCommand(44, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Sends command 45 with empty data.
	 */
	public FiscalResponse command45Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		customCommand(45, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Checks run only when input checking is on. A null or empty password or till gives -10500,
	 * and a parsed password above 99999999 or a till above 99999 gives -10511. The operator code
	 * itself is never checked. The fields are joined as code,password,till, and the raw answer is
	 * returned under deviceAnswer.
	 */
	public FiscalResponse command48Variant0Version0(String operatorCode, String operatorPassword, String tillNumber) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		if(getChkInputParams()) {
			if (operatorPassword == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
		
			if (operatorPassword.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			
			// The limit is applied to toInt's result, so the test is numeric. "00001234" passes
			// even though it has eight digits.
			if (toInt(operatorPassword) > 99999999) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
			}
		
			if (tillNumber == null) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
		
			if (tillNumber.length() == 0) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10500)");
			}
			
			if (toInt(tillNumber) > 99999) {
				throw new IllegalArgumentException("Wrong input data. Error number(-10511)");
			}
		}
		
		fpIncomingData = fpIncomingData + operatorCode;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + operatorPassword;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + tillNumber;
		
		String deviceAnswer = customCommand(48, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(1);
    
    fpResponse.put("deviceAnswer", deviceAnswer);
    
    return fpResponse;
	}
	
	
	/**
	 * Same command 48 as Version0, but extends the data with tab-separated uNP and bulstat after
	 * the till number, for example "1,0000,1\tA\tB". No input checks are made.
	 */
	public FiscalResponse command48Variant0Version1(String operatorCode, String operatorPassword, String tillNumber, String uNP, String bulstat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + operatorCode;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + operatorPassword;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + tillNumber;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + uNP;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + bulstat;
		
		String deviceAnswer = customCommand(48, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(1);
    
    fpResponse.put("deviceAnswer", deviceAnswer);
    
    return fpResponse;
	}
	
	
	/**
	 * Every command49 method sends a sale line with fixed separators, and the variants differ only
	 * in which parts are present. Here: plu, newline, discountCode, tab, price immediately
	 * followed by quantity, "*", discountType, "#", dValue, ",", vat. For example "P", "1",
	 * "2.00", "3" … give "P\n1\t2.003*…". Price and quantity are joined with no separator, so the
	 * caller must supply any delimiter inside them.
	 */
	public FiscalResponse command49Variant0Version0(String plu, String discountCode, String pluPrice, String pluQty, String discountType, String dValue, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + plu;
		fpIncomingData = fpIncomingData + "\n";
		fpIncomingData = fpIncomingData + discountCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluPrice;
		fpIncomingData = fpIncomingData + pluQty;
		fpIncomingData = fpIncomingData + "*";
		fpIncomingData = fpIncomingData + discountType;
		fpIncomingData = fpIncomingData + "#";
		fpIncomingData = fpIncomingData + dValue;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + vat;
		
		customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Same layout as Version0 except vat follows a semicolon instead of a comma. The ",x" or ";x"
	 * ending is the only difference between the even and odd version pairs.
	 */
	public FiscalResponse command49Variant0Version1(String plu, String discountCode, String pluPrice, String pluQty, String discountType, String dValue, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + plu;
		fpIncomingData = fpIncomingData + "\n";
		fpIncomingData = fpIncomingData + discountCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluPrice;
		fpIncomingData = fpIncomingData + pluQty;
		fpIncomingData = fpIncomingData + "*";
		fpIncomingData = fpIncomingData + discountType;
		fpIncomingData = fpIncomingData + "#";
		fpIncomingData = fpIncomingData + dValue;
		fpIncomingData = fpIncomingData + ";";
		fpIncomingData = fpIncomingData + vat;
		
		customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Same as Version0 with the trailing vat part omitted entirely. The data ends with "#" and
	 * dValue.
	 */
	public FiscalResponse command49Variant0Version2(String plu, String discountCode, String pluPrice, String pluQty, String discountType, String dValue) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + plu;
		fpIncomingData = fpIncomingData + "\n";
		fpIncomingData = fpIncomingData + discountCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluPrice;
		fpIncomingData = fpIncomingData + pluQty;
		fpIncomingData = fpIncomingData + "*";
		fpIncomingData = fpIncomingData + discountType;
		fpIncomingData = fpIncomingData + "#";
		fpIncomingData = fpIncomingData + dValue;
		
		customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Drops the "#"-prefixed dValue part and keeps discountType followed by ",vat".
	 */
	public FiscalResponse command49Variant0Version3(String plu, String discountCode, String pluPrice, String pluQty, String discountType, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + plu;
		fpIncomingData = fpIncomingData + "\n";
		fpIncomingData = fpIncomingData + discountCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluPrice;
		fpIncomingData = fpIncomingData + pluQty;
		fpIncomingData = fpIncomingData + "*";
		fpIncomingData = fpIncomingData + discountType;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + vat;
		
		customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Like Version3 but with ";vat" after discountType.
	 */
	public FiscalResponse command49Variant0Version4(String plu, String discountCode, String pluPrice, String pluQty, String discountType, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + plu;
		fpIncomingData = fpIncomingData + "\n";
		fpIncomingData = fpIncomingData + discountCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluPrice;
		fpIncomingData = fpIncomingData + pluQty;
		fpIncomingData = fpIncomingData + "*";
		fpIncomingData = fpIncomingData + discountType;
		fpIncomingData = fpIncomingData + ";";
		fpIncomingData = fpIncomingData + vat;
		
		customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	
	/**
	 * Ends right after "*" and discountType, with no value and no vat.
	 */
	public FiscalResponse command49Variant0Version5(String plu, String discountCode, String pluPrice, String pluQty, String discountType) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + plu;
		fpIncomingData = fpIncomingData + "\n";
		fpIncomingData = fpIncomingData + discountCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluPrice;
		fpIncomingData = fpIncomingData + pluQty;
		fpIncomingData = fpIncomingData + "*";
		fpIncomingData = fpIncomingData + discountType;
		
		customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Has no "*" part at all. The quantity is followed directly by ",vat".
	 */
	public FiscalResponse command49Variant0Version6(String plu, String discountCode, String pluPrice, String pluQty, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + plu;
		fpIncomingData = fpIncomingData + "\n";
		fpIncomingData = fpIncomingData + discountCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluPrice;
		fpIncomingData = fpIncomingData + pluQty;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + vat;
		
		customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * As Version6 but with the semicolon form ";vat".
	 */
	public FiscalResponse command49Variant0Version7(String plu, String discountCode, String pluPrice, String pluQty, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + plu;
		fpIncomingData = fpIncomingData + "\n";
		fpIncomingData = fpIncomingData + discountCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluPrice;
		fpIncomingData = fpIncomingData + pluQty;
		fpIncomingData = fpIncomingData + ";";
		fpIncomingData = fpIncomingData + vat;
		
		customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * The shortest line of this family: plu, newline, discountCode, tab, then price and quantity
	 * concatenated.
	 */
	public FiscalResponse command49Variant0Version8(String plu, String discountCode, String pluPrice, String pluQty) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + plu;
		fpIncomingData = fpIncomingData + "\n";
		fpIncomingData = fpIncomingData + discountCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluPrice;
		fpIncomingData = fpIncomingData + pluQty;
		
		customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Variant1 matches Variant0 Version0 except that no plu precedes the leading newline, so the
	 * data starts with "\n". The version numbers map to the same optional endings as in Variant0.
	 */
	public FiscalResponse command49Variant1Version0(String discountCode, String pluPrice, String pluQty, String discountType, String dValue, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + "\n";
		fpIncomingData = fpIncomingData + discountCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluPrice;
		fpIncomingData = fpIncomingData + pluQty;
		fpIncomingData = fpIncomingData + "*";
		fpIncomingData = fpIncomingData + discountType;
		fpIncomingData = fpIncomingData + "#";
		fpIncomingData = fpIncomingData + dValue;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + vat;
		
		customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Leading newline form with "#" dValue and then ";vat".
	 */
	public FiscalResponse command49Variant1Version1(String discountCode, String pluPrice, String pluQty, String discountType, String dValue, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + "\n";
		fpIncomingData = fpIncomingData + discountCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluPrice;
		fpIncomingData = fpIncomingData + pluQty;
		fpIncomingData = fpIncomingData + "*";
		fpIncomingData = fpIncomingData + discountType;
		fpIncomingData = fpIncomingData + "#";
		fpIncomingData = fpIncomingData + dValue;
		fpIncomingData = fpIncomingData + ";";
		fpIncomingData = fpIncomingData + vat;
		
		customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Leading newline form ending with "#" dValue and no vat.
	 */
	public FiscalResponse command49Variant1Version2(String discountCode, String pluPrice, String pluQty, String discountType, String dValue) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + "\n";
		fpIncomingData = fpIncomingData + discountCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluPrice;
		fpIncomingData = fpIncomingData + pluQty;
		fpIncomingData = fpIncomingData + "*";
		fpIncomingData = fpIncomingData + discountType;
		fpIncomingData = fpIncomingData + "#";
		fpIncomingData = fpIncomingData + dValue;
		
		customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Leading newline form with discountType and ",vat" but no dValue.
	 */
	public FiscalResponse command49Variant1Version3(String discountCode, String pluPrice, String pluQty, String discountType, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + "\n";
		fpIncomingData = fpIncomingData + discountCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluPrice;
		fpIncomingData = fpIncomingData + pluQty;
		fpIncomingData = fpIncomingData + "*";
		fpIncomingData = fpIncomingData + discountType;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + vat;
		
		customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Leading newline form with discountType and ";vat".
	 */
	public FiscalResponse command49Variant1Version4(String discountCode, String pluPrice, String pluQty, String discountType, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + "\n";
		fpIncomingData = fpIncomingData + discountCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluPrice;
		fpIncomingData = fpIncomingData + pluQty;
		fpIncomingData = fpIncomingData + "*";
		fpIncomingData = fpIncomingData + discountType;
		fpIncomingData = fpIncomingData + ";";
		fpIncomingData = fpIncomingData + vat;
		
		customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Leading newline form ending at "*" discountType.
	 */
	public FiscalResponse command49Variant1Version5(String discountCode, String pluPrice, String pluQty, String discountType) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + "\n";
		fpIncomingData = fpIncomingData + discountCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluPrice;
		fpIncomingData = fpIncomingData + pluQty;
		fpIncomingData = fpIncomingData + "*";
		fpIncomingData = fpIncomingData + discountType;
		
		customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Leading newline form with no "*" part and ",vat" after the quantity.
	 */
	public FiscalResponse command49Variant1Version6(String discountCode, String pluPrice, String pluQty, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + "\n";
		fpIncomingData = fpIncomingData + discountCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluPrice;
		fpIncomingData = fpIncomingData + pluQty;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + vat;
		
		customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Leading newline form with no "*" part and ";vat" after the quantity.
	 */
	public FiscalResponse command49Variant1Version7(String discountCode, String pluPrice, String pluQty, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + "\n";
		fpIncomingData = fpIncomingData + discountCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluPrice;
		fpIncomingData = fpIncomingData + pluQty;
		fpIncomingData = fpIncomingData + ";";
		fpIncomingData = fpIncomingData + vat;
		
		customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Leading newline form carrying only discountCode, price and quantity.
	 */
	public FiscalResponse command49Variant1Version8(String discountCode, String pluPrice, String pluQty) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + "\n";
		fpIncomingData = fpIncomingData + discountCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluPrice;
		fpIncomingData = fpIncomingData + pluQty;
		
		customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Variant2 has no newline. It sends pluCode, tab, then pluBarcode immediately followed by
	 * units, then "*", discType, "#", dType, ",", vat. For example "7", "ABC", "2", "1", "5", "B"
	 * give "7\tABC2*1#5,B". The barcode and units run together, so their boundary must be carried
	 * by the values themselves.
	 */
	public FiscalResponse command49Variant2Version0(String pluCode, String pluBarcode, String units, String discType, String dType, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
    String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + pluCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluBarcode;
		fpIncomingData = fpIncomingData + units;
		fpIncomingData = fpIncomingData + "*";
		fpIncomingData = fpIncomingData + discType;
		fpIncomingData = fpIncomingData + "#";
		fpIncomingData = fpIncomingData + dType;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + vat;
		
    customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Same as Variant2 Version0 but the vat is set off with a semicolon.
	 */
	public FiscalResponse command49Variant2Version1(String pluCode, String pluBarcode, String units, String discType, String dType, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
    String fpIncomingData = "";
    	
    fpIncomingData = fpIncomingData + pluCode;
    fpIncomingData = fpIncomingData + "\t";
    fpIncomingData = fpIncomingData + pluBarcode;
    fpIncomingData = fpIncomingData + units;
    fpIncomingData = fpIncomingData + "*";
    fpIncomingData = fpIncomingData + discType;
    fpIncomingData = fpIncomingData + "#";
    fpIncomingData = fpIncomingData + dType;
    fpIncomingData = fpIncomingData + ";";
    fpIncomingData = fpIncomingData + vat;
    		
    customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Variant2 ending with "#" and dType, without a vat part.
	 */
	public FiscalResponse command49Variant2Version2(String pluCode, String pluBarcode, String units, String discType, String dType) throws IOException, FiscalPrinterException, IllegalArgumentException {
    String fpIncomingData = "";
    	
    fpIncomingData = fpIncomingData + pluCode;
    fpIncomingData = fpIncomingData + "\t";
    fpIncomingData = fpIncomingData + pluBarcode;
    fpIncomingData = fpIncomingData + units;
    fpIncomingData = fpIncomingData + "*";
    fpIncomingData = fpIncomingData + discType;
    fpIncomingData = fpIncomingData + "#";
    fpIncomingData = fpIncomingData + dType;
    		
    customCommand(49, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
		
	
	/**
	 * Variant2 without the "#" part: discType then ",vat".
	 */
	public FiscalResponse command49Variant2Version3(String pluCode, String pluBarcode, String units, String discType, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
	  	
		fpIncomingData = fpIncomingData + pluCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluBarcode;
		fpIncomingData = fpIncomingData + units;
		fpIncomingData = fpIncomingData + "*";
		fpIncomingData = fpIncomingData + discType;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + vat;
	  	
		customCommand(49, fpIncomingData);
	  FiscalResponse fpResponse = new FiscalResponse(0);
	  
	  return fpResponse;
	}
		
	
	/**
	 * Variant2 without the "#" part: discType then ";vat".
	 */
	public FiscalResponse command49Variant2Version4(String pluCode, String pluBarcode, String units, String discType, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
	  	
	  fpIncomingData = fpIncomingData + pluCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluBarcode;
		fpIncomingData = fpIncomingData + units;
		fpIncomingData = fpIncomingData + "*";
		fpIncomingData = fpIncomingData + discType;
		fpIncomingData = fpIncomingData + ";";
		fpIncomingData = fpIncomingData + vat;
	  	
		customCommand(49, fpIncomingData);
	  FiscalResponse fpResponse = new FiscalResponse(0);
	  
	  return fpResponse;
	}
	

	/**
	 * Variant2 ending at "*" and discType.
	 */
	public FiscalResponse command49Variant2Version5(String pluCode, String pluBarcode, String units, String discType) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
	  	
		fpIncomingData = fpIncomingData + pluCode;
		fpIncomingData = fpIncomingData + "\t";
		fpIncomingData = fpIncomingData + pluBarcode;
		fpIncomingData = fpIncomingData + units;
		fpIncomingData = fpIncomingData + "*";
		fpIncomingData = fpIncomingData + discType;
	  	
		customCommand(49, fpIncomingData);
	  FiscalResponse fpResponse = new FiscalResponse(0);
	  
	  return fpResponse;
	}
		
	
	/**
	 * Variant2 with no "*" part. The units are followed directly by ",vat".
	 */
	public FiscalResponse command49Variant2Version6(String pluCode, String pluBarcode, String units, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
	  	
		fpIncomingData = fpIncomingData + pluCode;
	  fpIncomingData = fpIncomingData + "\t";
	  fpIncomingData = fpIncomingData + pluBarcode;
	  fpIncomingData = fpIncomingData + units;
	  fpIncomingData = fpIncomingData + ",";
	  fpIncomingData = fpIncomingData + vat;
	  	
	  customCommand(49, fpIncomingData);
	  FiscalResponse fpResponse = new FiscalResponse(0);
	  
	  return fpResponse;
	}
	
	
	/**
	 * Variant2 with no "*" part and ";vat" after the units.
	 */
	public FiscalResponse command49Variant2Version7(String pluCode, String pluBarcode, String units, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
	  	
	  fpIncomingData = fpIncomingData + pluCode;
	  fpIncomingData = fpIncomingData + "\t";
	  fpIncomingData = fpIncomingData + pluBarcode;
	  fpIncomingData = fpIncomingData + units;
	  fpIncomingData = fpIncomingData + ";";
	  fpIncomingData = fpIncomingData + vat;
	  	
	  customCommand(49, fpIncomingData);
	  FiscalResponse fpResponse = new FiscalResponse(0);
	  
	  return fpResponse;
	}
	
	
	/**
	 * Sends only pluCode, tab, and the barcode and units joined together.
	 */
	public FiscalResponse command49Variant2Version8(String pluCode, String pluBarcode, String units) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
	  	
	  fpIncomingData = fpIncomingData + pluCode;
	  fpIncomingData = fpIncomingData + "\t";
	  fpIncomingData = fpIncomingData + pluBarcode;
	  fpIncomingData = fpIncomingData + units;
	  
	  customCommand(49, fpIncomingData);
	  FiscalResponse fpResponse = new FiscalResponse(0);
	  
	  return fpResponse;
	}
	
	
	/**
	 * Variant3 is Variant2 without a pluCode, so the data begins with a bare tab. Here the full
	 * ending "*", dType, "#", dValue, ",", vat follows.
	 */
	public FiscalResponse command49Variant3Version0(String pluBarcode, String units, String dType, String dValue, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
	  	
	  fpIncomingData = fpIncomingData + "\t";
	  fpIncomingData = fpIncomingData + pluBarcode;
	  fpIncomingData = fpIncomingData + units;
	  fpIncomingData = fpIncomingData + "*";
	  fpIncomingData = fpIncomingData + dType;
	  fpIncomingData = fpIncomingData + "#";
	  fpIncomingData = fpIncomingData + dValue;
	  fpIncomingData = fpIncomingData + ",";
	  fpIncomingData = fpIncomingData + vat;
	  	
	  customCommand(49, fpIncomingData);
	  FiscalResponse fpResponse = new FiscalResponse(0);
	  
	  return fpResponse;
	}
	
	
	/**
	 * Leading tab form with the "#" value and ";vat".
	 */
	public FiscalResponse command49Variant3Version1(String pluBarcode, String units, String dType, String dValue, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
	  	
	  fpIncomingData = fpIncomingData + "\t";
	  fpIncomingData = fpIncomingData + pluBarcode;
	  fpIncomingData = fpIncomingData + units;
	  fpIncomingData = fpIncomingData + "*";
	  fpIncomingData = fpIncomingData + dType;
	  fpIncomingData = fpIncomingData + "#";
	  fpIncomingData = fpIncomingData + dValue;
	  fpIncomingData = fpIncomingData + ";";
	  fpIncomingData = fpIncomingData + vat;
	  	
	  customCommand(49, fpIncomingData);
	  FiscalResponse fpResponse = new FiscalResponse(0);
	  
	  return fpResponse;
	}
	
	
	/**
	 * Leading tab form ending with "#" and dValue.
	 */
	public FiscalResponse command49Variant3Version2(String pluBarcode, String units, String dType, String dValue) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
	  	
	  fpIncomingData = fpIncomingData + "\t";
	  fpIncomingData = fpIncomingData + pluBarcode;
	  fpIncomingData = fpIncomingData + units;
	  fpIncomingData = fpIncomingData + "*";
	  fpIncomingData = fpIncomingData + dType;
	  fpIncomingData = fpIncomingData + "#";
	  fpIncomingData = fpIncomingData + dValue;
	  
	  customCommand(49, fpIncomingData);
	  FiscalResponse fpResponse = new FiscalResponse(0);
	  
	  return fpResponse;
	}
	
	
	/**
	 * Leading tab form with "*" dType and ",vat".
	 */
	public FiscalResponse command49Variant3Version3(String pluBarcode, String units, String dType, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
	  	
	  fpIncomingData = fpIncomingData + "\t";
	  fpIncomingData = fpIncomingData + pluBarcode;
	  fpIncomingData = fpIncomingData + units;
	  fpIncomingData = fpIncomingData + "*";
	  fpIncomingData = fpIncomingData + dType;
	  fpIncomingData = fpIncomingData + ",";
	  fpIncomingData = fpIncomingData + vat;
	  	
	  customCommand(49, fpIncomingData);
	  FiscalResponse fpResponse = new FiscalResponse(0);
	  
	  return fpResponse;
	}
	
	
	/**
	 * Leading tab form with "*" dType and ";vat".
	 */
	public FiscalResponse command49Variant3Version4(String pluBarcode, String units, String dType, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
	  	
	  fpIncomingData = fpIncomingData + "\t";
	  fpIncomingData = fpIncomingData + pluBarcode;
	  fpIncomingData = fpIncomingData + units;
	  fpIncomingData = fpIncomingData + "*";
	  fpIncomingData = fpIncomingData + dType;
	  fpIncomingData = fpIncomingData + ";";
	  fpIncomingData = fpIncomingData + vat;
	  	
	  customCommand(49, fpIncomingData);
	  FiscalResponse fpResponse = new FiscalResponse(0);
	  
	  return fpResponse;
	}
	
	
	/**
	 * Leading tab form ending at "*" and dType.
	 */
	public FiscalResponse command49Variant3Version5(String pluBarcode, String units, String dType) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
	  	
	  fpIncomingData = fpIncomingData + "\t";
	  fpIncomingData = fpIncomingData + pluBarcode;
	  fpIncomingData = fpIncomingData + units;
	  fpIncomingData = fpIncomingData + "*";
	  fpIncomingData = fpIncomingData + dType;
	  
	  customCommand(49, fpIncomingData);
	  FiscalResponse fpResponse = new FiscalResponse(0);
	  
	  return fpResponse;
	}
	
	
	/**
	 * Leading tab form with ",vat" straight after the units.
	 */
	public FiscalResponse command49Variant3Version6(String pluBarcode, String units, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
	  	
	  fpIncomingData = fpIncomingData + "\t";
	  fpIncomingData = fpIncomingData + pluBarcode;
	  fpIncomingData = fpIncomingData + units;
	  fpIncomingData = fpIncomingData + ",";
	  fpIncomingData = fpIncomingData + vat;
	  
	  customCommand(49, fpIncomingData);
	  FiscalResponse fpResponse = new FiscalResponse(0);
	  
	  return fpResponse;
	}
	
	
	/**
	 * Leading tab form with ";vat" straight after the units.
	 */
	public FiscalResponse command49Variant3Version7(String pluBarcode, String units, String vat) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
	  	
	  fpIncomingData = fpIncomingData + "\t";
	  fpIncomingData = fpIncomingData + pluBarcode;
	  fpIncomingData = fpIncomingData + units;
	  fpIncomingData = fpIncomingData + ";";
	  fpIncomingData = fpIncomingData + vat;
	  
	  customCommand(49, fpIncomingData);
	  FiscalResponse fpResponse = new FiscalResponse(0);
	  
	  return fpResponse;
	}
	
	
	
	/**
	 * The shortest Variant3 line: a tab, then barcode and units concatenated.
	 */
	public FiscalResponse command49Variant3Version8(String pluBarcode, String units) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
	  	
	  fpIncomingData = fpIncomingData + "\t";
	  fpIncomingData = fpIncomingData + pluBarcode;
	  fpIncomingData = fpIncomingData + units;
	  
	  customCommand(49, fpIncomingData);
	  FiscalResponse fpResponse = new FiscalResponse(0);
	  
	  return fpResponse;
	}
	
	
	/**
	 * Sends mode and message joined by a comma as command 50. The whole answer is returned unsplit
	 * under outputText.
	 */
	public FiscalResponse command50Variant0Version0(String mode, String message) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
    	
		fpIncomingData = fpIncomingData + mode;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + message;
    	
		String deviceAnswer = customCommand(50, fpIncomingData);
		FiscalResponse fpResponse = new FiscalResponse(1);
	  fpResponse.put("outputText", deviceAnswer);
	  
	  return fpResponse;
	}
	
	
	/**
	 * Mode and payment are concatenated with no separator, for example "P" and "10.00" become
	 * "P10.00". The answer is split on commas into a subtotal followed by up to six tax fields.
	 * Only fields that are present are stored, so a short answer gives fewer keys.
	 */
	public FiscalResponse command51Variant0Version0(String mode, String mPayment) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + mode;
		fpIncomingData = fpIncomingData + mPayment;
		
		String deviceAnswer = customCommand(51, fpIncomingData);
    String[] splitResponse;
    FiscalResponse fpResponse;
	  
		splitResponse = split(deviceAnswer, new String[]{","});
		
		fpResponse = new FiscalResponse(7);
		
    if (splitResponse.length > 0) {
    	fpResponse.put("subTotal", splitResponse[0]);
    }

    if (splitResponse.length > 1) {
      fpResponse.put("taxA", splitResponse[1]);
    }

    if (splitResponse.length > 2) {
      fpResponse.put("taxB", splitResponse[2]);
    }

    if (splitResponse.length > 3) {
      fpResponse.put("taxC", splitResponse[3]);
    }

    if (splitResponse.length > 4) {
      fpResponse.put("taxD", splitResponse[4]);
    }

    if (splitResponse.length > 5) {
      fpResponse.put("taxE", splitResponse[5]);
    }

    if (splitResponse.length > 6) {
      fpResponse.put("taxF", splitResponse[6]);
    }
    
    return fpResponse;
	}
	
	
	/**
	 * Same as Version0 with ",tips" appended after the payment. The answer is parsed identically.
	 */
	public FiscalResponse command51Variant0Version1(String mode, String mPayment, String tips) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + mode;
		fpIncomingData = fpIncomingData + mPayment;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + tips;
		
		String deviceAnswer = customCommand(51, fpIncomingData);
    String[] splitResponse;
    FiscalResponse fpResponse;
	  
		splitResponse = split(deviceAnswer, new String[]{","});
		
		fpResponse = new FiscalResponse(7);
		
    if (splitResponse.length > 0) {
    	fpResponse.put("subTotal", splitResponse[0]);
    }

    if (splitResponse.length > 1) {
      fpResponse.put("taxA", splitResponse[1]);
    }

    if (splitResponse.length > 2) {
      fpResponse.put("taxB", splitResponse[2]);
    }

    if (splitResponse.length > 3) {
      fpResponse.put("taxC", splitResponse[3]);
    }

    if (splitResponse.length > 4) {
      fpResponse.put("taxD", splitResponse[4]);
    }

    if (splitResponse.length > 5) {
      fpResponse.put("taxE", splitResponse[5]);
    }

    if (splitResponse.length > 6) {
      fpResponse.put("taxF", splitResponse[6]);
    }
    
    return fpResponse;
	}
	
	
	/**
	 * Same as Version1 but tips follows a semicolon. The answer is parsed identically.
	 */
	public FiscalResponse command51Variant0Version2(String mode, String mPayment, String tips) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + mode;
		fpIncomingData = fpIncomingData + mPayment;
		fpIncomingData = fpIncomingData + ";";
		fpIncomingData = fpIncomingData + tips;
		
		String deviceAnswer = customCommand(51, fpIncomingData);
    String[] splitResponse;
    FiscalResponse fpResponse;
	  
		splitResponse = split(deviceAnswer, new String[]{","});
		
		fpResponse = new FiscalResponse(7);
		
    if (splitResponse.length > 0) {
    	fpResponse.put("subTotal", splitResponse[0]);
    }

    if (splitResponse.length > 1) {
      fpResponse.put("taxA", splitResponse[1]);
    }

    if (splitResponse.length > 2) {
      fpResponse.put("taxB", splitResponse[2]);
    }

    if (splitResponse.length > 3) {
      fpResponse.put("taxC", splitResponse[3]);
    }

    if (splitResponse.length > 4) {
      fpResponse.put("taxD", splitResponse[4]);
    }

    if (splitResponse.length > 5) {
      fpResponse.put("taxE", splitResponse[5]);
    }

    if (splitResponse.length > 6) {
      fpResponse.put("taxF", splitResponse[6]);
    }
    
    return fpResponse;
	}
	
	
	
	/**
	 * Sends command 53, the command totalInCash sends with empty data, but here with mode and
	 * payment concatenated. The answer is returned whole under outputText instead of being split.
	 */
	public FiscalResponse command53Variant0Version0(String mode, String mPayment) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + mode;
		fpIncomingData = fpIncomingData + mPayment;
		
		String deviceAnswer = customCommand(53, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(1);
    
    fpResponse.put("outputText", deviceAnswer);
    
    return fpResponse;
	}
	
	
	/**
	 * Sends command 54 with the mode as its only data.
	 */
	public FiscalResponse command54Variant0Version0(String mode) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
    	
		fpIncomingData = fpIncomingData + mode;
		
		customCommand(54, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * printMode and username are joined with no separator, and then password and data follow after
	 * commas. For example "1", "user", "pw", "x" give "1user,pw,x". The raw answer goes to
	 * outputText.
	 */
	public FiscalResponse command55Variant0Version0(String printMode, String username, String password, String data) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
  	
		fpIncomingData = fpIncomingData + printMode;
		fpIncomingData = fpIncomingData + username;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + password;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + data;
		
		String deviceAnswer = customCommand(55, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(1);
    
    fpResponse.put("outputText", deviceAnswer);
    
    return fpResponse;
	}
	
	
	/**
	 * Sends the same command 56 as closeFiscalCheck. Counters are stored only when present, so a
	 * short answer does not throw.
	 */
	public FiscalResponse command56Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		String deviceAnswer = customCommand(56, fpIncomingData);
    String[] splitResponse;
    FiscalResponse fpResponse;
	  
		splitResponse = split(deviceAnswer, new String[]{","});
		
		fpResponse = new FiscalResponse(2);
		
    if (splitResponse.length > 0) {
    	fpResponse.put("receiptCount", splitResponse[0]);
    }

    if (splitResponse.length > 1) {
      fpResponse.put("globalReceiptCount", splitResponse[1]);
    }
    
    return fpResponse;
	}
	
	
	/**
	 * Sends command 60 with no data. checkAndResolve uses this first for an open fiscal receipt,
	 * and a FiscalPrinterException from here triggers its cash-and-close fallback.
	 */
	public FiscalResponse command60Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		customCommand(60, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Sends command 61 with the message unchanged.
	 */
	public FiscalResponse command61Variant0Version0(String message) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + message;
		
		customCommand(61, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Returns the raw command 62 answer under outputText.
	 */
	public FiscalResponse command62Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		String deviceAnswer = customCommand(62, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(1);
    
    fpResponse.put("outputText", deviceAnswer);
    
    return fpResponse;
	}
	
	
	/**
	 * Sends command 63 with empty data.
	 */
	public FiscalResponse command63Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		customCommand(63, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Splits the command 64 answer into a closure field, six totals and a date, storing only the
	 * fields present. substring(0) returns the field with the same content, so the values are
	 * stored as split.
	 */
	public FiscalResponse command64Variant0Version0(String mode) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
    	
		fpIncomingData = fpIncomingData + mode;
		
		String deviceAnswer = customCommand(64, fpIncomingData);
    String[] splitResponse;
    FiscalResponse fpResponse;
	  
		splitResponse = split(deviceAnswer, new String[]{","});
		
		fpResponse = new FiscalResponse(8);
		
    if (splitResponse.length > 0) {
    	fpResponse.put("Closure", splitResponse[0].substring(0));
    }

    if (splitResponse.length > 1) {
    	fpResponse.put("TotalA", splitResponse[1].substring(0));
    }
    
    if (splitResponse.length > 2) {
      fpResponse.put("TotalB", splitResponse[2].substring(0));
    }

    if (splitResponse.length > 3) {
      fpResponse.put("TotalC", splitResponse[3].substring(0));
    }

    if (splitResponse.length > 4) {
      fpResponse.put("TotalD", splitResponse[4].substring(0));
    }

    if (splitResponse.length > 5) {
      fpResponse.put("TotalE", splitResponse[5].substring(0));
    }

    if (splitResponse.length > 6) {
      fpResponse.put("TotalF", splitResponse[6].substring(0));
    }
    
    if (splitResponse.length > 7) {
      fpResponse.put("closureDate", splitResponse[7].substring(0));
    }
    
    return fpResponse;
	}
	
	
	/**
	 * Same parsing pattern as command64 but with only six totals and no closure or date fields.
	 */
	public FiscalResponse command65Variant0Version0(String mode) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
    	
		fpIncomingData = fpIncomingData + mode;
		
		String deviceAnswer = customCommand(65, fpIncomingData);
    String[] splitResponse;
    FiscalResponse fpResponse;
	  
		splitResponse = split(deviceAnswer, new String[]{","});
		
		fpResponse = new FiscalResponse(6);
		
    if (splitResponse.length > 0) {
      fpResponse.put("TotalA", splitResponse[0].substring(0));
    }

		if (splitResponse.length > 1) {
      fpResponse.put("TotalB", splitResponse[1].substring(0));
    }

		if (splitResponse.length > 2) {
      fpResponse.put("TotalC", splitResponse[2].substring(0));
    }

    if (splitResponse.length > 3) {
      fpResponse.put("TotalD", splitResponse[3].substring(0));
    }

    if (splitResponse.length > 4) {
      fpResponse.put("TotalE", splitResponse[4].substring(0));
    }

		if (splitResponse.length > 5) {
      fpResponse.put("TotalF", splitResponse[5].substring(0));
    }
		
    return fpResponse;
	}
	
	
	/**
	 * Sends command 66 with the mode as data.
	 */
	public FiscalResponse command66Variant0Version0(String mode) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
    	
		fpIncomingData = fpIncomingData + mode;
		
		customCommand(66, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Joins mode and passCode with a comma for command 67.
	 */
	public FiscalResponse command67Variant0Version0(String mode, String passCode) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + mode;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + passCode;
		
		customCommand(67, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Returns the unsplit command 68 answer under logicalNumbers.
	 */
	public FiscalResponse command68Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		String deviceAnswer = customCommand(68, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(1);
    
    fpResponse.put("logicalNumbers", deviceAnswer);
    
    return fpResponse;
	}
	
	
	/**
	 * Mode, passCode and flag are concatenated without separators, for example "0", "1234", "1"
	 * becoming "012341". Up to ten answer fields are stored, each only if present.
	 */
	public FiscalResponse command69Variant0Version0(String mode, String passCode, String flag) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
    	
		fpIncomingData = fpIncomingData + mode;
		fpIncomingData = fpIncomingData + passCode;
		fpIncomingData = fpIncomingData + flag;
		
		String deviceAnswer = customCommand(69, fpIncomingData);
    String[] splitResponse;
    FiscalResponse fpResponse;
	  
		splitResponse = split(deviceAnswer, new String[]{","});
		
		fpResponse = new FiscalResponse(10);
		
    if (splitResponse.length > 0) {
    	fpResponse.put("FM_Total", splitResponse[0]);
    }

    if (splitResponse.length > 1) {
    	fpResponse.put("Closure", splitResponse[1]);
    }

    if (splitResponse.length > 2) {
      fpResponse.put("TotA", splitResponse[2]);
    }

    if (splitResponse.length > 3) {
      fpResponse.put("TotB", splitResponse[3]);
    }

    if (splitResponse.length > 4) {
      fpResponse.put("TotC", splitResponse[4]);
    }

    if (splitResponse.length > 5) {
      fpResponse.put("TotD", splitResponse[5]);
    }

    if (splitResponse.length > 6) {
      fpResponse.put("TotE", splitResponse[6]);
    }

    if (splitResponse.length > 7) {
      fpResponse.put("TotF", splitResponse[7]);
    }

    if (splitResponse.length > 8) {
      fpResponse.put("Msg", splitResponse[8]);
    }

    if (splitResponse.length > 9) {
      fpResponse.put("Fw", splitResponse[9]);
    }

    return fpResponse;
	}
	
	
	/**
	 * Sends the pCode and stores up to four answer fields: exit code, cash sum and the two service
	 * amounts.
	 */
	public FiscalResponse command70Variant0Version0(String pCode) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
    	
		fpIncomingData = fpIncomingData + pCode;
		
		String deviceAnswer = customCommand(70, fpIncomingData);
    String[] splitResponse;
    FiscalResponse fpResponse;
	  
		splitResponse = split(deviceAnswer, new String[]{","});
		
		fpResponse = new FiscalResponse(4);
		
    if (splitResponse.length > 0) {
    	fpResponse.put("ExitCode", splitResponse[0]);
    }

    if (splitResponse.length > 1) {
    	fpResponse.put("CashSum", splitResponse[1]);
    }

    if (splitResponse.length > 2) {
      fpResponse.put("ServIn", splitResponse[2]);
    }

    if (splitResponse.length > 3) {
      fpResponse.put("ServOut", splitResponse[3]);
    }

    return fpResponse;
	}
	
	
	/**
	 * Sends command 71 with empty data.
	 */
	public FiscalResponse command71Variant0Version0() throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		customCommand(71, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * cWeight and depName are joined with no separator, and opCode follows after a comma.
	 */
	public FiscalResponse command73Variant0Version0(String cWeight, String depName, String opCode) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
    	
		fpIncomingData = fpIncomingData + cWeight;
		fpIncomingData = fpIncomingData + depName;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + opCode;
		
		customCommand(73, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Sends command 76, the query checkAndResolve issues with "T". Unlike checkAndResolve, it
	 * guards each of the four fields, so a short answer gives fewer keys instead of an exception.
	 */
	public FiscalResponse command76Variant0Version0(String mode) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + mode;
		
		String deviceAnswer = customCommand(76, fpIncomingData);
    String[] splitResponse;
    FiscalResponse fpResponse;
   
		splitResponse = split(deviceAnswer, new String[]{","});
		
		fpResponse = new FiscalResponse(4);
		
    if (splitResponse.length > 0) {
    	fpResponse.put("Open", splitResponse[0]);
    }

    if (splitResponse.length > 1) {
    	fpResponse.put("Items", splitResponse[1]);
    }

    if (splitResponse.length > 2) {
      fpResponse.put("Amount", splitResponse[2]);
    }

    if (splitResponse.length > 3) {
      fpResponse.put("Tender", splitResponse[3]);
    }
    
    return fpResponse;
	}
	
	
	/**
	 * dParam and vatRate are concatenated, and dText follows after a comma.
	 */
	public FiscalResponse command79Variant0Version0(String dParam, String vatRate, String dText) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
    	
		fpIncomingData = fpIncomingData + dParam;
		fpIncomingData = fpIncomingData + vatRate;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + dText;
		
		customCommand(79, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Joins all nine parameters with commas in the order given, so empty parameters still keep
	 * their place as empty fields. The answer is read as a multiplier, decimals, an enabled flag
	 * and six tax fields, each stored only if present.
	 */
	public FiscalResponse command83Variant0Version0(String width, String results, String height, String baudrate, String fWidth, String selBarcode, String selHriPos, String selFont, String bars) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + width;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + results;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + height;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + baudrate;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + fWidth;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + selBarcode;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + selHriPos;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + selFont;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + bars;
		
		String deviceAnswer = customCommand(83, fpIncomingData);
    String[] splitResponse;
    FiscalResponse fpResponse;
	  
		splitResponse = split(deviceAnswer, new String[]{","});
		
		fpResponse = new FiscalResponse(9);
		
    if (splitResponse.length > 0) {
    	fpResponse.put("outputMultiplier", splitResponse[0]);
    }

    if (splitResponse.length > 1) {
    	fpResponse.put("outputDecimals", splitResponse[1]);
    }

    if (splitResponse.length > 2) {
      fpResponse.put("outputEnabled", splitResponse[2]);
    }

    if (splitResponse.length > 3) {
      fpResponse.put("outputTaxA", splitResponse[3]);
    }

    if (splitResponse.length > 4) {
      fpResponse.put("outputTaxB", splitResponse[4]);
    }

    if (splitResponse.length > 5) {
      fpResponse.put("outputTaxC", splitResponse[5]);
    }

    if (splitResponse.length > 6) {
      fpResponse.put("outputTaxD", splitResponse[6]);
    }

    if (splitResponse.length > 7) {
      fpResponse.put("outputTaxE", splitResponse[7]);
    }

    if (splitResponse.length > 8) {
      fpResponse.put("outputTaxF", splitResponse[8]);
    }
		
    return fpResponse;
	}
	
	
	/**
	 * Sends command 83 with no data and parses the answer exactly as Version0 does.
	 */
	public FiscalResponse command83Variant0Version1() throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		String deviceAnswer = customCommand(83, fpIncomingData);
    String[] splitResponse;
    FiscalResponse fpResponse;
	  
		splitResponse = split(deviceAnswer, new String[]{","});
		
		fpResponse = new FiscalResponse(9);
		
    if (splitResponse.length > 0) {
    	fpResponse.put("outputMultiplier", splitResponse[0]);
    }

    if (splitResponse.length > 1) {
    	fpResponse.put("outputDecimals", splitResponse[1]);
    }

    if (splitResponse.length > 2) {
      fpResponse.put("outputEnabled", splitResponse[2]);
    }

    if (splitResponse.length > 3) {
      fpResponse.put("outputTaxA", splitResponse[3]);
    }

    if (splitResponse.length > 4) {
      fpResponse.put("outputTaxB", splitResponse[4]);
    }

    if (splitResponse.length > 5) {
      fpResponse.put("outputTaxC", splitResponse[5]);
    }

    if (splitResponse.length > 6) {
      fpResponse.put("outputTaxD", splitResponse[6]);
    }

    if (splitResponse.length > 7) {
      fpResponse.put("outputTaxE", splitResponse[7]);
    }

    if (splitResponse.length > 8) {
      fpResponse.put("outputTaxF", splitResponse[8]);
    }
    
    return fpResponse;
	}
	
	
	/**
	 * Joins index and outputData with a comma.
	 */
	public FiscalResponse command84Variant0Version0(String index, String outputData) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + index;
		fpIncomingData = fpIncomingData + ",";
		fpIncomingData = fpIncomingData + outputData;
		
		customCommand(84, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Same as Version0 but index and data are separated by a semicolon.
	 */
	public FiscalResponse command84Variant0Version1(String index, String outputData) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + index;
		fpIncomingData = fpIncomingData + ";";
		fpIncomingData = fpIncomingData + outputData;
		
		customCommand(84, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Returns the raw command 86 answer under the key DT.
	 */
	public FiscalResponse command86Variant0Version0(String mode) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
    	
		fpIncomingData = fpIncomingData + mode;
		
		String deviceAnswer = customCommand(86, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(1);
    
    fpResponse.put("DT", deviceAnswer);
    
    return fpResponse;
	}
	
	
	/**
	 * Sends command 90 with the given end mark and parses the answer like the basic query in
	 * detectDevice, splitting on comma and space. The differences are that the name key here is
	 * deviceName with a lowercase d, and missing fields are left out instead of set to "". It does
	 * not update the identity fields.
	 */
	public FiscalResponse command90Variant0Version0(String endMark) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + endMark;
		
		String deviceAnswer = customCommand(90, fpIncomingData);
    String[] splitResponse;
    FiscalResponse fpResponse;
	  
		splitResponse = split(deviceAnswer, new String[]{",", " "});
		
		fpResponse = new FiscalResponse(7);
		
    if (splitResponse.length > 0) {
    	fpResponse.put("deviceName", splitResponse[0]);
    }

    if (splitResponse.length > 1) {
    	fpResponse.put("FwRev", splitResponse[1]);
    }

    if (splitResponse.length > 2) {
      fpResponse.put("FwDate", splitResponse[2]);
    }

    if (splitResponse.length > 3) {
      fpResponse.put("FwTime", splitResponse[3]);
    }

    if (splitResponse.length > 4) {
      fpResponse.put("Chk", splitResponse[4]);
    }

    if (splitResponse.length > 5) {
      fpResponse.put("Sw", splitResponse[5]);
    }

    if (splitResponse.length > 6) {
      fpResponse.put("Serial", splitResponse[6]);
    }
		
    return fpResponse;
	}
	
	
	/**
	 * Sends the date-time text unchanged as command 92.
	 */
	public FiscalResponse command92Variant0Version0(String dateTime) throws IOException, FiscalPrinterException, IllegalArgumentException {
		String fpIncomingData = "";
		
		fpIncomingData = fpIncomingData + dateTime;
		
		customCommand(92, fpIncomingData);
    FiscalResponse fpResponse = new FiscalResponse(0);
    
    return fpResponse;
	}
	
	
	/**
	 * Looks up the description of one status bit, using byteIndex 0 to 5 and bitIndex 0 to 7. Any
	 * other index falls through both switches and returns an empty string. Texts starting with "#"
	 * or "*" mark bits that CHECK_STATUS treats as errors for model 200001.
	 */
	public String getStatusBitEnStr(int byteIndex, int bitIndex) {
		String retValue = "";

  	// Each inner switch ends with its own break, and the outer break after it keeps one byte's
  	// table from running into the next.
  	switch (byteIndex) {
	  	// Byte 0 bits 0, 1, 2, 4 and 5 throw in CHECK_STATUS for model 200001. Bit 6 (cover open)
	  	// is only descriptive.
	  	case 0:
	      switch (bitIndex) {
	        case 0: retValue = "# Incoming data has syntax error"; break;
	        case 1: retValue = "# Invalid command code"; break;
	        case 2: retValue = "Printer clock is not set"; break;
	        case 3: retValue = "Not used"; break;
	        case 4: retValue = "# Failure in printing mechanism"; break;
	        case 5: retValue = "General error - OR of all errors marked with #."; break;
	        case 6: retValue = "Printer cover is opened"; break;
	        case 7: retValue = "Reserved - always 1"; break;
	      }
	    break;
	    
	    // Byte 1 bits 0, 1, 2 and 4 throw in CHECK_STATUS. Bit 3, the low-battery alert, does not.
	    case 1:
	      switch (bitIndex) {
	        case 0: retValue = "# If during command some of the fields for the sums overflow"; break;
	        case 1: retValue = "# Command cannot be performed in the current fiscal mode"; break;
	        case 2: retValue = "# Operational memory was cleared"; break;
	        case 3: retValue = "Low battery (Alert. voltage below 7.4 V)"; break;
	        case 4: retValue = "# RAM failure after power ON"; break;
	        case 5: retValue = "Not used"; break;
	        case 6: retValue = "Not used"; break;
	        case 7: retValue = "Reserved - always 1"; break;
	      }
	    break;
	    
	    // Bits 3 and 5 of byte 2 are the ones checkAndResolve reads to decide whether a fiscal or
	    // non-fiscal receipt must be closed. Bits 0 and 2 throw in CHECK_STATUS.
	    case 2:
	      switch (bitIndex) {
	        case 0: retValue = "# Out of paper"; break;
	        case 1: retValue = "Not enough paper"; break;
	        case 2: retValue = "Electronic journal end"; break; 
	        case 3: retValue = "A fiscal receipt has been opened"; break;
	        case 4: retValue = "Electronic journal near end"; break;
	        case 5: retValue = "A non fiscal receipt is opened"; break;  
	        case 6: retValue = "Electronic journal is not empty"; break;
	        case 7: retValue = "Reserved"; break;
	      }
	    break;
	    
	    // Byte 3 describes switch states only. CHECK_STATUS never tests it.
	    case 3:
	      switch (bitIndex) {
	        case 0: retValue = "Status of Sw1"; break;
	        case 1: retValue = "Status of Sw2"; break;
	        case 2: retValue = "Status of Sw3"; break;
	        case 3: retValue = "Status of Sw4"; break;
	        case 4: retValue = "Status of Sw5"; break;
	        case 5: retValue = "Status of Sw6. Serial port speed."; break; 
	        case 6: retValue = "Status of Sw7. Serial port speed."; break;
	        case 7: retValue = "Reserved"; break;
	      }
	    break;
	    
	    // Bits 0, 4 and 5 of byte 4 throw in CHECK_STATUS. The other bits are status reports.
	    case 4:
	      switch (bitIndex) {
	        case 0: retValue = "* Fiscal memory write error"; break;
	        case 1: retValue = "TIN and VRN numbers set"; break;
	        case 2: retValue = "Serial number and fiscal memory number - programmed"; break;
	        case 3: retValue = "Less than 30 records can be stored in the fiscal memory"; break; 
	        case 4: retValue = "* Fiscal memory is full"; break;
	        case 5: retValue = "OR of all mistakes marked by *"; break;
	        case 6: retValue = "Overheat of the printing mechanism."; break;
	        case 7: retValue = "Reserved"; break;
	      }
	    break;
	    
	    // Bits 0, 2 and 5 of byte 5 throw in CHECK_STATUS. Bits 1, 3 and 4 describe the fiscal
	    // memory state.
	    case 5:
	      switch (bitIndex) {
	        case 0: retValue = "* Fiscal memory is in read-only mode"; break;
	        case 1: retValue = "The fiscal memory is formatted"; break;
	        case 2: retValue = "* Last record in the fiscal memory is not successful"; break;
	        case 3: retValue = "Printer is in a fiscal mode"; break;
	        case 4: retValue = "Tax rates have been entered at least once"; break;
	        case 5: retValue = "Error reading fiscal memory"; break;
	        case 6: retValue = "Reserved"; break;
	        case 7: retValue = "Reserved"; break;
	      }
	    break;
    }

    // An empty string means the indices were outside the tables.
    return retValue;
	}
}
