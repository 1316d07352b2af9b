/*
 * Estimates a crew's arrival time at an order from its distance and an average speed. The speed is
 * the rush-hour value when Core.isRushHour is set. Otherwise it comes from per-weekday time
 * intervals loaded by setAvgSpeedIntervalsDays. If either gives 0, defaultAvgSpeed is used
 * instead.
 */
package ru.zenrenix.www.misc;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.OrderListItem;

public class AvgSpeedSettings
{
	public boolean useAutoCalcDriverSourceTime;
	public int defaultAvgSpeed;
	public int rushHourAvgSpeed;

	/**
	 * Keyed by Calendar.DAY_OF_WEEK values of each interval.
	 */
	private SparseArray<AvgSpeedIntervalsDay> avgSpeedIntervalsDays = new SparseArray<AvgSpeedIntervalsDay>();

	private static class AvgSpeedIntervalsDay
	{
		ArrayList<AvgSpeedInterval> intervals = new ArrayList<AvgSpeedInterval>();

		void add(AvgSpeedInterval interval)
		{
			intervals.add(interval);
		}

		/**
		 * Scans from the last interval backwards and returns the speed of the first one whose
		 * start minute is strictly before now, so intervals must be in ascending start order. With
		 * starts 0 (speed 30) and 480 (speed 20): at 08:00 (minute 480) the result is 30, and at
		 * 08:01 it is 20. At 00:00 nothing matches and 0 is returned.
		 */
		int getAvgSpeedByTime(Date date)
		{
			int minutes = getMinuteOfDay(date);
			for (int i = intervals.size()-1; i >= 0; i--)
			{
				if (minutes > intervals.get(i).startTimeMinuteOfDay)
				{
					return intervals.get(i).avgSpeed;
				}
			}
			return 0;
		}
		
		private int getMinuteOfDay(Date date)
		{
			Calendar c = Calendar.getInstance();
			c.setTime(date);
         int minute = c.get(Calendar.MINUTE);
			return c.get(Calendar.HOUR_OF_DAY) * 60 + minute;
		}
	}
	
	private int getDayOfWeek(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * Replaces all days at once; intervals keep their input order within each day.
	 */
	public void setAvgSpeedIntervalsDays(ArrayList<AvgSpeedInterval> intervals)
	{
		avgSpeedIntervalsDays.clear();
		for (AvgSpeedInterval i : intervals)
		{
			AvgSpeedIntervalsDay intervalsDay = avgSpeedIntervalsDays.get(i.dayOfWeek);
			if (intervalsDay == null)
			{
				intervalsDay = new AvgSpeedIntervalsDay();
				avgSpeedIntervalsDays.append(i.dayOfWeek, intervalsDay);
			}
			intervalsDay.add(i);
		}
			
	}
	
	public int calcSourceTime(OrderListItem order)
	{
		int currentAvgSpeed = 0;
		if (Core.isRushHour)
		{
			currentAvgSpeed = rushHourAvgSpeed;
		}
		else
		{
			Date now = Core.getServerCurrentTime();
			int dayOfWeek = getDayOfWeek(now);
			AvgSpeedIntervalsDay d = avgSpeedIntervalsDays.get(dayOfWeek);
			if (d != null)
			{
				currentAvgSpeed = d.getAvgSpeedByTime(now);
			}
		}
		// Если для текущего типа часа пик или дня недели не задана средняя скорость, то используем среднюю скорость по-умолчанию
		if (currentAvgSpeed == 0)
		{
			currentAvgSpeed = defaultAvgSpeed;
		}
		// Расчитываем свое время приезда исходя из средней скорости и расстояния экипажа от заказа
		// Время получаем в минутах и округляем до целых минут
		return (int) ((order.distFromCrew / (float) currentAvgSpeed) * 60 + 0.5);
	}
	
}
