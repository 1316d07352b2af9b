/*
 * Holds one shift as plain public fields and turns it into styled Spannable text for several
 * screens: the current shift, fixed-schedule days, the profile, the plan list, history and the
 * start-shift picker. Each getTextFor method builds a TwoTypesText, appends pieces through the
 * shared add and get helpers, and returns its Spannable. Which pieces appear depends on status,
 * type, smenType, count, cost and whether both times are set. The status code also picks the
 * label, colour and drawable for picker rows. Times are Unix seconds converted through Utils.
 */
package ru.zenrenix.www.Storage.Shift;

import android.content.Context;
import android.text.Spannable;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.TwoTypesText;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.utils.Utils;

/**
 * Implements Serializable, so every field must stay serializable. name starts as an empty string,
 * so the text builders never append a null name.
 */
public class Shift implements Serializable{
	public int shiftID;
	public int type;
    public float cost;
    /**
     * startTime and finishTime are Unix seconds. A value of 0 or less means the time is not set,
     * as checked by isExistDateTime.
     */
    public int startTime;
    public int finishTime;
    /**
     * smenLength is shown as hours only when smenType is 1.
     */
    public int smenLength;
    public int smenType;
    /**
     * status 0 and 1 count as working and 3 as needing purchase. Other values fall to the default
     * branches of the status switches.
     */
    public int status;
	public int count;
    public String name= "";
	
	Spannable getTextForCurrentShift(Context c){
        TwoTypesText tt = new TwoTypesText(c);//SPANNABLE TEXT

        tt.addSecond(name);
        addLengthText(tt, c);
        addPeriodText(c, tt);
		addUseLeaseWithOrderText(tt, c);

		return tt.getSpannable();
	}

	public Spannable getTextForFixedShift(Context c){
		TwoTypesText tt = new TwoTypesText(c);//SPANNABLE_TEXT

		Calendar startTimeCalendar = Calendar.getInstance();
		startTimeCalendar.setTime(Utils.unixTime2Date(startTime));
		Calendar finishTimeCalendar = Calendar.getInstance();
		finishTimeCalendar.setTime(Utils.unixTime2Date(finishTime));

		// Compares year and day-of-year in the device's default time zone. For example, a shift
		// from 22:00 to 02:00 fails this check and falls back to the full period text.
		boolean isSameDay = startTimeCalendar.get(Calendar.YEAR) == finishTimeCalendar.get(Calendar.YEAR) &&
				startTimeCalendar.get(Calendar.DAY_OF_YEAR) == finishTimeCalendar.get(Calendar.DAY_OF_YEAR);

		if(isSameDay){
			// A same-day shift shows the weekday name in the configuration locale, then its date
			// and a start-finish time range.
			tt.addFirst(startTimeCalendar.getDisplayName(Calendar.DAY_OF_WEEK,
					Calendar.LONG, c.getResources().getConfiguration().locale));
			tt.br();
			tt.addSecond(Utils.unixDate2Text(c, startTime));
			tt.addSecond(" ");
			tt.addSecond(Utils.time2Text(c, startTimeCalendar.getTime()));
			tt.addSecond("-");
			tt.addSecond(Utils.time2Text(c, finishTimeCalendar.getTime()));
		}
		else {
			addPeriodText(c, tt);
		}

		return tt.getSpannable();
	}
	
