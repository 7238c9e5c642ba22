package com.mylib.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具
 */
public class DateUtil {

	/** The days of the calendar are Beijing days (GMT+8). */
	private static final int ZONE_HOURS = 8;

	private static TimeZone getZone(int hours) {
		return TimeZone.getTimeZone(hours >= 0 ? "GMT+" + hours : "GMT" + hours);
	}

	/**
	 * Formats millis (since 1970) with the pattern, in the time zone GMT+zone hours. For example
	 * 0 ms with zone 8 and "yyyy-MM-dd HH:mm" gives "1970-01-01 08:00".
	 */
	public static String getFormatDate(long millis, int zone, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		format.setTimeZone(getZone(zone));
		return format.format(new Date(millis));
	}

	/**
	 * 日期的秒数: seconds since 1970 at 00:00 (Beijing time) of the day. month is 1..12.
	 */
	public static long getSeconds(int year, int month, int day) {
		Calendar c = Calendar.getInstance(getZone(ZONE_HOURS));
		c.clear();
		c.set(year, month - 1, day, 0, 0, 0);
		return c.getTimeInMillis() / 1000;
	}

	/**
	 * 今天的秒数: getSeconds of today's Beijing date.
	 */
	public static long getTodaySeconds() {
		Calendar c = Calendar.getInstance(getZone(ZONE_HOURS));
		return getSeconds(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH));
	}
}
