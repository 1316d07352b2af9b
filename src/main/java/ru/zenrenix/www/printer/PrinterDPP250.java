/*
 * Drives a Mirivo printer through the vendor ProtocolAdapter and Printer classes. The constructor
 * wraps the socket streams and builds a Printer. printCheck prints the bill lines and a bold
 * summary with the total, then a fixed QR code. A connection listener clears mIsConnected when the
 * printer drops, which makes PrinterManager build a new instance before the next print. Events
 * from protocol mode are stored in statusEnum, which keeps only the latest one.
 */
package ru.zenrenix.www.printer;

import android.content.Context;

import com.mirivo.api.emsr.EMSR;
import com.mirivo.api.printer.Printer;
import com.mirivo.api.printer.ProtocolAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import ru.zenrenix.www.R;
import ru.zenrenix.www.interfaces.IPrinter;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

class PrinterDPP250 implements IPrinter
{
	private boolean mIsConnected;
	private ProtocolAdapter mProtocolAdapter;
	private Printer mPrinter;
	private PrinterStatusEnum statusEnum;
	private Context context;

	PrinterDPP250(Context context, InputStream is, OutputStream os) throws IOException
	{
		this.context = context;
		mIsConnected = false;
		// Turns on debug output in both vendor classes before any connection is made.
		Printer.setDebug(true);
		EMSR.setDebug(true);
		status(PrinterStatusEnum.None);
		init(is, os);
		// Set only after init returns; if init throws, the constructor fails and no instance
		// exists.
		mIsConnected = true;
	}

	@Override
	public boolean printCheck(Check check) throws IOException
	{
		// Text goes first, then the QR code; each job does its own reset, feed and flush.
		printText(check);
		printQRcode("www.receipt-service.example");
		return true;
	}

	@Override
	public boolean isConnected()
	{
		return mIsConnected;
	}

	@Override
	public void close() throws IOException
	{
		if (mPrinter != null)
		{
			// The printer is closed before the adapter whose streams it reads.
			mPrinter.close();
		}
		if (mProtocolAdapter != null)
		{
			mProtocolAdapter.close();
		}
	}

	private void init(InputStream is, OutputStream os) throws IOException
	{
		Logger.info("Initialize printer...");
		mProtocolAdapter = new ProtocolAdapter(is, os);
		// In protocol mode the printer talks through channel 1 of the adapter; otherwise it uses
		// the adapter's raw streams directly.
		if (mProtocolAdapter.isProtocolEnabled())
		{
			Logger.info("Protocol mode is enabled");

			mProtocolAdapter.setPrinterListener(new ProtocolAdapter.PrinterListener()
			{
				@Override
				public void onThermalHeadStateChanged(boolean overheated)
				{
					// Each callback overwrites statusEnum, so it holds only the last reported
					// condition, and clearing any one condition sets None.
					if (overheated)
					{
						Logger.info("Thermal head is overheated");
						status(PrinterStatusEnum.OverHeated);
					}
					else
						status(PrinterStatusEnum.None);
				}

				@Override
				public void onPaperStateChanged(boolean noPaper)
				{
					if (noPaper)
					{
						Logger.info("Event: Paper out");
						status(PrinterStatusEnum.PaperOut);
					}
					else
						status(PrinterStatusEnum.None);
				}

				@Override
				public void onBatteryStateChanged(boolean lowBattery)
				{
					if (lowBattery)
					{
						Logger.info("Low battery");
						status(PrinterStatusEnum.LowBattery);
					}
					else
						status(PrinterStatusEnum.None);
				}
				//перегрег, нет бумаги, мало заряда
			});
			// Get printer channel
			ProtocolAdapter.Channel channel = mProtocolAdapter.getChannel(1);
			// Create new printer object
			mPrinter = new Printer(channel.getInputStream(), channel.getOutputStream());
		}
		else
		{
			Logger.info("Protocol mode is disabled");
			// Create new printer object
			mPrinter = new Printer(mProtocolAdapter.getRawInputStream(), mProtocolAdapter.getRawOutputStream());
		}
		// Registered in both modes; after onDisconnect, isConnected returns false.
		mPrinter.setConnectionListener(new Printer.ConnectionListener()
		{
			@Override
			public void onDisconnect()
			{
				mIsConnected = false;
			}
		});
	}

	private void status(PrinterStatusEnum enumeration)
	{
		statusEnum = enumeration;
	}

	private enum PrinterStatusEnum
	{
		None,
		LowBattery,
		PaperOut,
		OverHeated
	}
private void printText(Check check) throws IOException {
	Logger.info("Print Text");
	final StringBuilder sb = new StringBuilder();
	// An empty bill is skipped, so only the summary prints and getStringForPrinter never throws
	// its NullPointerException on this path.
	if(!Utils.isEmpty(check.getBill())) {
		for (String s : check.getStringForPrinter().split("\r\n")) {
				// Each CRLF-separated line gets its own reset and bold tag plus an extra break, so
				// "A\r\nB" prints as two bold lines, each followed by a blank line.
				sb.append(String.format(Locale.ENGLISH, "{reset}{b}%s{br}", s));
				sb.append("{br}");
		}
	}
	// The resource label prints wide and high and the total in normal size, right-aligned with two
	// trailing spaces.
	final String svodk = String.format(Locale.ENGLISH, "{reset}{right}{w}{h}%s{/w}%s  {br}", context.getString(R.string.s_summ), check.getTotalSum());
	sb.append("{br}").append(svodk).append("{br}");
	// Reset clears formatting left by a previous job before the tagged text is sent.
	mPrinter.reset();
	mPrinter.printTaggedText(sb.toString());
	mPrinter.feedPaper(110);
	// flush sends the buffered text, feed included, to the printer.
	mPrinter.flush();
}

	private void printQRcode(String str) throws IOException
	{
		Logger.info("Print Barcode");
		// Resets before setting barcode parameters, so no state from the text job carries over.
		mPrinter.reset();
		mPrinter.setBarcode(1, false, 2, 0, 100);
		mPrinter.printQRCode(4, 3, str);
		mPrinter.feedPaper(38);
		// The two feeds add up to 148.
		mPrinter.feedPaper(110);
		mPrinter.flush();
	}
}
