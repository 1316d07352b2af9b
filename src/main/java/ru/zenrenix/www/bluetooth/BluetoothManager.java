/*
 * Finds a Bluetooth device for the caller. search checks the adapter, starts discovery, and shows
 * a dialog backed by BluetoothDeviceAdapter seeded with the paired devices. mReceiver adds
 * unpaired devices as they are found and clears the scanning row when discovery ends. Choosing a
 * device, or dismissing the dialog, goes through result(), which unregisters the receiver, stops
 * discovery and passes a RESULT_ code and the device to the ResultListener. searchAdapter and
 * resultListener are instance state shared between search and the callbacks, so only one search
 * should run at a time.
 */
package ru.zenrenix.www.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListAdapter;

import java.util.Set;
import java.util.UUID;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.R;
import ru.zenrenix.www.interfaces.ResultListener;
import ru.zenrenix.www.utils.DialogMsg;
import ru.zenrenix.www.utils.Logger;

public class BluetoothManager
{
	public final static int RESULT_SUCCESS = 0;
	public final static int RESULT_CANCEL = 1;
	public final static int RESULT_ERROR = 2;
	/**
	 * Fixed service UUID used to open the RFCOMM socket in connect.
	 */
	private final static UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private volatile static BluetoothManager instance;

	private ResultListener resultListener;
	private BluetoothAdapter bluetoothAdapter = null;
	private ListAdapter searchAdapter = null;

	public static BluetoothManager getInstance()
	{
		// Double-checked lazy creation: the volatile field is read once without a lock, and again
		// inside the lock, so only one instance is stored.
		BluetoothManager localInstance = instance;
		if (localInstance == null)
		{
			synchronized (BluetoothManager.class)
			{
				localInstance = instance;
				if (localInstance == null)
					instance = localInstance = new BluetoothManager();
			}
		}

		return localInstance;
	}

	public BluetoothManager()
	{
	}

	/**
	 * Blocks while connecting. Exceptions are logged rather than thrown, and the returned socket
	 * is null when creating or connecting it failed.
	 */
	public static BluetoothSocket connect(BluetoothDevice device)
	{
		BluetoothSocket socket = null;
		try
		{
			socket = device.createRfcommSocketToServiceRecord(MY_UUID);
			socket.connect();
		}
		catch (Exception e)
		{
			Logger.error("There was an error while establishing Bluetooth connection. Falling back..");
			Logger.error(e);
			if (socket != null)
			{
				try
				{
					socket.close();
				}
				catch (Exception closeError)
				{
					Logger.error(closeError);
				}
				socket = null;
			}
		}

		return socket;
	}

	public void search(final Activity activity, ResultListener result)
	{
		try
		{
			resultListener = result;
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter != null)
			{
				if (bluetoothAdapter.isEnabled())
				{
					doDiscovery(activity, bluetoothAdapter);
					showDeviceListDialog(activity, bluetoothAdapter);
				}
				else
				{
					// When Bluetooth is off, the system enable screen opens and CANCEL is reported
					// at once; the caller has to start search again after enabling.
					openEnableBluetooth(activity);
					result(RESULT_CANCEL);
				}
			}
			else
			{
				Core.showToast(R.string.error_not_bluetooth);
				result(RESULT_CANCEL);
			}
		}
		catch (Exception e)
		{
			Logger.error(e);
			result(BluetoothManager.RESULT_ERROR);
		}
	}

	private void showDeviceListDialog(final Activity activity, BluetoothAdapter bluetoothAdapter)
	{
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		searchAdapter = new BluetoothDeviceAdapter(activity, pairedDevices);
		new DialogMsg(activity).showSpinner(R.string.title_paired_devices, searchAdapter, new DialogMsg.IDialogSpinnerListener()
		{
			@Override
			public boolean onResult(boolean isSelected, int which)
			{
				// which may point at the scanning row, where getItem returns null, so that choice
				// is reported as CANCEL.
				BluetoothDevice data = ((BluetoothDeviceAdapter) searchAdapter).getItem(which);
				if (isSelected && data != null)
					result(activity, RESULT_SUCCESS, data);
				else
					result(activity, RESULT_CANCEL, data);
				return true;
			}
		});
	}

	private void openEnableBluetooth(Activity activity)
	{
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		activity.startActivity(enableBtIntent);
	}

	private void doDiscovery(Activity activity, BluetoothAdapter bluetoothAdapter)
	{
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered for both actions, so one unregisterReceiver in result()
		// removes both.
		activity.registerReceiver(mReceiver, filter);
		// Зарегистрировать широковещательный приемник, когда сканирование завершено
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		activity.registerReceiver(mReceiver, filter);
		// A scan already running is cancelled first so that startDiscovery begins a fresh one.
		if (bluetoothAdapter.isDiscovering())
			bluetoothAdapter.cancelDiscovery();
		bluetoothAdapter.startDiscovery();
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Broadcasts that arrive before the dialog adapter exists are ignored.
			if (searchAdapter == null)
				return;

			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Paired devices are skipped because getBondedDevices already placed them in the
				// list.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED)
					((BluetoothDeviceAdapter) searchAdapter).add(device);
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{
				((BluetoothDeviceAdapter) searchAdapter).discoveryFinish();
			}
		}
	};

	private void result(int result)
	{
		// Passes no activity, so no receiver is unregistered on these paths.
		result(null, result, null);
	}

	private void result(Activity activity, int result, BluetoothDevice data)
	{
		if (activity != null)
			activity.unregisterReceiver(mReceiver);

		if (bluetoothAdapter != null)
			bluetoothAdapter.cancelDiscovery();

		if (resultListener != null)
			resultListener.onResult(result, data);
	}
}
