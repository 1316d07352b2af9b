/*
 * Backs the Bluetooth device picker list. It starts from a set of devices, and while discovery
 * runs it shows one extra row at the end that reads "scanning". add appends newly found devices,
 * and discoveryFinish removes the extra row; each change tells the list to refresh.
 */
package ru.zenrenix.www.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Set;

import ru.zenrenix.www.R;

class BluetoothDeviceAdapter extends BaseAdapter
{
	private ArrayList<BluetoothDevice> devices;
	private boolean isDiscovery;
	private Activity activity;

	BluetoothDeviceAdapter(Activity activity, Set<BluetoothDevice> devices)
	{
		this.devices = new ArrayList<>(devices);
		this.activity = activity;
		this.isDiscovery = true;
	}

	@Override
	public int getCount()
	{
		int size = devices != null ? devices.size() : 0;
		// During discovery the count is one higher than the device count. For example, 3 devices
		// give 4 rows, and row 3 has no device, so getView draws the scanning label there.
		return isDiscovery ? size + 1 : size;
	}

	@Override
	public BluetoothDevice getItem(int position)
	{
		// Returns null for the trailing scanning row and for any out-of-range position.
		return position >= 0 && position < devices.size() ? devices.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		if (view == null)
			view = activity.getLayoutInflater().inflate(R.layout.simple_list_row, null);

		TextView text = (TextView) view.findViewById(R.id.tv_text);
		TextView info = (TextView) view.findViewById(R.id.tv_info);
		TextView time = (TextView) view.findViewById(R.id.tv_time);

		BluetoothDevice data = getItem(position);
		if (data != null)
		{
			// Shows the address as the title when the name is empty, and shows the address on the
			// second line only when there is a name, so it is never printed twice.
			text.setText(TextUtils.isEmpty(data.getName()) ? data.getAddress() : data.getName());
			info.setText(data.getAddress());
			info.setVisibility(TextUtils.isEmpty(data.getName()) ? View.GONE : View.VISIBLE);
			time.setVisibility(View.GONE);
		}
		else if (isDiscovery)
		{
			text.setText(activity.getString(R.string.scanning));
			info.setVisibility(View.GONE);
			time.setVisibility(View.GONE);
		}

		return view;
	}

	void add(BluetoothDevice value)
	{
		// contains relies on BluetoothDevice equality, so a device reported more than once is
		// listed once; the refresh still runs either way.
		if (!devices.contains(value))
			devices.add(value);

		notifyDataSetChanged();
	}

	void discoveryFinish()
	{
		isDiscovery = false;
		notifyDataSetChanged();
	}
}
