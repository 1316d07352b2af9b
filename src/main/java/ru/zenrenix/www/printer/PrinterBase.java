/*
 * Plain printer: writes the bytes of a Check straight to the Bluetooth socket's output stream,
 * with no printer protocol around them.
 */
package ru.zenrenix.www.printer;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;

import ru.zenrenix.www.interfaces.IPrinter;

class PrinterBase implements IPrinter
{
	private BluetoothSocket socket;

	PrinterBase(BluetoothSocket socket)
	{
		this.socket = socket;
	}

	@Override
	public boolean printCheck(Check check) throws IOException
	{
		// Throws NullPointerException for an empty bill before anything is written.
		byte[] data = check.getDataForPrinter();
		OutputStream os = socket.getOutputStream();
		os.write(data);
		// Flushes so the data leaves before success is reported.
		os.flush();
		return true;
	}

	@Override
	public boolean isConnected()
	{
		// Checks only that a socket and a remote device object exist, not that the link is up.
		return socket != null && socket.getRemoteDevice() != null;
	}

	/**
	 * Does nothing; PrinterManager.disconnect closes the socket.
	 */
	@Override
	public void close() throws IOException
	{}
}
