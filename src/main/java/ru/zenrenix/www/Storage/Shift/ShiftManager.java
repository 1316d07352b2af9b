/*
 * Static hub for shift state: it holds the plan and history lists, the current shift and the
 * on-shift flag, and turns user actions into requests through Network. Replies come back through
 * the setters and through showBuyResult and showSellResult. These notify handlers stored by the
 * request methods, or refresh the current-shift screen through the UpdateListener. Plan requests
 * store their handler before sending, so each reply reaches the handler of the latest request. A
 * buy started from the picker sets a flag that makes showBuyResult start the bought shift.
 * Fixed-shift mode changes which screens open.
 */
package ru.zenrenix.www.Storage.Shift;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;

import java.util.Calendar;
import java.util.Date;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.LoadingDialog;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.TwoTypesText;
import ru.zenrenix.www.interfaces.UpdateListener;
import ru.zenrenix.www.ui.CurrentShiftAct;
import ru.zenrenix.www.ui.FixedShiftAct;
import ru.zenrenix.www.ui.ShiftHistAct;
import ru.zenrenix.www.ui.ShiftPlanAct;
import ru.zenrenix.www.utils.DialogMsg;

public class ShiftManager {
	private static ShiftList planShifts = new ShiftList();
	private static ShiftList histList = new ShiftList();
	private static boolean onShift;
	private static Shift currentShift;
	private static UpdateListener updateCurrentShiftAct;
	private static Handler shiftsPlanHandler;
	private static Handler shiftsHistHandler;

	private static int planShiftBuyingId;
	private static boolean needStartBuyShift;

    public static void setPlanShifts(ShiftList shifts) {
        planShifts = shifts;

		// A pending plan handler fires once and is then cleared, so only the first reply after a
		// request reaches it. With no handler pending and fixed shifts off, the plan screen is
		// opened instead.
		if (shiftsPlanHandler != null) {
			shiftsPlanHandler.sendEmptyMessage(0);
			shiftsPlanHandler = null;
		} else if (!ServerSettings.isUseFixedShifts()) {
			sendHandlerForShowPlan();
		}
    }

