package ru.zenrenix.www.Storage.RefusalReasons;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Список причин отказа для диалога выбора.
 */
public class RefusalReasonAdapter extends BaseAdapter {
	private final Activity activity;
	private final RefusalReasons reasons;

	public RefusalReasonAdapter(Activity activity, RefusalReasons reasons) {
		this.activity = activity;
		this.reasons = reasons;
	}

	@Override
	public int getCount() {
		return reasons.size();
	}

	@Override
	public RefusalReason getItem(int position) {
		return reasons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return reasons.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, parent, false);

		((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).name);

		return convertView;
	}
}
