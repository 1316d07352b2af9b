/*
 * Keeps an ordered list of shifts, optionally tied to a day given in Unix seconds. Lookups by
 * index or id return null when nothing matches, sorting reorders the list in place by status, and
 * addOrReplace inserts or replaces by id.
 */
package ru.zenrenix.www.Storage.Shift;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.zenrenix.www.R;
import ru.zenrenix.www.utils.Utils;

public class ShiftList implements Serializable {
	/**
	 * Seconds in one day. The next and previous day simply add or subtract it, so dateUnix 0 gives
	 * 86400 and -86400.
	 */
	private static final int DAY = 86400;
	private int dateUnix = 0;
	private ArrayList<Shift> shifts = new ArrayList<Shift>();

	public ShiftList(){
		shifts = new ArrayList<Shift>(0);
	}

	public ShiftList(int count){
		shifts = new ArrayList<Shift>(count);
	}

	public ShiftList(int dateUnix, int count){
		this.dateUnix= dateUnix;
		shifts = new ArrayList<Shift>(count);
	}

	public String getPlanDateText(Context c){
		return c.getString(R.string.pay_on) +" " + Utils.unixDate2Text(c, dateUnix);
	}

	public int getNextDay(){
		return dateUnix + DAY;
	}

	public int getPrevDay(){
		return dateUnix - DAY;
	}

	public int size(){
		return shifts.size();
	}

	/**
	 * Returns null instead of throwing for an out-of-range index.
	 */
	public Shift get(int index){
		if(index < 0 || index >= shifts.size())
			return null;

		return shifts.get(index);
	}

	/**
	 * Scans linearly and returns the first shift with a matching id, or null.
	 */
	public Shift getById(int shiftId){
		for(Shift shift : shifts){
			if(shift.shiftID == shiftId)
				return shift;
		}

		return null;
	}

	/**
	 * Sorts this list in place, ascending by status, and returns the same instance, so every
	 * holder of the list sees the new order.
	 */
	public ShiftList sort(){
		Comparator<Shift> comp=new Comparator<Shift>() {
			@Override
			public int compare(Shift lhs, Shift rhs) {
				return Integer.valueOf(lhs.status).compareTo(rhs.status);
			}
		};

		Collections.sort(shifts, comp);

		return this;
	}

	public void add(Shift shift){
		shifts.add(shift);
	}

	/**
	 * A shift with a known id keeps its existing position. Only unknown ids are appended at the
	 * end.
	 */
	public void addOrReplace(Shift shift){
		for(int i = 0; i < size(); i++){
			if(get(i).shiftID == shift.shiftID){
				shifts.set(i, shift);
				return;
			}
		}

		add(shift);
	}
}
