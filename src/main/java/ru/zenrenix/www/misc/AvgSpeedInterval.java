package ru.zenrenix.www.misc;

/**
 * Средняя скорость, действующая в день недели dayOfWeek с минуты суток startTimeMinuteOfDay.
 */
public class AvgSpeedInterval {
	public int dayOfWeek;
	public int startTimeMinuteOfDay;
	public int avgSpeed;
}
