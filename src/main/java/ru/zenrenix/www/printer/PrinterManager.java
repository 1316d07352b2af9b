/*
 * Keeps one Bluetooth printer connection for the app and runs connect and print jobs behind a
 * progress dialog on worker threads. searchPrinter drops any link and opens device search, and a
 * chosen device is connected and its socket stored. printBill needs that socket. It builds the
 * driver that Preferences selects on first use or after the driver reports disconnection, prints,
 * and maps each failure to a toast, disconnecting on errors. disconnect is synchronized on the
 * instance.
 */
package ru.zenrenix.www.printer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.IllegalFormatCodePointException;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.bluetooth.BluetoothManager;
import ru.zenrenix.www.interfaces.IPrinter;
import ru.zenrenix.www.interfaces.ResultListener;
import ru.zenrenix.www.utils.Logger;

public class PrinterManager
{
	/**
	 * volatile together with the double check in getInstance makes a fully built instance visible
	 * to every thread.
	 */
	@SuppressLint("StaticFieldLeak")
	private static volatile PrinterManager instance;

	/**
	 * Static, so it outlives the instance; connect signals it once a socket is open.
	 */
	private static Handler handler;
	private IPrinter printer;

	private BluetoothSocket socket;

	private PrinterManager()
	{
	}

	private static PrinterManager getInstance()
	{
		// Reads the volatile field once; the lock is taken only while no instance exists, and the
		// second read stops two threads from creating two instances.
		PrinterManager localInstance = instance;
		if (localInstance == null)
		{
			synchronized (PrinterManager.class)
			{
				localInstance = instance;
				if (localInstance == null)
				{
					instance = localInstance = new PrinterManager();
				}
			}
		}

		return localInstance;
	}

	public static boolean isEnablePrint()
	{
		PrinterManager printManager = getInstance();
		// True only while a socket exists and reports itself connected.
		return printManager.socket != null && printManager.socket.isConnected();
	}

	public static void setUpdateListener(Handler handler)
	{
		PrinterManager.handler = handler;
	}


	public static void searchPrinter(Activity activity)
	{
		getInstance().showDeviceList(activity);
	}

	public static void printBill(Activity activity, Check check)
	{
		getInstance().print(activity, check);
	}

	private void showDeviceList(final Activity activity)
	{
		// The old link is dropped before searching, so a cancelled search leaves nothing
		// connected.
		disconnect();
		BluetoothManager.getInstance().search(activity, new ResultListener()
		{
			@Override
			public void onResult(int result, Object data)
			{
				// Only result 0 with a device connects; every other result is ignored.
				if (result == 0 && data instanceof BluetoothDevice)
				{
					connect(activity, (BluetoothDevice) data);
				}
			}
		});
	}

	private void connect(final Activity activity, final BluetoothDevice device)
	{
		invokeHelper(activity, R.string.ptt_app_is_signing_in, new MethodInvoker()
		{
			@Override
			public void invoke() throws IOException
			{
				// Runs on the worker, so any socket left from before is closed before the new one
				// is stored.
				disconnect();
				try
				{
					socket = BluetoothManager.connect(device);
					if (socket == null)
						throw new IOException("not connected");
					Core.showToast(R.string.connected);
					if (handler != null)
					{
						// The handler gets message 0 after 100 ms, and only after a successful
						// connection.
						handler.sendEmptyMessageDelayed(0, 100);
					}
				}
				catch (Exception e)
				{
					Logger.error(e);
					Core.showToast(R.string.connecting_failed);
					// Leaves socket null, so the next print asks for a new search.
					disconnect();
				}
			}
		});
	}

	private void print(final Activity activity, final Check check)
	{
		// Without a socket the user is sent to device search and told that printing failed; the
		// check is not kept for later.
		if (socket == null)
		{
			searchPrinter(activity);
			Core.showToastLong(R.string.error_printing_failed, 1);
			return;
		}
		invokeHelper(activity, R.string.bill_print, new MethodInvoker()
		{
			@Override
			public void invoke() throws IOException
			{
				try
				{
					// A driver is reused while it reports connected; otherwise it is rebuilt on
					// the existing socket with the check's charset.
					if (printer == null || !printer.isConnected())
					{
						initPrinter(activity, check.getCharsetName());
					}

					if (printer.printCheck(check))
					{
						Core.showToast(R.string.success);
					}
				}
				catch (NullPointerException e)
				{
					// An empty bill throws NullPointerException; with FMP350 this counts as an
					// error and disconnects, otherwise it is only a warning and the link stays.
					if (Preferences.isUseFMP350())
						error(e, R.string.error_cre_stream);
					else
						warning(e, R.string.error_not_bill_info);
				}
				catch (IllegalFormatCodePointException e)
				{
					error(e, R.string.error_wrong_format);
				}
				catch (UnsupportedEncodingException e)
				{
					// UnsupportedEncodingException is an IOException, so its clause must stay
					// before the IOException clause to get its own message.
					error(e, R.string.error_encoding);
				}
				catch (IOException e)
				{
					error(e, R.string.error_cre_stream);
				}
				catch (Exception e)
				{
					// Anything else, such as IllegalArgumentException from a hex bill of bad
					// length, lands here.
					error(e, R.string.error_write_stream);
				}
			}
		});
	}

	private void warning(Exception e, int stringResId)
	{
		// Unlike error, this leaves the connection in place.
		Logger.error(e);
		Core.showToastLong(stringResId, 1);
	}

	private void error(Exception e, int stringResId)
	{
		// Disconnects first, so the next print starts from a new search.
		disconnect();
		Logger.error(e);
		Core.showToastLong(stringResId, 1);
	}

	private synchronized void disconnect()
	{
		try
		{
			if (printer != null)
			{
				// The driver is closed before the socket streams it uses.
				printer.close();
			}
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
		printer = null;
		if (socket != null)
		{
			// The streams are closed before the socket itself.
			try
			{
				socket.getOutputStream().close();
			}
			catch (IOException e)
			{
				Logger.error(e);
			}
			try
			{
				socket.getInputStream().close();
			}
			catch (IOException e)
			{
				Logger.error(e);
			}
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				Logger.error(e);
			}
		}
		socket = null;
	}

	private void initPrinter(Activity activity, String charsetName) throws IOException
	{
		// Only the driver is closed here; the socket streams stay open and are handed to the new
		// driver.
		if (printer != null)
		{
			printer.close();
			printer = null;
		}
		InputStream is = socket.getInputStream();
		OutputStream os = socket.getOutputStream();
		// FMP350 takes priority over DPP250; when neither is set, the base driver writes raw
		// bytes.
		if (Preferences.isUseFMP350())
			printer = new PrinterFMP350(is, os, PrinterFMP350.getEncoding(charsetName));
		else if (Preferences.isUseDPP250())
			printer = new PrinterDPP250(activity, is, os);
		else
			printer = new PrinterBase(socket);
	}

	private void invokeHelper(Activity activity, int stringResId, MethodInvoker invoke)
	{
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(stringResId) + "\n" + activity.getString(R.string.waitMessage));
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Consuming every key, back included, keeps the dialog up until the job ends.
				return true;
			}
		});
		dialog.show();
		// The work runs off the UI thread; the dialog is dismissed in finally whether the job
		// succeeds or throws.
		Thread thr = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					invoke.invoke();
				}
				catch (Exception e)
				{
					// Exceptions that the job itself does not handle are only logged.
					Logger.error(e);
				}
				finally
				{
					dialog.dismiss();
				}
			}
		});
		thr.start();
	}

	private interface MethodInvoker
	{
		void invoke() throws IOException;
	}

}
