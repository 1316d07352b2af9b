/*
 * Shows one order and the actions allowed on it, chosen by the view type, index and park id that
 * show() puts into the intent extras. load() finds the order, sets the layout for the view type,
 * attaches the listed buttons to onClick and registers the activity with Core; if no order is
 * found, the activity finishes. While the screen is resumed, update() fills in the texts, and
 * updateButtons() works out which buttons are visible and enabled from the view type, the
 * taximeter's order state and the server settings. refreshTimer repeats that on each tick. For a
 * current order, orderTimerListener receives seconds from Orders and shows them in tv_timer until
 * onPause gives the timer back through stopOrderTimer.
 */
package ru.zenrenix.www.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.EverySecTimer;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.OrderListItem;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.Enums.OrderViewActEnum;
import ru.zenrenix.www.utils.DialogMsg;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

// Экран заказа: заказ из списка, текущий, предварительный, в очереди или из истории.
public class OrderViewAct extends CommonAct implements View.OnClickListener {

	/**
	 * Set from the viewType extra; it stays None until load() runs, and it decides the layout, the
	 * order lookup and which button flags can become true.
	 */
	private OrderViewActEnum viewType = OrderViewActEnum.None;
	private int index;
	private int parkId;
	private OrderListItem order;
	/**
	 * True only between onResume and onPause, so timer ticks that arrive while the screen is
	 * paused never touch the views.
	 */
	private boolean isActive = false;
	/**
	 * Set only when startOrderTimer has attached orderTimerListener to an Orders timer;
	 * stopOrderTimer restores the state timer only in that case.
	 */
	private boolean isOrderTimerSet = false;
	/**
	 * Order state recorded by the last startOrderTimer call; refreshTimer compares it with the
	 * live state so the timer is attached again after a change such as Accepted to AtPlace.
	 */
	private Enums.OrderState timerState;

	/**
	 * Each id here gets this activity as its click listener in load(); ids that are not in the
	 * chosen layout are skipped, so one list serves every layout.
	 */
	private final int[] buttonIds = new int[]{R.id.getButton, R.id.atPlaceButton, R.id.minutesButton,
			R.id.byTimeButton, R.id.btnQueue, R.id.refuseButton, R.id.clientAbsentBtn, R.id.insideButton,
			R.id.makeCallButton, R.id.btnMarketTariff, R.id.btn_prev_order, R.id.btn_next_order};

	/**
	 * Re-evaluates the buttons on each tick because the refuse countdown texts and the
	 * server-driven flags change without any user action.
	 */
	private EverySecTimer refreshTimer = new EverySecTimer() {
		@Override
		public void onTick() {
			updateButtons();
			if (viewType.isCurrentOrder() && timerState != getOrderState())
				startOrderTimer();
		}
	};

	// Таймеры Orders сообщают оставшиеся секунды до подачи или бесплатного ожидания.
	private final Orders.IOnTick orderTimerListener = new Orders.IOnTick() {
		@Override
		public void onTick(int orderId, int seconds) {
			// Each tick carries its own order id, so ticks for any other order, and ticks while
			// the screen is paused, are dropped.
			if (isActive && order != null && order.id == orderId)
				showOrderTimer(seconds);
		}
	};

	/**
	 * Handles the reply to sendClientAbsent. It marks Orders' current order, not necessarily the
	 * one on screen, and refreshes the screen unless it is closing, which keeps clientAbsentBtn
	 * disabled.
	 */
	private final Handler clientAbsentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			OrderListItem current = Orders.getCurrentOrder();
			if (current != null)
				current.clientAbsent = true;
			if (!isFinishing())
				update();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the activity is already finishing after super.onCreate, no layout or order is loaded.
		if (isFinishing())
			return;

