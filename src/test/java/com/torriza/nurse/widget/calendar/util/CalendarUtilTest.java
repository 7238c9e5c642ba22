/*
 * Checks the lunar day text (getDay) and the lunar year text (getSelectDayChinaCalendarMsg) that
 * CalendarUtil gives for fixed dates. Each date is built by of at local midnight from a 1-based
 * month. The cases fall on both sides of a lunar new year and inside a leap month, where the year
 * must stay the one that began before it.
 */
package com.torriza.nurse.widget.calendar.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class CalendarUtilTest {

	private static CalendarUtil of(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		return new CalendarUtil(c);
	}

	@Test
	public void springFestivalStartsTheLunarYear() {
		CalendarUtil util = of(2024, 2, 10);
		assertEquals("正月初一", util.getDay());
		assertEquals("甲辰龙年", util.getSelectDayChinaCalendarMsg());
	}

	@Test
	public void theEveBelongsToTheYearBefore() {
		CalendarUtil util = of(2024, 2, 9);
		assertEquals("腊月三十", util.getDay());
		assertEquals("癸卯兔年", util.getSelectDayChinaCalendarMsg());
	}

	@Test
	public void midAutumnAndLeapMonth() {
		assertEquals("八月十五", of(2024, 9, 17).getDay());
		assertEquals("闰二月初一", of(2023, 3, 22).getDay());
		assertEquals("癸卯兔年", of(2023, 3, 22).getSelectDayChinaCalendarMsg());
		assertEquals("五月初五", of(2015, 6, 20).getDay());
		assertEquals("乙未羊年", of(2015, 6, 20).getSelectDayChinaCalendarMsg());
	}
}
