/*
 * Lets the driver type a manual order sum while the taximeter is running, and shows how that sum
 * splits into payment parts. Each text change, and each pause, parses the field into the
 * taximeter's current hand sum. update then recalculates the cash, cashless, bonus and bank-card
 * parts and shows them. The screen finishes itself when there is no taximeter, no order data, or
 * the order state is None. A long press on the calc button checks the minimum sum and then either
 * resets the sum or ends the taximeter and opens the bill. While resumed, a one-second timer
 * refreshes the release button, and the activity is registered as Core's finish-taximeter
 * listener.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.EverySecTimer;
import ru.zenrenix.www.NavigatorManager;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.Storage.Distrib.DistribOrdersParamsStorage;
import ru.zenrenix.www.interfaces.FinishActivityListener;
import ru.zenrenix.www.interfaces.UpdateListener;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.OrderData;
import ru.zenrenix.www.service.TaximeterData;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;
import ru.zenrenix.www.view.ImgButton;

public class HandSumAct extends CommonAct implements UpdateListener, FinishActivityListener,
		View.OnClickListener {

    private EditText edit;
    /**
     * Ticks every 1000 ms. It is started in onResume and stopped in onPause, so the button is
     * refreshed only while the screen is in front.
     */
    private EverySecTimer releaseTimer = new EverySecTimer(1000) {
		@Override
		public void onTick() {
			updateTimeInBtnRelease();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hand_sum);
		try {
			// Without a taximeter there is no sum to edit, so the screen closes before any view is
			// wired up.
			if (!Core.isTaximeterNotNull()) {
				finish();
				return;
			}

            Core.getTaximeterData().start();
            edit = (EditText) findViewById(R.id.editText);
            edit.addTextChangedListener(new TextWatcher() {
        		@Override
        		public void onTextChanged(CharSequence s, int start, int before, int count) {
        		}

        		@Override
        		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        		}

        		@Override
        		public void afterTextChanged(Editable s) {
        			// The sum is stored first, so the recalculation in update uses the value just
        			// typed.
        			updateSum();
        			update();
        		}
        	});
            findViewById(R.id.btn_map).setOnClickListener(this);
            findViewById(R.id.btn_order).setOnClickListener(this);
            findViewById(R.id.btn_zello).setOnClickListener(this);

            ImgButton releaseBtn = (ImgButton) findViewById(R.id.btn_release);
            releaseBtn.setOnClickListener(this);
            releaseBtn.setAnimView(findViewById(R.id.topmostView));
            releaseBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The returned boolean tells Android whether the long click was consumed.
                    return Core.calcTimeForDriverRelease(HandSumAct.this);
                }
            });

            ImgButton calcBtn = (ImgButton) findViewById(R.id.calcBtn);
            calcBtn.setAnimView(findViewById(R.id.topmostView));
            calcBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // calc returns false when it rejects the sum, which reports the long click as
                    // not consumed.
                    return calc();
                }
            });

			// setText fires the TextWatcher added above, so showing the stored sum also writes it
			// back and runs update once.
			showSum();
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	@Override
	protected void onResume() {
        super.onResume();

        update();
		if (releaseTimer != null)
			releaseTimer.start();
        // The finish listener is set on resume and cleared first thing in onPause, so Core only
        // notifies this screen while it is in front.
        Core.setFinishTaximeterListener(this);
    }

	@Override
	protected void onPause() {
	    Core.setFinishTaximeterListener(null);
		// Stores whatever was last typed, so the sum survives leaving the screen.
		updateSum();
		if (releaseTimer != null)
			releaseTimer.stop();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_release:
			Core.showDriverReleaseAct(this);
			break;
		case R.id.btn_map:
			// Whether the destination address may be shown depends on the server settings for the
			// current order state.
			boolean visibleDestAdr = ServerSettings.isVisibleDestAdr(Core.getTaximeterData().getOrderState(), false);
			NavigatorManager.startNavigator(this, Core.getOrderRoute(), visibleDestAdr, Core.getTaximeterData().getOrderState());
			break;
		case R.id.btn_order:
			OrderViewAct.show(this, Enums.OrderViewActEnum.InsideOrder);
			break;
		case R.id.btn_zello:
			ZelloAct.show(this);
			break;
		}
	}

	@Override
	public void update() {
		TaximeterData tData = Core.isTaximeterNotNull() ? Core.getTaximeterData() : null;

		// Any missing piece, or the order state None, closes the screen instead of showing stale
		// amounts.
		if (tData != null && tData.getOrderData() != null && tData.getOrderState() != Enums.OrderState.None) {
			OrderData orderData = tData.getOrderData();
            // The parts are recalculated from the hand sum before orderData's fields are read, so
            // the amounts shown match the typed value.
            tData.orderRecalcSumParts(tData.getCurHandSum());
            setTextInTextView(R.id.cashAmntText, Utils.amnt2Str(orderData.cashSum));
            setTextInTextView(R.id.cashlessAmntText, Utils.amnt2Str(orderData.cashlessSum));
            setTextInTextView(R.id.bonusAmntText, Utils.amnt2Str(orderData.bonusSum));
            setTextInTextView(R.id.bankCardAmntText, Utils.amnt2Str(tData.getBankCardSum()));
            setViewVisibility(R.id.btn_map, Preferences.isUseNavigator());
            setViewVisibility(R.id.btn_order, Orders.getCurrentOrder() != null);
			setViewVisibility(R.id.btn_zello, Preferences.useZello());
            setViewVisibility(R.id.bonusRow, orderData.isCanUseBonus());
			setViewVisibility(R.id.bankcardRow, tData.isVisibleBankCardRow());
            updateReleaseButton();
		} else
			finish();
	}

    /**
     * The button is hidden when driver release is off. When it is on, the button is yellow if the
     * order queue is not empty. Otherwise it is green if release time remains and distribution
     * parameters are both allowed and in use. In every other case it is plain.
     */
    private void updateReleaseButton() {
        ImgButton btnRelease = (ImgButton) findViewById(R.id.btn_release);
        setViewVisibility(btnRelease, ServerSettings.isUseDriverRelease());
        if (ServerSettings.isUseDriverRelease()) {
            if (!Orders.getQueueOrderList().isEmpty()) {
                Utils.setButtonColor(btnRelease, Enums.ButtonColorEnum.yellow, false);
            } else
                if (Core.getDriverRelease().getSecondsLeft() > 0L && DistribOrdersParamsStorage.isCanSetDistrib()
                        && DistribOrdersParamsStorage.isUseDistribOrdersParams()) {
                    Utils.setButtonColor(btnRelease, Enums.ButtonColorEnum.green, false);
                } else {
                    Utils.setButtonColor(btnRelease, Enums.ButtonColorEnum.simple, false);
                }
        }
    }

    private void updateSum() {
       // The typed text is parsed with 0 as the fallback argument and stored only when a taximeter
       // still exists.
       if (Core.isTaximeterNotNull())
           Core.getTaximeterData().setCurHandSum(Utils.str2Float(edit.getText().toString(), 0));
    }

	private void showSum() {
		// Turning a float into a string gives, for example, "150.0", which is cut to "150";
		// "150.5" is left unchanged. Both decimal separators are checked.
		String sum = Core.getTaximeterData().getCurHandSum() + "";
		if (sum.endsWith(".0") || sum.endsWith(",0"))
			sum = sum.substring(0, sum.length() - 2);
        edit.setText(sum);
    }

    private boolean calc() {
        updateSum();
        TaximeterData tData = Core.getTaximeterData();
		// For example, with minHandSum 100, an entered 80 and the restriction on, the driver sees
		// a toast and the sum is reset to 0. showSum then pushes that 0 back through the
		// TextWatcher. Otherwise the taximeter is terminated and finished, the bill opens and this
		// screen closes.
		if (tData.getCurHandSum() < tData.getOrderData().minHandSum && tData.getHandSumLessRestrict()) {
			Core.showToast(this.getString(R.string.min_hand_sum_oper));
            tData.setCurHandSum(0);
            showSum();
            return false;
		} else {
            tData.terminate();
            tData.finishTaximeterWorking();
			BillAct.show(HandSumAct.this);
            finish();
        }
        return true;
    }

	private void updateTimeInBtnRelease() {
		ImgButton btn = (ImgButton) findViewById(R.id.btn_release);
		
		if (btn != null && Core.getDriverRelease() != null) {
			// Seconds left are cast to int. A positive value shows as a countdown on the button;
			// otherwise the button shows its normal release label.
			int seconds = (int) Core.getDriverRelease().getSecondsLeft();

			if (seconds > 0)
				btn.setText(Utils.sec2String(seconds));
			else
				btn.setText(R.string.btn_release);

            // The color is refreshed on every tick, so it changes as soon as the countdown or the
            // queue changes.
            updateReleaseButton();
        }
	}

	/**
	 * REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one. Returns
	 * false if the activity cannot be started.
	 */
	public static boolean show(Context context) {
		try {
			Intent intent = new Intent(context, HandSumAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
			return true;
		} catch(ActivityNotFoundException ex) {
			return false;
		}
	}
}