		// Without a resolvable order there is nothing to show, so the screen closes at once.
		if (!load(getIntent()))
			finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the new extras; a reused instance receives its
		// new order here because show() uses REORDER_TO_FRONT.
		setIntent(intent);
		if (load(intent))
			update();
		else
			finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		// update() runs before startOrderTimer so that order already refers to the current order
		// when the timer is attached to it.
		update();
		startOrderTimer();
		refreshTimer.startNow();
	}

	@Override
	protected void onPause() {
		// isActive is cleared first, so a tick that arrives during teardown is ignored.
		isActive = false;
		refreshTimer.stop();
		stopOrderTimer();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// When the activity is finishing, finish() has already cleared Core's reference;
		// destruction without finishing, such as a configuration change, clears it here instead.
		if (!isFinishing())
			Core.setOrderViewActivity(null);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Clears the reference as soon as closing starts, so Core no longer holds this screen.
		Core.setOrderViewActivity(null);
		super.finish();
	}

	public OrderListItem getOrder() {
		return order;
	}

	public int getParkId() {
		return parkId;
	}

	public OrderViewActEnum getViewType() {
		return viewType;
	}

	/**
	 * Returns false when there are no extras or no order is found; an exception during lookup
	 * counts as not found. Missing keys default to 0, so parkId 0 makes the lookup go by view
	 * type.
	 */
	private boolean load(Intent intent) {
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras == null)
			return false;

		viewType = OrderViewActEnum.value(extras.getInt("viewType", 0));
		index = extras.getInt("index", 0);
		parkId = extras.getInt("parkId", 0);

		try {
			order = findOrder();
		} catch (Exception e) {
			Logger.error(e);
			order = null;
		}
		if (order == null)
			return false;

		// The layout is set again on every successful load, so onNewIntent rebuilds the views and
		// listeners for a view type that may differ.
		setContentView(getLayoutId());
		for (int id : buttonIds) {
			View view = findViewById(id);
			if (view != null)
				view.setOnClickListener(this);
		}
		// Must follow setContentView, because it looks up the minute rows in the new layout.
		fillMinutesPanel();
		Core.setOrderViewActivity(this);
		return true;
	}

	private OrderListItem findOrder() {
		// A non-zero park id selects the order by park and index; otherwise index is counted
		// within the list for the view type.
		if (parkId != 0)
			return Orders.getOrderByParkIdAndIndex(parkId, index);
		return Orders.getOrderByTypeAndIndex(viewType, index);
	}

	private boolean isCurrent() {
		// Used by update() to follow Orders.getCurrentOrder() and to pick the state-aware text;
		// the other checks use viewType.isCurrentOrder() instead.
		return viewType == OrderViewActEnum.CurrentOrder || viewType == OrderViewActEnum.InsideOrder;
	}

	private int getLayoutId() {
		switch (viewType) {
			case TakePreOrder:
				return R.layout.order_pre;
			case MyPreOrder:
				return R.layout.order_my_pre;
			case CurrentOrder:
				return R.layout.order_proc;
			case InsideOrder:
				return R.layout.order_in;
			case InQueueOrder:
				return R.layout.order_release;
			case OrderHistory:
				return R.layout.order_history;
			default:
				// Any type not listed, including GetOrder and RequestOrder, uses order_get.
				return R.layout.order_get;
		}
	}

	private Enums.OrderState getOrderState() {
		return Core.isTaximeterNotNull() ? Core.getTaximeterData().getOrderState() : Enums.OrderState.None;
	}

	private void update() {
		// For current views, the displayed order is replaced by Orders' current order on each
		// update so the screen follows it; if there is none, the loaded order stays.
		if (isCurrent() && Orders.getCurrentOrder() != null)
			order = Orders.getCurrentOrder();
		if (order == null)
			return;

		String title = order.getOrderTitle(this);
		// A driver-cancelled order gets the refuse notice on a second title line.
		if (order.isCancelledDrv())
			title += "\n" + getString(R.string.order_refuse);
		setTextInTextView(R.id.text_order_id, title);

		TextView orderText = (TextView) findViewById(R.id.orderText);
		if (orderText != null) {
			// History uses its own text; current orders get text for the taximeter state; other
			// lists pass no state and say whether cars are at the given park, or at the current
			// parking when parkId is 0.
			if (viewType == OrderViewActEnum.OrderHistory)
				orderText.setText(Orders.getTextForHist(order, this));
			else if (isCurrent())
				orderText.setText(Orders.getText(order, this, getOrderState(), true, true));
			else
				orderText.setText(Orders.getText(order, this, Enums.OrderState.None,
						parkId != 0 ? Core.isCarsInParkingByParkId(parkId) : Core.isCarsInCurrParkingByParkId(), false));
		}

		updateButtons();
	}

	/**
	 * Sets one flag per button from the view type, clears most flags for a driver-cancelled order,
	 * then applies visibility, texts and enabled states. refuseSec stays 0 unless a countdown
	 * applies.
	 */
	private void updateButtons() {
		if (order == null)
			return;

		Enums.OrderState state = getOrderState();
		boolean canTake = false, canConfirm = false, canRefuse = false, atPlace = false, clientAbsent = false,
				inside = false, call = false, queueConfirm = false, preOrder = false;
		int refuseSec = 0;

		switch (viewType) {
			case GetOrder:
			case RequestOrder:
				// Taking requires a driver with no order, an order that can be taken, and an order
				// that is not a real prior order.
				canTake = Core.isNotOnOrder() && order.isCanGetOrder() && !order.isRealPrior;
				break;
			case TakePreOrder:
				preOrder = order.isCanGetOrder();
				break;
			case MyPreOrder:
				canRefuse = ServerSettings.isAllowCancelPriorOrder();
				break;
			case CurrentOrder:
				canConfirm = state.isNewOrder();
				// Refusing after confirming or arriving is allowed only when Orders permits it for
				// this order.
				canRefuse = state.isNewOrder() ||
						((state.isConfirmedOrAccepted() || state.isAtPlace()) && Orders.getEnableRefuseAfterConfirm(order));
				atPlace = state.isAccepted() && ServerSettings.isUseDriverAtPlace();
				clientAbsent = state.isAtPlace();
				inside = (state.isAccepted() || state.isAtPlace()) && ServerSettings.isUseClientInside();
				call = state.isAccepted() || state.isAtPlace();
				// The refuse button shows a countdown only while a new order awaits confirmation
				// and a timeout is configured.
				if (state.isNewOrder() && Orders.getTimeoutNewOrder() != 0)
					refuseSec = Orders.calcConfirmTimer();
				break;
			case InsideOrder:
				call = true;
				break;
			case InQueueOrder:
				// An unconfirmed queued order can always be refused; a confirmed one only when the
				// server allows it.
				queueConfirm = order.gprsState == Enums.GPRSOrderStateEnum.UnConfirmed;
				canRefuse = queueConfirm || ServerSettings.isAllowCancelOrderInQueue();
				if (ServerSettings.getRejectOrderInQueueTimeSec() > 0)
					refuseSec = Orders.calcOrderInQueueTimer(order);
				break;
			case OrderHistory:
				setEnabled(R.id.btn_prev_order, Orders.canEnablePrevHistOrder(index));
				setEnabled(R.id.btn_next_order, Orders.canEnableNextHistOrder(index));
				break;
			default:
				break;
		}

		// call is left out of this reset, and the market-tariff button does not depend on these
		// flags, so both can remain visible for a cancelled order.
		if (order.isCancelledDrv()) {
			canTake = canConfirm = canRefuse = atPlace = clientAbsent = inside = queueConfirm = preOrder = false;
		}

		// fast is the single main action: taking an order from a list, or confirming a new current
		// order. If Orders makes atPlaceButton the fast button, that button carries the fast text;
		// for example, canConfirm with isAtPlaceFastButton true shows only atPlaceButton.
		boolean fast = canTake || canConfirm;
		boolean fastAtPlace = fast && Orders.isAtPlaceFastButton(order);
		setViewVisibility(R.id.getButton, fast && !fastAtPlace);
		setViewVisibility(R.id.atPlaceButton, fastAtPlace || atPlace);
		if (fast)
			setTextInTextView(fastAtPlace ? R.id.atPlaceButton : R.id.getButton, Orders.getFastGetOrderButtonText(this, order));
		else if (atPlace)
			setTextInTextView(R.id.atPlaceButton, R.string.s_im_here);

		// Minutes need a fast action and at least one template; hiding the button also closes the
		// panel so it cannot stay open on its own.
		boolean minutes = fast && order.isVisibleMinuteButton() && Orders.getMinutesTemplatesSize() > 0;
		setViewVisibility(R.id.minutesButton, minutes);
		if (!minutes)
			setViewVisibility(R.id.popupPanel, false);

		setViewVisibility(R.id.byTimeButton, preOrder);
		setViewVisibility(R.id.btnQueue, queueConfirm);

		setViewVisibility(R.id.refuseButton, canRefuse);
		if (canRefuse) {
			// When Orders forbids refusing right now, the button stays visible but disabled; its
			// text carries the refuseSec countdown.
			setEnabled(R.id.refuseButton, Orders.isCanRefuse(order.id));
			setTextInTextView(R.id.refuseButton, Orders.timeSecToStrForRefuse(this, refuseSec));
		}

		setViewVisibility(R.id.clientAbsentBtn, clientAbsent);
		// Once reported, order.clientAbsent is true and the button stays disabled.
		if (clientAbsent)
			setEnabled(R.id.clientAbsentBtn, Core.isTaximeterNotNull()
					&& Core.getTaximeterData().isButtonClientAbsentEnabled() && !order.clientAbsent);

		setViewVisibility(R.id.insideButton, inside);
		setViewVisibility(R.id.makeCallButton, call);
		setViewVisibility(R.id.btnMarketTariff, viewType != OrderViewActEnum.OrderHistory && order.isVisibleOECButton());

		// tv_timer belongs only to a current order that is accepted or at place; otherwise it is
		// hidden here, and in those states showOrderTimer controls it.
		if (!viewType.isCurrentOrder() || !(state.isAccepted() || state.isAtPlace()))
			setViewVisibility(R.id.tv_timer, false);
	}

	private void setEnabled(int id, boolean enabled) {
		View view = findViewById(id);
		if (view != null)
			view.setEnabled(enabled);
	}

	// Таймер подачи (принят) или ожидания (на месте) текущего заказа, с выводом секунд на экран.
	private void startOrderTimer() {
		// Recorded before the checks so that refreshTimer restarts the timer only when the state
		// actually changes.
		timerState = getOrderState();
		if (!viewType.isCurrentOrder() || order == null)
			return;

		// Only Accepted and AtPlace can attach the listener; in other states nothing is attached
		// and isOrderTimerSet is left as it was.
		switch (timerState) {
			case Accepted:
				if (Orders.getLastAcceptOrderTime(order.id) != 0 || order.isPrior) {
					Orders.setAcceptTimerSettings(orderTimerListener);
					isOrderTimerSet = true;
				}
				break;
			case AtPlace:
				if (Orders.getLastAcceptOrderTime(order.id) != 0 || order.preTimeMsec != 0) {
					Orders.setAtPlaceTimerSettings(orderTimerListener);
					isOrderTimerSet = true;
				}
				break;
			default:
				break;
		}
	}

	// Возвращает таймер состояния заказа без вывода на этот экран.
	private void stopOrderTimer() {
		if (isOrderTimerSet) {
			isOrderTimerSet = false;
			Orders.startTimerByOrderState(getOrderState());
		}
	}

	private void showOrderTimer(int seconds) {
		Enums.OrderState state = getOrderState();
		// At place the timer is always shown; when accepted, only for a prior order or when
		// Orders.isNotLastConfirmOrderTime returns false.
		boolean visible = state.isAtPlace() ||
				(state.isAccepted() && (order.isPrior || !Orders.isNotLastConfirmOrderTime(order.id)));
		setViewVisibility(R.id.tv_timer, visible);
		if (visible)
			setTextInTextView(R.id.tv_timer, Utils.sec2String(seconds));
	}

	private void fillMinutesPanel() {
		LinearLayout row1 = (LinearLayout) findViewById(R.id.minutes1Row);
		LinearLayout row2 = (LinearLayout) findViewById(R.id.minutes2Row);
		if (row1 == null || row2 == null)
			return;

		row1.removeAllViews();
		row2.removeAllViews();
		int size = Orders.getMinutesTemplatesSize();
		// The first row gets the extra button: 5 templates give half 3, so the rows hold 3 and 2.
		// Width 0 with weight 1 spreads each row evenly.
		int half = (size + 1) / 2;
		for (int i = 0; i < size; i++) {
			Button button = new Button(this);
			button.setText(Orders.getMinutesTemplates(i) + " " + getString(R.string.s_min));
			button.setTag(Orders.getMinutesTemplates(i));
			button.setOnClickListener(minuteClickListener);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			(i < half ? row1 : row2).addView(button, params);
		}
	}

	private final View.OnClickListener minuteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setViewVisibility(R.id.popupPanel, false);
			// The tag holds the template text; a non-numeric tag becomes 0, and the value is
			// narrowed to a byte for the Orders calls.
			byte minute = (byte) Utils.str2Int((String) v.getTag(), 0);
			// A current order is confirmed with the chosen minutes; any other order is taken with
			// them.
			if (viewType.isCurrentOrder())
				Orders.confirmOrder(OrderViewAct.this, minute, order);
			else
				Orders.getOrder(OrderViewAct.this, minute, order);
		}
	};

	@Override
	public void onClick(View v) {
		if (order == null)
			return;

		switch (v.getId()) {
			case R.id.getButton:
			case R.id.atPlaceButton:
				// On a current order the same buttons confirm a new order or report arrival once
				// accepted; in any other state the click does nothing.
				if (viewType.isCurrentOrder()) {
					if (getOrderState().isNewOrder())
						Orders.onClickFastConfirmOrderButton(this, order);
					else if (getOrderState().isAccepted())
						Orders.atPlace(this);
				} else {
					// Disabled at once so that repeated taps do not send the take request again.
					v.setEnabled(false);
					Orders.onClickFastGetOrderButton(this, order);
				}
				break;
			case R.id.minutesButton:
				View panel = findViewById(R.id.popupPanel);
				if (panel != null)
					setViewVisibility(panel, panel.getVisibility() != View.VISIBLE);
				break;
			case R.id.byTimeButton:
				Network.getInstance().sendGetPreOrder(order.id);
				// The byTime and queue actions close the screen right after sending, without
				// waiting for the answer.
				finish();
				break;
			case R.id.btnQueue:
				Orders.getOrderInQueue(false, order);
				finish();
				break;
			case R.id.refuseButton:
				refuse();
				break;
			case R.id.clientAbsentBtn:
				reportClientAbsent();
				break;
			case R.id.insideButton:
				Core.insideOrder();
				break;
			case R.id.makeCallButton:
				callClient();
				break;
			case R.id.btnMarketTariff:
				MarketTariffAct.show(this, order.id, viewType);
				break;
			case R.id.btn_prev_order:
				// Moves to the neighbouring history index; updateButtons already disabled a
				// direction that Orders reports as unavailable.
				Orders.showHistoryOrder(this, index - 1);
				break;
			case R.id.btn_next_order:
				Orders.showHistoryOrder(this, index + 1);
				break;
		}
	}

	private void refuse() {
		// The order id and flags are captured now because the dialog answers later, when order or
		// viewType may have changed through onNewIntent.
		final int orderId = order.id;
		final boolean isPrior = viewType.isMyPreOrder();
		final boolean isQueue = viewType == OrderViewActEnum.InQueueOrder;
		int msg = isPrior ? R.string.msg_refuse_prior_order : isQueue ? R.string.msg_refuse_queue_order : R.string.msg_refuse_order;

		new DialogMsg(this).showMessageWithOkAndCancel(R.string.s_confirm_operation, getString(msg),
				new DialogMsg.IDialogQuestionListener() {
					@Override
					public void onResult(boolean result) {
						// Skipped if the screen started closing while the dialog was open.
						if (result && !isFinishing())
							Core.cancelOrder(orderId, isPrior, isQueue);
					}
				});
	}

	private void reportClientAbsent() {
		new DialogMsg(this).showMessageWithOkAndCancel(R.string.s_confirm_operation, getString(R.string.msg_report_client_absent),
				new DialogMsg.IDialogQuestionListener() {
					@Override
					public void onResult(boolean result) {
						if (result) {
							// Disabled before sending so the report is not sent twice;
							// clientAbsentHandler later marks the order.
							setEnabled(R.id.clientAbsentBtn, false);
							Network.getInstance().sendClientAbsent(clientAbsentHandler);
						}
					}
				});
	}

	private void callClient() {
		if (!Core.isTaximeterNotNull())
			return;
		// The phone depends on the order state. A non-empty number is dialled with call();
		// otherwise Core.connectFromOrderViewAct handles the connection.
		String phone = order.isExistClientPhone() ? order.getClientPhone(getOrderState()) : "";
		if (!Utils.isEmpty(phone))
			call(phone);
		else
			Core.connectFromOrderViewAct(this);
	}

	public static boolean show(Context context, OrderViewActEnum viewType) {
		return show(context, viewType, 0, 0);
	}

	public static boolean show(Context context, OrderViewActEnum viewType, int index, int parkId) {
		try {
			Intent intent = new Intent(context, OrderViewAct.class);
			// REORDER_TO_FRONT brings an existing instance forward so the new extras arrive in
			// onNewIntent; NEW_TASK is required when starting from a context that is not an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("viewType", viewType.getNumber());
			intent.putExtra("index", index);
			intent.putExtra("parkId", parkId);
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			// Reports failure as false instead of throwing when no activity can handle the intent.
			return false;
		}
	}
}
