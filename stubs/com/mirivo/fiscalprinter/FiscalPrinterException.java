/*
 * Stand-in for the Mirivo fiscal printer driver's FiscalPrinterException (device driver, no
 * served artifact). Raised when the device's status bytes report a fault; the bytes travel with
 * it. It is an IOException, so the printer classes that only declare IOException pass it on.
 */
package com.mirivo.fiscalprinter;

import java.io.IOException;

public class FiscalPrinterException extends IOException
{
	private final byte[] statusBytes;

	public FiscalPrinterException(String message, byte[] statusBytes)
	{
		super(message);
		this.statusBytes = statusBytes == null ? new byte[0] : statusBytes.clone();
	}

	/** The status bytes of the answer that raised this exception. */
	public byte[] getStatusBytes()
	{
		return statusBytes.clone();
	}
}
