/*
 * Shows the live state of the shared taximeter held by Core (status, fare, trip time, distance,
 * speed and six extra lines) and lets the driver start or pause it, toggle stopping mode, pick
 * tariff buttons and finish the ride. The taximeter pushes refreshes through updateHandler and the
 * static updateTarriffButton, which onResume registers with it; onPause unregisters only the
 * first. Finishing either opens BillAct at once or, when route calculation in the TM is enabled,
 * waits under a progress dialog driven by calcRouteTimer and then opens BillAct and closes this
 * screen. A tariff button picked in ListAct comes back through onActivityResult as its index.
 */
package ru.zenrenix.www.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.EverySecTimer;
import ru.zenrenix.www.NavigatorManager;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.Storage.Distrib.DistribOrdersParamsStorage;
import ru.zenrenix.www.interfaces.FinishActivityListener;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.misc.TariffButton;
import ru.zenrenix.www.misc.TaximeterState;
import ru.zenrenix.www.service.TaximeterData;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;
import ru.zenrenix.www.view.ImgButton;

public class TaximeterAct extends CommonAct implements FinishActivityListener {
	/* Ссылка на текущий экземпляр активити */
	private static Activity context;

	/**
	 * True when the taximeter is not in the Started state, so the start/pause button means start;
	 * only updateButtons sets it.
	 */
	private boolean _start;
	private ImgButton mBtnMap;
	private ImgButton mBtnOrder;
	private ImgButton mBtnStartAndPause;
	private ImgButton mBtnRadio;
	private ImgButton mBtnStoppage;
	private ImgButton mBtnMore;
	private ImgButton mBtnRelease;
	private ProgressDialog pDialog;
	/**
	 * Stops BillAct from opening twice when the no-TM branch of the finish long-click shows it and
	 * then also reaches the common finish block.
	 */
	private boolean isShowBillAct = false;
	/**
	 * Refreshes the driver release countdown; it runs only between onResume and onPause.
	 */
	private EverySecTimer releaseTimer = null;

