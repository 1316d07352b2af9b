/*
 * Lists the crews at the park Core tracks and refreshes them while the screen is in front. A timer
 * running between onResume and onPause sends a park info request whenever the server connection is
 * up. The network's reply reaches the handler set in onCreate, which calls update, and the rows
 * are read from Core.getParkingCrews. Tapping a crew opens personal messages with it when the
 * server allows driver messages.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.EverySecTimer;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.Storage.DriverMessage.DrvMessages;
import ru.zenrenix.www.misc.TMDriverClasses;

public class CrewsListAct extends CommonListAct {
	
	private EverySecTimer timer = new EverySecTimer(5000) {
		@Override
		public void onTick() {
			// Without a server connection the tick sends nothing and the list keeps its last data.
			if(Network.getInstance().isConnectionServer())
				Network.getInstance().sendParkInfoReq(Core.getCrewsListParkId());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Network.getInstance().setParkingCrewsHandler(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Network.getInstance().setParkingCrewsHandler(this);
				update();
			}
		});
	}
	
	@Override
	protected Object getListItem(int index) {
		// A missing list or an out-of-range index gives null, which configureView and onClickItem
		// treat as nothing to show.
		return (Core.getParkingCrews() != null) && (index >= 0) && (index < Core.getParkingCrews().size()) ? Core.getParkingCrews().get(index) : null;
	}
	
	@Override
	protected void configureView(int index, View view) {
		TMDriverClasses.CarListItem item = (TMDriverClasses.CarListItem)getListItem(index);
		// Rows show the crew's toString in the single text field of the one-row layout.
		if (item != null)
			((TextView)view.findViewById(R.id.text)).setText(item.toString());
	}
	
	@Override
	protected int getCaptionResource() {
		return R.string.s_crews_from_park;
	}
	
	@Override
	protected int getListCount() {
		return  (Core.getParkingCrews() != null) ? Core.getParkingCrews().size() : 0;
	}
	
	@Override
	protected int getRowLayoutResource() {
		return R.layout.simple_list_1row;
	}
	
	@Override
	protected void onClickItem(int index, View view) {
		TMDriverClasses.CarListItem item = (TMDriverClasses.CarListItem)getListItem(index);
		if ((item != null) && ServerSettings.isDriverMessages())
			DrvMessages.showPersonalMessages(this, item.name);
	}

	@Override
	protected int getTextNotDataResource(){
		return R.string.s_no_crews;
	}

	@Override
	protected void onResume() {
		super.onResume();
		timer.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		timer.stop();
		// The handler is dropped only when the screen is closing, so it stays set across a plain
		// pause.
		if (isFinishing())
			Network.getInstance().setParkingCrewsHandler(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A repeat launch of an existing instance refreshes the list immediately.
		update();
	}

	/**
	 * Returns false when the activity cannot be resolved.
	 */
	public static boolean show(Context context) {
		Intent activityLaunch;
		try {
			activityLaunch = new Intent(context, CrewsListAct.class);
			context.startActivity(activityLaunch);
			return true;
		}
		catch(ActivityNotFoundException e) {
			return false;
		}
	}
}
