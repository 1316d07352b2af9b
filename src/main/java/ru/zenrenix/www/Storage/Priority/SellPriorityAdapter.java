package ru.zenrenix.www.Storage.Priority;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Locale;

import ru.zenrenix.www.R;

/**
 * Rows of the priorities for sale: the name, then the raise, its length and its cost.
 */
public class SellPriorityAdapter extends BaseAdapter {
	private Priorities priorities = null;
	private Activity activity = null;

	public SellPriorityAdapter(Activity activity, Priorities priorities) {
		this.priorities = priorities != null ? priorities : new Priorities();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return priorities.size();
	}

	@Override
	public Priority getItem(int position) {
		return priorities.get(position);
	}

	@Override
	public long getItemId(int position) {
		Priority priority = priorities.get(position);
		return priority != null ? priority.id : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(R.layout.simple_list_row, null);

		Priority priority = getItem(position);

		if (priority != null) {
			TextView tvText = (TextView) convertView.findViewById(R.id.tv_text);
			tvText.setText(priority.name);

			TextView tvInfo = (TextView) convertView.findViewById(R.id.tv_info);
			if (tvInfo != null) {
				tvInfo.setText("+" + priority.value + "   "
						+ priority.duration + " " + activity.getString(R.string.s_min) + "   "
						+ activity.getString(R.string.s_cost) + String.format(Locale.ENGLISH, " %.2f", priority.cost));
			}
		}

		return convertView;
	}
}