	/**
	 * Called by the taximeter: message what 0 refreshes the readings, and any other value
	 * refreshes only the buttons and their visibility.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0)
				update();
			else
				updateButtons();
		}
	};
	/**
	 * Static, so it can exist without an instance; it reopens the tariff list only while
	 * ListAct.isShowed(1) holds, the taximeter exists and its tariff buttons are flagged as
	 * changed.
	 */
	private static Handler updateTarriffButton = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (ListAct.isShowed(1) && Core.isTaximeterNotNull()) {
				if (Core.getTaximeterData().getTariffButtonsChanged()) {
					openListTariffButton();
				}
			}
		}
	};
	/**
	 * Counts ticks of calcRouteTimer since the finish long-click reset it to zero.
	 */
	private int calcRouteTimerCounter = 0;
	private EverySecTimer calcRouteTimer = new EverySecTimer() {// Таймер подсчета
																// маршрута
		// Event fired on every timer interval.
		@Override
		public void onTick() {
			// Finishes once the counter passes the timeout or the route result has arrived. With a
			// timeout of 10, the ticks with counter 0 to 10 show 10 down to 0, and the tick with
			// counter 11 closes the dialog and opens BillAct.
			if (calcRouteTimerCounter > Core.getTaximeterData().getCalcTMRouteFinishTimeout()
					|| Core.getTaximeterData().getIsLastRouteCalculated()) {
				Core.getTaximeterData().setIsLastRouteCalculated(false);
				Core.getTaximeterData().setIsLastRouteWaiting(false);
				pDialog.cancel();
				Core.getTaximeterData().finishTaximeterWorking();
				billActShow();
				// Stopping the timer keeps it from ticking again after billActShow has finished
				// the activity.
				stop();
			} else {
				pDialog.setMessage(context.getString(R.string.waiting_calc_order)
						+ String.valueOf(Core.getTaximeterData().getCalcTMRouteFinishTimeout() - calcRouteTimerCounter));
			}
			calcRouteTimerCounter++;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.taximeter2);

		// Closes the screen before any view is looked up when no usable taximeter exists, because
		// the code below calls getTaximeterData without a null check.
		if (checkTaximeterStateAndClose())
			return;

		mBtnMap = (ImgButton) findViewById(R.id.btn_map);
		mBtnMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Preferences.isUseNavigator())
					startNavigator();
			}
		});

		mBtnOrder = (ImgButton) findViewById(R.id.btn_order);
		mBtnOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderViewAct.show(context, Enums.OrderViewActEnum.InsideOrder);
			}
		});

		mBtnRadio = (ImgButton) findViewById(R.id.btn_zello);
		if (Preferences.useZello()) {
			mBtnRadio.setVisibility(View.VISIBLE);
			mBtnRadio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZelloAct.show(TaximeterAct.this);
				}
			});
		} else
			mBtnRadio.setVisibility(View.GONE);

		mBtnStartAndPause = (ImgButton) findViewById(R.id.startAndPauseBtn);
		mBtnStartAndPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A true _start means the taximeter is not running, so this click starts it. The
				// button is hidden when pausing is not allowed and the order lacks a market
				// creator or a market tariff, since a later click could not pause.
				if (_start) {
					if (!Core.getTaximeterData().getVisibilityPausingBtn() && (Core.getTaximeterData().getOrderData().creatorTaxiMarketId <= 0
							|| Core.getTaximeterData().getOrderData().marketTariffId <= 0)) {
						v.setVisibility(View.GONE);
					} else {
						v.setVisibility(View.VISIBLE);
					}
					Core.getTaximeterData().start();
					update();

					// переставить кнопку
					updateButtons();
				} else {
					// While running without pause permission, the click only hides the button and
					// the taximeter keeps running.
					if (!Core.getTaximeterData().getVisibilityPausingBtn() && (Core.getTaximeterData().getOrderData().creatorTaxiMarketId <= 0
							|| Core.getTaximeterData().getOrderData().marketTariffId <= 0)) {
						v.setVisibility(View.GONE);
						return;
					}
					Core.getTaximeterData().stop();
					update();

					// переставить кнопку
					updateButtons();
				}
			}
		});

		// Marks the start button with setBlinkedInImgButton until the taximeter is running.
		if (Core.getTaximeterData().getState() != TaximeterState.Started) {
			setBlinkedInImgButton(mBtnStartAndPause);
		}

		mBtnStoppage = (ImgButton) findViewById(R.id.stoppingBtn);
		mBtnStoppage.setAnimView(findViewById(R.id.topmostView));
		mBtnStoppage.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The long click toggles stopping mode only while the stopping button is allowed,
				// and the new mode is saved at once.
				if (Core.isTaximeterNotNull() && Core.getTaximeterData().getVisibilityStopingBtn()) {
					if (Core.getTaximeterData().getStoppingMode()) {
						Core.getTaximeterData().endStoppingMode();
						// переставить кнопку
						updateButtons();
						Core.getTaximeterData().save();
					} else {
						Core.getTaximeterData().startStoppingMode();
						// переставить кнопку
						updateButtons();
						Core.getTaximeterData().save();
					}
				}
				return true;
			}
		});

		// Подсчет маршрута
		ImgButton calcBtn = (ImgButton) findViewById(R.id.calcBtn);
		calcBtn.setAnimView(findViewById(R.id.topmostView));// для мигания
		calcBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// остановить таксометр и удалить его из памяти.
				if (Core.isTaximeterNotNull()) {
					// With route calculation in the TM, the taximeter is terminated and both route
					// flags are reset before the route is sent; a non-cancelable dialog then waits
					// while calcRouteTimer polls for the result or the timeout.
					if (Core.getTaximeterData().getUseCalcTMRoute()) { // использовать
																		// подчет
																		// маршрута
																		// в ТМ
						Core.getTaximeterData().terminate();
						calcRouteTimerCounter = 0;
						Core.getTaximeterData().setIsLastRouteWaiting(false);
						Core.getTaximeterData().setIsLastRouteCalculated(false);

						pDialog = new ProgressDialog(context);
						pDialog.setMessage(context.getString(R.string.waiting_calc_order));
						pDialog.setCancelable(false);
						pDialog.show();

						// Only a long-click made while the timer is idle can start it; if
						// calcRouteInTM returns false the timer stays idle and the block below
						// finishes at once.
						if (calcRouteTimer != null && !calcRouteTimer.isLaunched()) { // first
																						// runing
							if (Core.getTaximeterData().calcRouteInTM(false)) { // маршрут
																				// передан
																				// в
																				// ТМ
								Core.getTaximeterData().setIsLastRouteWaiting(true);
								calcRouteTimer.startNow();
							}
						}
					} else { // работаем без TM, сразу вызываем окно оплаты
						Core.getTaximeterData().terminate();
						isShowBillAct = true;
						billActShow();
					}

					// Reached from both branches: when no wait is running, the dialog is
					// dismissed, the taximeter work is finished and BillAct opens unless it was
					// already shown.
					if (calcRouteTimer == null || !calcRouteTimer.isLaunched()) {
						if (pDialog != null && pDialog.isShowing())
							pDialog.dismiss();
						Core.getTaximeterData().finishTaximeterWorking();
						// показываем активити оплаты заказа, если ее еще не
						// показали
						if (!isShowBillAct) {
							isShowBillAct = true;
							billActShow();
						}
					}
				}
				return true;
			}
		});

		configureAlarmButton();

		mBtnMore = (ImgButton) findViewById(R.id.btn_more);
		mBtnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openListTariffButton();
			}
		});

		// Лимитка
		mBtnRelease = (ImgButton) findViewById(R.id.btn_release);
		mBtnRelease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Core.showDriverReleaseAct(context);
			}
		});
		mBtnRelease.setAnimView(findViewById(R.id.topmostView));// для мигания
		// The result of Core.calcTimeForDriverRelease decides whether the long click counts as
		// consumed.
		mBtnRelease.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return Core.calcTimeForDriverRelease(TaximeterAct.this);
			}
		});

		// Таймер, для прорисовки обратного отсчета лимитки
		releaseTimer = new EverySecTimer(1000) {
			@Override
			public void onTick() {
				setTimeInBtnRelease();
			}
		};
	}

	/**
	 * Показываем активити оплаты заказа.
	 */
	private void billActShow() {
		// Refreshes the screen one last time, opens BillAct and closes this activity.
		update();
		updateButtons();
		BillAct.show(context);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent returning the newest intent when the activity is brought back instead of
		// being recreated.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// проверить состояние таксометра
		if (checkTaximeterStateAndClose()) {
			return;
		}

		// The state check above runs first, so a finished or missing taximeter closes the screen
		// before anything is redrawn or registered.
		update();
		setTimeInBtnRelease();
		updateButtons();

		if (Core.isTaximeterNotNull()) {
			// Makes this instance the taximeter's refresh target; onPause clears it so a paused
			// screen is not updated.
			Core.getTaximeterData().setUpdateTaximeterHandler(updateHandler);
			Core.getTaximeterData().setUpdateTarriffButton(updateTarriffButton);
		}

		if (releaseTimer != null)
			releaseTimer.start();

		// Set last here and cleared first in onPause, so this activity is the finish listener only
		// while it is in the foreground.
		Core.setFinishTaximeterListener(this);
	}

	@Override
	protected void onPause() {
		Core.setFinishTaximeterListener(null);
		if (Core.isTaximeterNotNull())
			Core.getTaximeterData().setUpdateTaximeterHandler(null);
		if (releaseTimer != null)
			releaseTimer.stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		if (Core.isTaximeterNotNull()) {
			// Persists the taximeter state whenever the screen leaves view.
			Core.getTaximeterData().save();
		}
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request code 1 is the tariff list opened by openListTariffButton, and codeReturn carries
		// the button's index in the full tariff list. An index below zero is ignored, and any
		// exception, such as one from a null intent, is only logged.
		if (requestCode == 1) {
			try {
				int index = Utils.str2Int(intent.getStringExtra("codeReturn"), -1);
				if (Core.isTaximeterNotNull() && index >= 0) {
					Core.getTaximeterData().onClickTariffButton(index);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Проверка состояния таксометра. Если таксометр неактивен, закрываем активити.
	 * 
	 * @return - true таксометр неактивен. false таксометр активен
	 */
	private boolean checkTaximeterStateAndClose() {
		TaximeterData data = null;
		if (Core.isTaximeterNotNull())
			data = Core.getTaximeterData();
		// The screen stays only in the inited, started or stopped state; any other state, or no
		// taximeter, finishes it and returns true.
		if (data == null || !(data.getState().isInited() || data.getState().isStarted() || data.getState().isStoped())) {
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Установить видимость элементов
	 */
	protected void setViewVisible() {
		mBtnStoppage.setVisibility(Core.getTaximeterData().getVisibilityStopingBtn() ? View.VISIBLE : View.GONE);
		// The map button needs the navigator preference plus either a route on the current order
		// or taximeter coordinates.
		mBtnMap.setVisibility(// убрать кнопку мап если нет возможности
								// показать карту
				Preferences.isUseNavigator()
						&& ((Orders.getCurrentOrder() != null && Orders.getCurrentOrder().route != null)
								|| (Core.getTaximeterData() != null && Core.getTaximeterData().getCoords() != null))
								? View.VISIBLE : View.GONE);
		mBtnOrder.setVisibility(Orders.getCurrentOrder() != null ? View.VISIBLE : View.GONE);
		// While idle the start button is always visible; while running it stays only if pausing is
		// allowed or the order has both a market creator and a market tariff id above zero.
		if (_start)
			mBtnStartAndPause.setVisibility(View.VISIBLE);
		else
			mBtnStartAndPause.setVisibility(
					Core.getTaximeterData() != null && (Core.getTaximeterData().getVisibilityPausingBtn()
							|| Core.getTaximeterData().getOrderData().creatorTaxiMarketId > 0
									&& Core.getTaximeterData().getOrderData().marketTariffId > 0) ? View.VISIBLE
											: View.GONE);
		mBtnRelease.setVisibility(ServerSettings.isUseDriverRelease() ? View.VISIBLE : View.GONE);
	}

	private void update() {
		if (!Core.isTaximeterNotNull())
			return;
		TaximeterData data = Core.getTaximeterData();

		// Only copies taximeter values into views, so it can run on every refresh message.
		setTextInTextView(R.id.tx_status, data.getCaption());
		setTextInTextView(R.id.tx_price, data.getSumStr());
		setTextInTextView(R.id.tx_way_time_value, data.getTripTimeSecInStr());
		setTextInTextView(R.id.tx_way_value, Core.getStringDist(data.getTripDistance()));
		setTextInTextView(R.id.tx_speed_value, Core.getStringSpeed(data.getSpeed()));

		((TextView)findViewById(R.id.tx_more_string_0)).setText(data.getMoreString(0));
		((TextView)findViewById(R.id.tx_more_string_1)).setText(data.getMoreString(1));
		((TextView)findViewById(R.id.tx_more_string_2)).setText(data.getMoreString(2));
		((TextView)findViewById(R.id.tx_more_string_3)).setText(data.getMoreString(3));
		((TextView)findViewById(R.id.tx_more_string_4)).setText(data.getMoreString(4));
		((TextView)findViewById(R.id.tx_more_string_5)).setText(data.getMoreString(5));
		
		mBtnMore.setVisibility(data.isVisibleTariffButton() ? View.VISIBLE : View.GONE);

		// The container for the extra buttons is hidden when none of the four buttons in it is
		// visible.
		if (mBtnMore.getVisibility() == View.VISIBLE || mBtnMap.getVisibility() == View.VISIBLE
				|| mBtnRadio.getVisibility() == View.VISIBLE || mBtnOrder.getVisibility() == View.VISIBLE)
			findViewById(R.id.moreButton).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.moreButton).setVisibility(View.GONE);

		// обновляем фон дополнительных кнопок
		Drawable popupLeft = null;
		// Release button background: yellow when accepted queued orders exist, otherwise green
		// while release time remains and distribution parameters are enabled and settable,
		// otherwise the plain one; the coloured variants follow the day theme.
		if (!Orders.getQueueOrderList().isEmpty()) { // отображаем принятые очереди
			popupLeft = getResources().getDrawable(
					Preferences.isDayTheme() ? R.drawable.popup_left_yelow_day : R.drawable.popup_left_yelow);
		} else if (Core.getDriverRelease().getSecondsLeft() > 0 && DistribOrdersParamsStorage.isCanSetDistrib()
				&& DistribOrdersParamsStorage.isUseDistribOrdersParams()) {
			popupLeft = getResources().getDrawable(
					Preferences.isDayTheme() ? R.drawable.popup_left_green_day : R.drawable.popup_left_green);
		} else {
			popupLeft = getResources().getDrawable(R.drawable.popup_left);
		}
		if (popupLeft != null)
			mBtnRelease.setBackgroundDrawable(popupLeft);
	}

	/**
	 * Открыть список кнопок тарифа
	 */
	private static void openListTariffButton() {
		if (!Core.isTaximeterNotNull())
			return;
		// Clears the changed flag first, so updateTarriffButton does not reopen the list again for
		// the same change.
		Core.getTaximeterData().setTariffButtonsChanged(false);

		ArrayList<TMDriverClasses.ListItem> list = new ArrayList<TMDriverClasses.ListItem>();
		TMDriverClasses.ListItem item = null;
		for (int i = 0; i < Core.getTaximeterData().getTariffButtons().size(); i++) {
			if (((TariffButton) Core.getTaximeterData().getTariffButtons().get(i)).isVisible()) {
				item = new TMDriverClasses.ListItem();
				item.name = ((TariffButton) Core.getTaximeterData().getTariffButtons().get(i)).getText();
				item.enabled = ((TariffButton) Core.getTaximeterData().getTariffButtons().get(i)).isEnabled();
				item.longClicked = ((TariffButton) Core.getTaximeterData().getTariffButtons().get(i)).isLongClick();
				// codeReturn is the index in the full list, hidden buttons included, so the result
				// maps straight back. With buttons A, hidden B and C, the list gets codes 0 and 2,
				// and picking C returns 2.
				item.codeReturn = i + "";
				list.add(item);
			}
		}
		// No list opens when no button is visible; request code 1 routes the choice to
		// onActivityResult.
		if (list.size() > 0) {
			ListAct.show(Core.getString(R.string.taximetr_select_button), R.drawable.ic_more, context, list, 1);
		}
	}

	/**
	 * Обновить кнопки
	 */
	private void updateButtons() {
		if (!Core.isTaximeterNotNull())
			return;

		// Смена изображений на кнопках старта и паузы
		switch (Core.getTaximeterData().getState()) {
		// Running: the button offers pause and the stoppage button is enabled.
		case Started:
			_start = false;
			mBtnStartAndPause.setText(getString(R.string.btn_pause));
			Drawable imageStartAndPause = getResources().getDrawable(R.drawable.ic_taxm_stop).mutate();
			mBtnStartAndPause.setCompoundDrawablesWithIntrinsicBounds(null, imageStartAndPause, null, null);

			mBtnStoppage.setEnabled(true);
			swapPriceColor();
			break;
		// Any other state: the button offers start and the stoppage button is disabled.
		default:
			_start = true;
			mBtnStartAndPause.setText(getString(R.string.btn_start));
			imageStartAndPause = getResources().getDrawable(R.drawable.ic_taxm_start).mutate();
			mBtnStartAndPause.setCompoundDrawablesWithIntrinsicBounds(null, imageStartAndPause, null, null);

			mBtnStoppage.setEnabled(false);
			swapPriceColor();
			break;
		}
		// Visibility depends on _start, so it is recomputed only after the switch has set it.
		setViewVisible();
	}

	/**
	 * Смена цвета стоимости таксометра
	 */
	private void swapPriceColor() {
		// Green by default, yellow in stopping mode unless stopped, red once stopped; the stopped
		// state overrides stopping mode.
		int colorId = R.color.c_green_price;
		if (Core.getTaximeterData().getStoppingMode() && !Core.getTaximeterData().getState().isStoped()) // стоп
			colorId = Preferences.isDayTheme() ? R.color.c_yellow_price_day : R.color.c_yellow_price_night;
		else if (Core.getTaximeterData().getState().isStoped())
			colorId = Preferences.isDayTheme() ? R.color.c_red_price_day : R.color.c_red_price_night;

		((TextView) findViewById(R.id.tx_price)).setTextColor(getResources().getColor(colorId));
	}

	/**
	 * Запустить навигатор
	 */
	private void startNavigator() {
		// Whether the navigator gets the destination address depends on the server settings for
		// the order's current state.
		boolean useDstAddress = ServerSettings.isVisibleDestAdr(Core.getTaximeterData().getOrderState(), false);

		NavigatorManager.startNavigator(this, Core.getOrderRoute(), useDstAddress, Enums.OrderState.Inside);
	}

	/**
	 * Показать оставшееся время в кнопке отпуска водителя
	 */
	private void setTimeInBtnRelease() {
		// Without a release record nothing is written, and the button keeps its previous text.
		if (mBtnRelease == null || Core.getDriverRelease() == null)
			return;

		int sec = (int) Core.getDriverRelease().getSecondsLeft();
		String buttonText = "";
		// With time left, the button shows the time prefix plus the formatted seconds; at zero or
		// below it goes back to its plain label.
		if (sec > 0)
			buttonText = getString(R.string.taximetr_time) + Utils.sec2String(sec);
		else
			buttonText = getString(R.string.btn_release);

		mBtnRelease.setText(buttonText);
	}

	/** Откыть TaximeterAct
	 * 
	 * @param context - contex
	 * @return true - успешно, false - error */
	public static boolean show(Context context) {
		try {
			// Returns false instead of throwing when the activity cannot be resolved.
			context.startActivity(new Intent(context, TaximeterAct.class));
			return true;
		} catch (android.content.ActivityNotFoundException ex) {
			return false;
		}
	}
}
