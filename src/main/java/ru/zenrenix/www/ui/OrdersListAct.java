/*
 * Shows the orders of one list, whose id arrives as the "parkId" extra; the built-in negative ids
 * only choose the caption. On each resume the activity registers with Core, shows a progress
 * dialog if nothing is loaded yet, and starts Orders' request with its handler. The handler
 * refreshes the adapter when a message carries this id, and otherwise restarts the request.
 * Stopping the request and unregistering happen only when the activity is finishing.
 */
package ru.zenrenix.www.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.R;
import ru.zenrenix.www.misc.OrderListAdapter;
import ru.zenrenix.www.utils.Logger;

public class OrdersListAct extends CommonAct {
	private ProgressDialog indicator;
	private OrderListAdapter orderListAdapter;
	/**
	 * A value of 0 means no id was given, and onCreate then finishes.
	 */
	private int parkId = 0;
	/**
	 * Limits the loading dialog to one showing per instance, even if later resumes still find the
	 * adapter empty.
	 */
	private boolean isShowedDialog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list);

		Intent intent = getIntent();
		parkId = intent.getExtras().getInt("parkId", 0);
		if (parkId != 0) {
			orderListAdapter = new OrderListAdapter(parkId, this);
			((ListView) findViewById(R.id.linearLayout)).setAdapter(orderListAdapter);
			((TextView) findViewById(R.id.tv_caption)).setText(getCaptionText());
		} else {
			// Without a nonzero id nothing is set up and the activity closes.
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Core.setOrdersListAct(this);

		// The dialog is shown only if the adapter is empty, the dialog has not been shown yet and
		// Orders asks for it; otherwise current data is displayed at once.
		if (orderListAdapter.isEmpty() && !isShowedDialog && Orders.isNeedShowLoadingDialog(parkId)) {
			showLoadingDialog();
		} else {
			closeLoadingDialog();
			update();
		}

		// Runs on every resume, including the first one.
		Orders.startRequestOrder(parkId, handler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// A plain pause keeps the request running, so the data is current on return; cleanup
			// happens only when leaving for good.
			if (isFinishing()) {
				Orders.stopRequestOrder(parkId);
				Core.setOrdersListAct(null);
				Orders.deletParkOrdersHandler(parkId);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before destruction so the dialog does not outlive the window.
		closeLoadingDialog();
		super.onDestroy();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the list id; a message for any other id restarts the request for
			// this list.
			if(msg.what == parkId){
				update();
			}else{
				Orders.startRequestOrder(parkId, this);
			}	
		}
	};

	public void update() {
		closeLoadingDialog();
		orderListAdapter.notifyDataSetChanged();
		findViewById(R.id.tv_no_data).setVisibility(orderListAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private int getCaptionText() {
		// Fixed negative ids select special captions; any other value, such as a positive park id,
		// gets s_from_park.
		switch (parkId) {
		case -1:
			return R.string.s_no_parks;

		case -3:
			return R.string.menu_my_prior;

		case -2:
			return R.string.s_free_prior;

		case -5:
			return R.string.s_free_orders;
			
		case -4:
			return R.string.menu_in_queue;			

		default:
			return R.string.s_from_park;
		}
	}

	private void showLoadingDialog() {
		indicator = new ProgressDialog(this);
		indicator.setMessage(getResources().getString(R.string.s_load_settings));
		indicator.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelling the dialog, for example with Back, closes the whole activity.
		indicator.setOnCancelListener(new ProgressDialog.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		indicator.show();
		isShowedDialog = true;
	}

	private void closeLoadingDialog() {
		// Set to null after dismissing, so repeated calls do nothing; a failing dismiss is only
		// logged.
		if (indicator != null) {
			try {
				indicator.dismiss();
			} catch (IllegalArgumentException e) {
				Logger.error(e);
			}
			indicator = null;
		}
	}

	public static boolean show(Context context, int orderListId) {
		try {
			Intent intent = new Intent(context, OrdersListAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// Read back in onCreate as the list id.
			intent.putExtra("parkId", orderListId);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}
}
