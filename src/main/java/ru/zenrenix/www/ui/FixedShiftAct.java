/*
 * Shows the planned shifts for the week that contains the date picked in a DatePicker. Choosing a
 * date asks ShiftManager for that week's fixed shifts and shows a loading dialog, but only when
 * the year or week number differs from the last request. The Handler receives the reply, closes
 * the dialog and calls update. update reloads shiftList from ShiftManager.getPlanShifts before the
 * base class redraws. onCreate sets up the picker and fires the first request for today's date.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import ru.zenrenix.www.LoadingDialog;
import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.Shift.Shift;
import ru.zenrenix.www.Storage.Shift.ShiftList;
import ru.zenrenix.www.Storage.Shift.ShiftManager;

public class FixedShiftAct extends CommonListAct {
  /**
   * Both fields start at 0, which never matches a real year, so the first request always goes out.
   */
  private int lastYear = 0;
  private int lastWeekOfYear = 0;
  /**
   * Stays null until update first runs; getListItem reads rows only from this cached list.
   */
  private ShiftList shiftList;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setControl();
	}

    @Override
    protected int getContentView() {
        return R.layout.fixed_shifts;
    }

    @Override
    protected int getRowLayoutResource() {
        return R.layout.simple_list_1row;
    }

    @Override
    protected void onClickItem(int index, View v) {

    }

    @Override
    protected Object getListItem(int index) {
      return shiftList.get(index);
    }

    @Override
    protected void configureView(int index, View v) {
      Shift item = (Shift) getListItem(index);
      if (item != null) {
        TextView tv1 = (TextView) v.findViewById(R.id.text);
        tv1.setText(item.getTextForFixedShift(this));
        // The row for the current day gets a blue translucent background. All other rows are made
        // transparent so that reused row views lose any earlier highlight.
        v.setBackgroundResource(item.isCurrentDay() ? R.color.c_translucent_row_blue : R.color.transparent);
      }
    }

    @Override
    protected int getListCount() {
      return ShiftManager.getPlanShifts().size();
    }

    @Override
    protected int getTextNotDataResource() {
        return R.string.s_not_shift;
    }

    @Override
    public void update() {
      shiftList = ShiftManager.getPlanShifts();
      super.update();
    }

    private void setControl() {
    Calendar calendar = Calendar.getInstance();

    DatePicker dp = (DatePicker) findViewById(R.id.datePicker);
		// The calendar starts weeks on the same day as the device locale's Calendar, matching the
		// WEEK_OF_YEAR check in requestFixedShift.
		dp.getCalendarView().setFirstDayOfWeek(calendar.getFirstDayOfWeek());
      dp.getCalendarView().setShowWeekNumber(false);
      dp.getCalendarView().setBackgroundColor(getResources().getColor(R.color.c_translucent_low_gray));
		// Month values are zero-based on both sides, so the Calendar fields pass through
		// unchanged.
		dp.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
      @Override
      public void onDateChanged(DatePicker view, int year, int month, int day) {
        requestFixedShift(year, month, day);

      }
    });
    // The starting date is requested here directly, alongside the change listener.
    requestFixedShift(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void requestFixedShift(int year, int month, int day) {
      Calendar calendar = Calendar.getInstance();
      calendar.set(year, month, day);
      // Only a change of week triggers a request. Moving from Monday to Wednesday of the same week
      // sends nothing, while moving into the next week, or into another year, sends a new request.
      if (lastYear != year || calendar.get(Calendar.WEEK_OF_YEAR) != lastWeekOfYear) {
        ShiftManager.requestFixedShift(calendar, handler);
        LoadingDialog.getInstance(LoadingDialog.DialogType.ShiftPlan).show(this);
        // The year and week are stored only after the request is made, so later dates in the same
        // week are skipped.
        lastYear = year;
        lastWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
      }
    }

    public static boolean show(Context context) {
		try {
			Intent intent = new Intent(context, FixedShiftAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
			return true;
		} catch(ActivityNotFoundException ex) {
			return false;
		}
    }

  /**
   * Any message it receives closes the shift-plan dialog and refreshes the list from ShiftManager.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      LoadingDialog.getInstance(LoadingDialog.DialogType.ShiftPlan).close();
      update();
    }
  };
}
