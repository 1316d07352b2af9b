/*
 * Shows the order history for one day, fetched through Orders, as a list whose sort direction by
 * finish time is kept in Preferences across restarts. The previous day, next day and date-picker
 * actions each send a history request with ordersHistoryHandler and open the shared OrderHist
 * loading dialog. When the reply arrives, the handler closes that dialog and calls update. update
 * re-reads the list from Orders, sorts it, fills the caption, statistics and sort icon, and then
 * lets the base class refresh the rows.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.zenrenix.www.LoadingDialog;
import ru.zenrenix.www.OrderListItem;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.misc.OrdersHistoryList;
import ru.zenrenix.www.utils.DialogMsg;

public class OrderHistAct extends CommonListAct {
	private static final String SORT_IN_ASCENDINGLY = "sortInAscendingly";
	/**
	 * Sort direction: loaded in onCreate (default true), flipped by the sort button and saved in
	 * onPause.
	 */
	private boolean sortInAscendingly = true;
	/**
	 * Stays null until the first update; each update replaces it with the list Orders currently
	 * holds.
	 */
	private OrdersHistoryList ordersHistoryList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setControl();
		sortInAscendingly = Preferences.getBoolean(SORT_IN_ASCENDINGLY, true);
		setAnimBlink();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Saving here lets the chosen direction survive the activity being closed and recreated.
		Preferences.setValue(SORT_IN_ASCENDINGLY, sortInAscendingly);
	}

	@Override
	protected int getCaptionResource() {
		return 0;
	}

	@Override
	protected int getContentView() {
		return R.layout.orders_history_list;
	}

	@Override
	protected Object getListItem(int pos) {
		return ordersHistoryList.getByIndex(pos);
	}

	@Override
	protected int getRowLayoutResource() {
		return R.layout.orders_history_row;
	}

	@Override
	protected void configureView(int position, View v) {
		// With no item at this position only the info text is set, to a dash; the sum and balance
		// views are left as they are.
		OrderListItem item = (OrderListItem)getListItem(position);

		TextView txtInfo = (TextView)v.findViewById(R.id.tv_text);
		txtInfo.setText(item != null ? item.getRowInfoForHist() : "-");

		if (item != null) {
			TextView txtSum = (TextView)v.findViewById(R.id.tv_sum);
			// Uses two decimals in the default locale, so an amount of 12.5 shows as "12.50", or
			// "12,50" where the comma is the decimal separator.
			txtSum.setText(String.format("%.2f", Float.valueOf(item.amount)));

			TextView txtChange = (TextView)v.findViewById(R.id.tv_balance_change);
			setViewVisibility(txtChange, item.useBalanceChange);
			txtChange.setText(item.getBalanceChangeSumStr());
			// A negative change is red; zero or positive is green.
			txtChange.setTextColor(getResources().getColor(item.balanceChangeSum < 0 ? R.color.c_red_text : R.color.c_green_price));
		}
	}

	@Override
	protected int getListCount() {
		// Returns 0 before the first update has loaded a list.
		return ordersHistoryList != null ? ordersHistoryList.size() : 0;
	}

	@Override
	protected void onClickItem(int position, View v) {
		Orders.showHistoryOrder(this, position);
	}

	@Override
	protected int getTextNotDataResource() {
		return R.string.no_orders;
	};

	@Override
	public void update() {
		ordersHistoryList = Orders.getOrdersHistoryList();
		// The list is re-sorted on every update, so flipping sortInAscendingly takes effect
		// without a new request.
		ordersHistoryList.sortByFinishTime(sortInAscendingly);
		
		((TextView)findViewById(R.id.tv_caption)).setText(ordersHistoryList.getOrdersHistoryTime(this));
		((TextView)findViewById(R.id.tv_statText)).setText(ordersHistoryList.getStaticData(this));
		((ImageButton)findViewById(R.id.ib_sort)).setImageResource(sortInAscendingly ? R.drawable.sort_down : R.drawable.sort_up);
		// Called last so the base refresh sees the newly loaded and sorted list.
		super.update();
	}

	/**
	 * Receives the replies to all three request kinds and closes the same loading-dialog instance
	 * that showLoadingDialog opened.
	 */
	private Handler ordersHistoryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.getInstance(LoadingDialog.DialogType.OrderHist).close();
			update();
		}
	};

	private void setControl() {
		findViewById(R.id.btn_prev_day).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Orders.sendOrdersHistoryReqPrevDay(ordersHistoryHandler);
				showLoadingDialog();
				setAnimInLeft();
			}
		});

		findViewById(R.id.btn_next_day).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Orders.sendOrdersHistoryReqNextDay(ordersHistoryHandler);
				showLoadingDialog();
				setAnimInRight();
			}
		});

		findViewById(R.id.btn_select_date).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog();
				setAnimBlink();
			}
		});

		findViewById(R.id.ib_sort).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only re-sorts the list already loaded; no request is sent.
				sortInAscendingly = !sortInAscendingly;
				update();
			}
		});
	}

	private void showDatePickerDialog() {
		new DialogMsg(this).showDatePicker(R.string.s_select_date, new DialogMsg.IDialogDatePickerListener() {
			@Override
			public void onResult(boolean btnOkPressed, int selectedDate) {
				// Cancelling the picker does nothing; only OK requests the chosen date.
				if (btnOkPressed) {
					Orders.sendOrdersHistoryReqDate(selectedDate, ordersHistoryHandler);
					showLoadingDialog();
				}
			}
		});
	}

	private void showLoadingDialog() {
		LoadingDialog.getInstance(LoadingDialog.DialogType.OrderHist).show(this);
	}

	
	/**
	 * Запуск
	 */
	public static boolean show(Context context) {
		// Returns false if the activity cannot be started. REORDER_TO_FRONT brings an existing
		// instance forward rather than stacking a new one.
		try {
			Intent intent = new Intent(context, OrderHistAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return false;
		} 			
		
		return true;
	}
}
