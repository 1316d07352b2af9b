/*
 * Crew state picker: shows the available crew states in a list, and tapping one sends its id to
 * the server through Network and closes the screen. The list is loaded once in onCreate from
 * CrewStates and shared by the adapter and the click listener. When the list is empty, a no-data
 * message is shown instead.
 */
package ru.zenrenix.www.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zenrenix.www.CrewStates;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.R;
import ru.zenrenix.www.misc.CrewState;

public class SetCrewStateAct extends CommonAct{

	/**
	 * Kept for the adapter, which inflates its row layout through the activity's layout inflater.
	 */
	private Activity context;
	private ListAdapter listAdapter;
	/**
	 * Filled once in onCreate; update only redraws it and does not reload it.
	 */
	private ArrayList<CrewState> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.simple_list);		
		TextView tvTitle = (TextView)findViewById(R.id.tv_caption);
		tvTitle.setText(R.string.s_instal_state);

    	list = CrewStates.getAvailableCrewStates();

        ListView listView = (ListView)findViewById(R.id.linearLayout);
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new ListOnItemClickListener());
        
    	update();
	}
	
    /**
     * Redraws the rows and shows the no-state message only when the list is empty.
     */
    public void update(){
    	listAdapter.notifyDataSetChanged();
    	
    	TextView tvNoData = (TextView)findViewById(R.id.tv_no_data);
    	if(list.size() == 0){
    		tvNoData.setVisibility(View.VISIBLE);
    		tvNoData.setText(R.string.not_state);
    	}else
    		tvNoData.setVisibility(View.GONE);
    }


	public static boolean show(Context context){
		try {
			Intent intent = new Intent(context, SetCrewStateAct.class);
			// Brings an existing instance of this screen to the front instead of stacking a new
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			context.startActivity(intent);
		}catch(ActivityNotFoundException e){
			return false;
		}
		return true;
	}
	
	private class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when there is no recycled view to reuse.
			if(convertView == null){
				LayoutInflater inflater = context.getLayoutInflater();
				convertView = inflater.inflate(R.layout.simple_list_1row, null);
			}
			
			TextView tv = (TextView)convertView.findViewById(R.id.text);
			// A position past the end of the list shows a dash instead of failing.
			if( position < list.size() )
				tv.setText(list.get(position).name);
			else
				tv.setText("-");

			return convertView;
		}
	}
	
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// The bounds check keeps a click outside the list from sending anything; a valid click
			// sends the state id and closes the screen.
			if( position < list.size() ){
				CrewState cs = list.get(position);
				Network.getInstance().sendSetCrewState(cs.id);
				finish();
			}
		}
	}
}