	public Spannable getTextForProfile(Context c){

        TwoTypesText tt = new TwoTypesText(c);//SPANNABLE_TEXT
        tt.addSecond(name + "\n");

		// sDateFinish is computed before the check but is used only when both times exist.
		String sDateFinish = Utils.unixDateTime2Text(c, finishTime);

		if (isExistDateTime()) {

			String sFinish = c.getString(R.string.shift_finish, sDateFinish + "\n");

			long curServerTimeMillis = Core.getServerCurrentTimeMillis();
			Date curServerDate = new Date(curServerTimeMillis);
			// Builds a "now" comparable to finishTime: epoch seconds, minus getTimezoneOffset
			// (minutes, negative east of UTC) times 60, plus the server offset in hours. For
			// example, a device at UTC+3 adds 10800 s, and a server offset of 2 adds another 7200
			// s.
			int curServerTimeUnix = (int) (curServerDate.getTime() / 1000) - curServerDate.getTimezoneOffset() * 60 +
					ServerSettings.getServerTimeOffset() * 60 * 60;

			int timeBeforeFinish = finishTime - curServerTimeUnix;
			// Clamped so that a finished shift shows zero time remaining instead of a negative
			// duration.
			if (timeBeforeFinish < 0)
				timeBeforeFinish = 0;

			String sOffset = c.getString(R.string.before_finish, Utils.sec2HhMm(c, timeBeforeFinish));

			tt.addSecond(sFinish + sOffset);
		}

		return tt.getSpannable();
	}

	public Spannable getTextForPlanShift(Context c){
        TwoTypesText tt = new TwoTypesText(c, false);//SPANNABLE_TEXT
		
		tt.addSecond(name);
        
        addLengthText(tt, c);
		addPeriodText(c, tt);

		// A zero cost leaves out the cost line entirely.
		if(cost!= 0)
            addCostText(tt);

		addUseLeaseWithOrderText(tt, c);

		return tt.getSpannable();
	}
	
	public Spannable getTextForHist(Context c){
        TwoTypesText tt = new TwoTypesText(c, false);//SPANNABLE_TEXT

        // History puts the status first, so the name starts on a new line.
        addStatusForHist(tt);
        tt.addSecond("\n" + name);
        
        addLengthText(tt, c);
		addPeriodText(c, tt);

		if(cost!= 0)
            addCostText(tt);

		return tt.getSpannable();
	}

	Spannable getTextForStart(Context c){
        TwoTypesText tt = new TwoTypesText(c, false);//SPANNABLE_TEXT
		tt.setUseOnlyDayTheme(true);
		
		tt.addSecond(name);
		
		// Start rows use the string versions with a leading line carry, not the add helpers used
		// by the other texts.
		if(isNotLimeted()) {
            tt.addFirstWithOneCarryInStart(getLengthText(c));
        }

		if(isExistDateTime()) {
            tt.addFirstWithOneCarryInStart(getPeriodText(c));
        }

        addUseLeaseWithOrderText(tt, c);
		
		// The line break is added whenever a cost or count might follow. A status-3 shift with
		// zero cost still gets the break but no text after it.
		if(isNeedBuy() || isVisibleCount()) {
			tt.br();

			if(isNeedBuy() && cost != 0)
                tt.addSecond(getCostText(c));

			if(isVisibleCount())
                tt.addSecond(getCountText(c));
		}
		
		return tt.getSpannable();
	}
	
	public boolean isCanSellShiftHist(){
		return status == 0;
	}
	
	boolean isNeedBuy(){
		return status == 3;
	}
	
	boolean isWork(){
		return status == 0 || status == 1;
	}
	
	public TMDriverClasses.ListItem getListItem(){
		TMDriverClasses.ListItem item = new TMDriverClasses.ListItem();
		item.tag = this;
		return item;
	}
	
	/**
	 * The default branch covers status 3 and any unknown value. There, cost 0 picks the get_shift
	 * label instead of s_buy.
	 */
	String getStatusForStart(Context c){
		switch(status){
		case 0:
			return c.getString(R.string.s_in_work);
		case 1:
			return c.getString(R.string.s_free_shift);
		case 2:
			return c.getString(R.string.start_shift);
		default:
			return c.getString(cost == 0 ? R.string.get_shift : R.string.s_buy);
		}
	}
	
