/*
 * Shows the current shift with buttons to start, stop, buy and view history, each delegating to
 * ShiftManager. Between onResume and onPause the activity is registered with ShiftManager as its
 * update target, so ShiftManager can call update. update refreshes the shift text and shows start
 * or stop according to the shift state.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.Shift.ShiftManager;
import ru.zenrenix.www.interfaces.UpdateListener;

public class CurrentShiftAct extends CommonAct implements UpdateListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shift);
		setControl();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		ShiftManager.setUpdateCurrentShiftAct(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		ShiftManager.setUpdateCurrentShiftAct(null);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		update();
	}
	
	private void setControl() {
		// The initial visibility shows start and stop together whenever start and finish are
		// allowed; update narrows this to one button by shift state.
		setViewVisibility(R.id.btn_start_shift, ShiftManager.isVisibleStartFinish());
		findViewById(R.id.btn_start_shift).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShiftManager.startOrSelectShift();
			}
		});
		setViewVisibility(R.id.btn_stop_shift, ShiftManager.isVisibleStartFinish());
		findViewById(R.id.btn_stop_shift).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShiftManager.offShift();
			}
		});
		// Buy and history visibility are set only here, not in update.
		setViewVisibility(R.id.btn_shift_buy, ShiftManager.isCanBuy());
		findViewById(R.id.btn_shift_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShiftManager.requestShiftBuy();
			}
		});
		setViewVisibility(R.id.btn_shift_hist, ShiftManager.isVisibleHist());
		findViewById(R.id.btn_shift_hist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShiftManager.requestShiftHist();
			}
		});
	}
	
	public void update() {
		// When start and finish are allowed, start shows while off shift and stop while on shift,
		// never both.
		setViewVisibility(findViewById(R.id.btn_start_shift), ShiftManager.isVisibleStartFinish() && !ShiftManager.getOnShift());
		setViewVisibility(findViewById(R.id.btn_stop_shift), ShiftManager.isVisibleStartFinish() && ShiftManager.getOnShift());
		Spannable text = ShiftManager.getCurrentShiftText(this);
		((TextView) findViewById(R.id.tv_text)).setText(text);
		
	}

	public static boolean show(Context context) {
		Intent activityLaunch;
		try {
			activityLaunch = new Intent(context, CurrentShiftAct.class);
			// REORDER_TO_FRONT brings an existing instance forward instead of adding another; it
			// then receives onNewIntent, which refreshes it.
			activityLaunch.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(activityLaunch);
			return true;
		}
		catch(ActivityNotFoundException e) {
			return false;
		}
	}
}
