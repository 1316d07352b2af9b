/*
 * Supplies the rows of the start-shift picker from a ShiftList that the constructor sorts by
 * status. Each row shows the shift's status label, colour and drawable, plus its start text, all
 * taken from Shift.
 */
package ru.zenrenix.www.Storage.Shift;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.zenrenix.www.R;

class StartShiftAdapter extends BaseAdapter{
	private ShiftList shifts= null;
	private  Activity activity= null;
	
	StartShiftAdapter(Activity activity, ShiftList shifts){
		// sort works in place and returns the same list, so the caller's list is reordered too.
		this.shifts = shifts.sort();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return shifts.size();
	}

	@Override
	public Shift getItem(int position) {
		return shifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the shift id as the row id.
		return shifts.get(position).shiftID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused. New rows are inflated without a parent.
		if(convertView == null)
			convertView = activity.getLayoutInflater().inflate(R.layout.row_shift, null);
		
		Shift shift = getItem(position);
		
		// get returns null for an out-of-range position. In that case the row is returned without
		// being filled.
		if(shift != null){
			TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			tvStatus.setText(shift.getStatusForStart(activity));
			tvStatus.setTextColor(shift.getStatusColor(activity));
			tvStatus.setCompoundDrawablesWithIntrinsicBounds(shift.getStatusDrawableId(), 0, 0, 0);
			
			TextView tvText = (TextView) convertView.findViewById(R.id.tv_text);
			tvText.setText(shift.getTextForStart(activity));
		}

		return convertView;
	}

}