	/**
	 * The colour groups match getStatusDrawableId: 0 and 1 are blue, 2 is green, and everything
	 * else is red.
	 */
	int getStatusColor(Context c){
		int color;
		switch(status){
		case 0:
		case 1:
			color = c.getResources().getColor(R.color.dark_blue); break;
		case 2:
			color = c.getResources().getColor(R.color.c_row_green); break;
		default:
			color = c.getResources().getColor(R.color.dark_red); break;
		}
		
		return color;
	}
	
	int getStatusDrawableId(){
		switch(status){
		case 0:
		case 1:
			return R.drawable.shape_blue;
		case 2:
			return R.drawable.shape_green;
		default:
			return R.drawable.shape_red;
		}
	}
	
	private void addStatusForHist(TwoTypesText tt){
		tt.addFirst(R.string.s_state);

		// History wording differs from getStatusForStart: here 2 maps to s_in_work and 3 to
		// s_success.
		switch(status){
		case 0:
		case 1:
			tt.addSecond(R.string.s_new); break;
		case 2:
			tt.addSecond(R.string.s_in_work); break;
		case 3:
			tt.addSecond(R.string.s_success); break;
		default:
			tt.addSecond(R.string.s_not_success); break;
		}
	}
	
	private void addPeriodText(Context c, TwoTypesText tt){
		if(isExistDateTime()) {
            tt.addFirstWithOneCarry(R.string.s_period);
            tt.addSecond(getPeriodDateTimeText(c));
        }
	}
	
	private void addLengthText(TwoTypesText tt, Context c){
		if(isNotLimeted()){
            tt.addFirstWithOneCarryInStart(R.string.s_length);
			tt.addSecond(" " + smenLength + " " + c.getString(R.string.s_hour), true);
		}
	}
	
	private void addCostText(TwoTypesText tt){
        tt.addFirstWithOneCarryInStart(R.string.s_cost);
		// Locale.ENGLISH fixes a dot separator with two decimals, so a cost of 12.5 prints as "
		// 12.50" whatever the device locale.
		tt.addSecond(" " + String.format(Locale.ENGLISH, "%.2f", cost));
	}
	
	private String getCostText(Context c){
		return c.getString(R.string.s_cost) + String.format(Locale.ENGLISH, " %.2f", cost) + " ";
	}
	
	private void addUseLeaseWithOrderText(TwoTypesText tt, Context c){
		if(useLeaseWithOrderText()){
			// Only type 0 adds this red notice line.
			tt.addFirst("\n" + c.getString(R.string.s_use_lease_with_order), c.getResources().getColor(R.color.red));
		}
	}
	
	private String getPeriodText(Context c){
		return c.getString(R.string.s_period) + " " + getPeriodDateTimeText(c);
	}
	
	private String getPeriodDateTimeText(Context c){
		return Utils.unixDateTime2Text(c, startTime) + " - " + Utils.unixDateTime2Text(c, finishTime);
	}
	
	private String getLengthText(Context c){
		return c.getString(R.string.s_length) + " " + smenLength + " " + c.getString(R.string.s_hour);
	}
	
	private String getCountText(Context c){
		return c.getString(R.string.s_stat_text_count) +": " + count + " " + c.getString(R.string.s_thing);
	}
	
	private boolean useLeaseWithOrderText(){
		return type == 0;
	}
	
	private boolean isVisibleCount(){
		// The count is hidden for status 3, so a shift that still has to be bought never shows a
		// count.
		return count > 0 && !isNeedBuy();
	}
	
	private boolean isNotLimeted(){
		return smenType == 1;
	}
	
	private boolean isExistDateTime(){
		// Both times must be positive. If either is 0, every period text is suppressed.
		return startTime > 0 && finishTime > 0;
	}

	/**
	 * Compares against the device clock and default time zone, not the server-adjusted time used
	 * in getTextForProfile.
	 */
	public boolean isCurrentDay() {
		Calendar startTimeCalendar = Calendar.getInstance();
		startTimeCalendar.setTime(Utils.unixTime2Date(startTime));
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(new Date());
		return startTimeCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) &&
				startTimeCalendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR);
	}
}
