/*
 * Converts one Gregorian day into its lunar date when constructed and keeps it. Both getters only
 * format that stored Lunar as Chinese text.
 */
package com.torriza.nurse.widget.calendar.util;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * The Chinese (lunar) date of a day.
 */
public class CalendarUtil {

	private Lunar lunar;

	public CalendarUtil(Calendar calendar) {
		// Calendar counts months from 0 and Solar.fromYmd counts from 1, hence the +1. The time of
		// day plays no part.
		lunar = Solar.fromYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH)).getLunar();
	}

	/** The lunar month and day, e.g. 正月初一, 闰二月初一. */
	public String getDay() {
		return lunar.getMonthInChinese() + "月" + lunar.getDayInChinese();
	}

	/** The lunar year by its stem-branch name and animal, e.g. 甲辰龙年. */
	public String getSelectDayChinaCalendarMsg() {
		return lunar.getYearInGanZhi() + lunar.getYearShengXiao() + "年";
	}
}