	/**
	 * Waits one second, then closes the ShiftPlan loading dialog. It opens the plan screen only if
	 * a main activity exists.
	 */
	private static void sendHandlerForShowPlan() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				LoadingDialog.getInstance(LoadingDialog.DialogType.ShiftPlan).close();
				if (Core.getMainActivity() != null)
					ShiftPlanAct.show(Core.getMainActivity());
			}
		};
		handler.sendEmptyMessageDelayed(0, 1000);
	}

    public static ShiftList getPlanShifts() {
        // Replaces a null list on demand, so callers never receive null.
        if (planShifts == null)
            planShifts = new ShiftList();
        return planShifts;
    }

	public static void setHistList(ShiftList hist) {
		histList = hist;

		// Unlike the plan handler, this one is not cleared, so every later history update triggers
		// it again.
		if(shiftsHistHandler != null)
			shiftsHistHandler.sendEmptyMessage(0);
	}

    public static ShiftList getHistList() {
        if (histList == null)
            histList = new ShiftList();
        return histList;
    }

	public static void setUpdateCurrentShiftAct(UpdateListener updater) {
		updateCurrentShiftAct = updater;
		// Pushes the current state to the new listener at once.
		updateShiftAct();
	}

    public static void setUpdateHandlerHistAct(Handler handlerHistAct) {
        shiftsHistHandler = handlerHistAct;
    }

	public static void setOnShift(boolean onCurrentShift) {
		onShift = onCurrentShift;
		updateShiftAct();
		Core.refreshParkingsAct();
		// Going on shift also asks the server for the current shift details.
		if (onCurrentShift)
			requestCurrentShift();
	}

	public static boolean getOnShift() {
		return onShift;
	}

	public static void setCurrentShift(Shift shift) {
		currentShift = shift;
		updateShiftAct();
	}

	public static boolean isVisibleStartFinish() {
		// Start and finish controls are hidden when shifts begin and end automatically or when
		// fixed shifts are used.
		return !Preferences.getAutoBeginEndShift() && !ServerSettings.isUseFixedShifts();
	}

	public static boolean isVisibleHist() {
		return !ServerSettings.isUseFixedShifts();
	}

	public static boolean isCanBuy() {
		return !ServerSettings.isUseFixedShifts();
	}

	public static void showBuyResult(final int result, final int shiftId) {
        Handler buyShiftHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
				// Codes 3 and 8 get their own messages. Any other non-zero code shows a generic
				// failure.
				if (result != 0){
					switch (result){
                        case 3:
                            Core.showMessage(R.string.s_no_balance_buy_shift);
                            break;
                        case 8:
                            Core.showMessage(R.string.s_dubl_shift);
                            break;
                        default:
                            Core.showMessage(R.string.s_not_buy_shift);
                    }
				}
				else{
					int textId = R.string.on_shift_success;

					// The success text depends on the shift being bought, looked up in the plan
					// list by planShiftBuyingId. Cost 0 gives shift_gotten and any other cost
					// gives s_shift_success_buy. If the shift is not found, on_shift_success
					// stays.
					if (shiftId > 0 && planShiftBuyingId > 0) {
						Shift shift = planShifts.getById(planShiftBuyingId);
						if (shift != null)
							textId = shift.cost == 0 ? R.string.shift_gotten : R.string.s_shift_success_buy;
					}

					Core.showToast(textId);
				}

				// Cleared inside the handler, after the success branch has read it.
				planShiftBuyingId = 0;
            }
        };

        buyShiftHandler.sendEmptyMessage(0);

		// Only buyAndStartShift sets needStartBuyShift. The flag is reset whatever the result, so
		// one buy never starts a later shift.
		if (shiftId > 0 && needStartBuyShift) {
			startShift(shiftId);
		}

		needStartBuyShift = false;
	}

	public static void showSellResult(int result) {
		if(result != 0)
			Core.showMessage(R.string.s_not_return_shift);
		else {
            Core.showToast(R.string.s_shift_success_returned);
            // A successful return refreshes history, and the reply then opens the history screen
            // through openHistHandler.
            requestShiftHist();
		}
	}
	
	public static void requestShiftBuy() {
		// Sends date 0. The reply opens the plan screen through openPlanHandler.
		requestPlanShiftsByDate(0, openPlanHandler);
	}

    public static void requestShiftHist() {
        // Replaces any handler set by setUpdateHandlerHistAct, so the reply opens the history
        // screen.
        shiftsHistHandler = openHistHandler;
        Network.getInstance().sendShiftHistReq(0);
    }

    public static void requestPlanShiftsByDate(int date, Handler handler) {
        shiftsPlanHandler = handler;
        Network.getInstance().sendShiftPlanReq(date);
    }

	public static void showShiftsAct(Activity activity) {
		if (ServerSettings.isUseFixedShifts())
			FixedShiftAct.show(activity);
		else {
			CurrentShiftAct.show(activity);
			// Requests the current shift only when none is cached yet.
			if (currentShift == null)
				requestCurrentShift();
		}
	}

	public static Spannable getCurrentShiftText(Context c) {
		if (currentShift != null && getOnShift())
			return currentShift.getTextForCurrentShift(c);
		else {
			TwoTypesText text = new TwoTypesText(c);
			text.addSecond(getOnShift() ? R.string.spec_def : R.string.s_no_shift);

			return text.getSpannable();
		}
	}

	public  static Spannable getCurShiftInfo(Context c){
		// Returns null when off shift, when no shift is known, or when the shift name equals the
		// free_shedule string.
		if (currentShift != null && !currentShift.name.equals(c.getString(R.string.free_shedule)) && getOnShift())
			return currentShift.getTextForProfile(c);
		else
			return null;
	}

	private static void updateShiftAct() {
		if (updateCurrentShiftAct != null) {
			updateCurrentShiftAct.update();
		}
	}

	public static void selectShift(final ShiftList shifts) {
		// An empty list shows a message. A single working shift (status 0 or 1) starts at once,
		// without a dialog.
		if(shifts.size() == 0)
			Core.showMessage(R.string.s_not_shift);
		else if(shifts.size() == 1 && shifts.get(0).isWork())
			startShift(shifts.get(0).shiftID);
		else{
			final Activity activity = Core.getActivityOnFirstPlane();
			// The adapter sorts shifts in place, so picker positions line up with
			// shifts.get(result) in the listener.
			StartShiftAdapter adapter = new StartShiftAdapter(activity, shifts);
			String title = activity.getString(R.string.s_selected_shift);
			DialogMsg.IDialogSpinnerListener listener = new DialogMsg.IDialogSpinnerListener() {
				@Override
				public boolean onResult(boolean dialogResult, int result) {
					// A cancelled or out-of-range selection returns false.
					if(dialogResult && result > -1 && result < shifts.size()){
						Shift shift = shifts.get(result);

						if(shift.isWork())
                            startShift(shift.shiftID);
						else{
							showConfirmDialog(activity, shift, shifts);
						}

						return true;
					}
					else{
						return false;
					}
				}
			};

			new DialogMsg(activity).showSpinner(title, adapter, listener);
		}
	}
	
	private static void showConfirmDialog(final Activity activity, final Shift shift, final ShiftList shifts){
		String shiftName = "\"" + shift.name + "\"";
		// The buy wording is used only for a status-3 shift with non-zero cost. A free status-3
		// shift still goes through buyAndStartShift below.
		String message = shift.isNeedBuy() && shift.cost != 0 ?
				activity.getString(R.string.s_confirm_buy_and_selected_shift, shiftName) :
					activity.getString(R.string.s_confirm_selected_shift, shiftName);
		
		new DialogMsg(activity).showMessageWithOkAndCancel(R.string.s_confirm_selected, message, new DialogMsg.IDialogQuestionListener() {
			@Override
			public void onResult(boolean result) {
				if(result){
					if(shift.isNeedBuy())
						ShiftManager.buyAndStartShift(shift.shiftID);
					else {
                        ShiftManager.startShift(shift.shiftID);
                        Core.showToast(R.string.on_shift_success);
                    }
				}
				else
					selectShift(shifts);
			}
		});
	}

	public static void startOrSelectShift() {
        Network.getInstance().startOrSelectShift();
	}

	private static void startShift(int shiftId) {
        Network.getInstance().sendStartShift(shiftId);
    }

    private static void buyAndStartShift(int shiftId) {
        buyShiftAndOpenCurrentShiftAct(shiftId);
        // The flag is set right after the buy request is sent, and showBuyResult reads it.
        needStartBuyShift = true;
    }

	public static void offShift() {
        Network.getInstance().sendOffLine();
    }

    public static void sellShift(int shiftId) {
        Network.getInstance().sendSellShift(shiftId);
    }

    public static void buyShiftAndOpenCurrentShiftAct(int shiftId) {
        Network.getInstance().sendBuyShift(shiftId);
    }

	static public void setPlanShiftBuyingId(int id) {
		planShiftBuyingId = id;
	}

	private static void requestCurrentShift() {
		Network.getInstance().sendCurrentCrewShiftReq();
	}

	private static Handler openPlanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			if (Core.getMainActivity() != null)
				ShiftPlanAct.show(Core.getMainActivity());
        }
    };

    private static Handler openHistHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ShiftHistAct.show(Core.getMainActivity());
        }
    };

	public static void requestFixedShift(Calendar startDate, Handler shiftsPlanHandler){
		ShiftManager.shiftsPlanHandler = shiftsPlanHandler;

		// The unused get forces the calendar to compute its fields before the sets below.
		startDate.get(Calendar.YEAR);
		// Moves to the first day of the given week at 00:00:00. Milliseconds are left unchanged.
		startDate.set(Calendar.DAY_OF_WEEK, startDate.getFirstDayOfWeek());
		startDate.set(Calendar.HOUR_OF_DAY, 0);
		startDate.set(Calendar.MINUTE, 0);
		startDate.set(Calendar.SECOND, 0);

		Date firstDayOfWeek = startDate.getTime();

		// The week ends on Saturday when weeks start on Sunday, and on Sunday otherwise, at
		// 23:59:59. For a Monday-first week this spans Monday 00:00:00 to Sunday 23:59:59. The
		// passed calendar is left modified.
		startDate.set(Calendar.DAY_OF_WEEK, startDate.getFirstDayOfWeek() == Calendar.SUNDAY ? Calendar.SATURDAY : Calendar.SUNDAY);
		startDate.set(Calendar.HOUR_OF_DAY, 23);
		startDate.set(Calendar.MINUTE, 59);
		startDate.set(Calendar.SECOND, 59);

		Date lastDayOfWeek = startDate.getTime();

		Network.getInstance().sendFixedShifts(firstDayOfWeek, lastDayOfWeek);
	}
}
