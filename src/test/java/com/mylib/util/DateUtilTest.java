/*
 * Checks DateUtil on fixed instants. getFormatDate renders epoch milliseconds at an hour offset
 * from UTC, and getSeconds and getTodaySeconds give the epoch seconds of a GMT+8 midnight.
 */
package com.mylib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void formatsInTheGivenZone() {
		// 1500000000 s is 2017-07-14 02:40 UTC
		assertEquals("2017-07-14 10:40", DateUtil.getFormatDate(1500000000000L, 8, "yyyy-MM-dd HH:mm"));
		assertEquals("2017-07-14 02:40", DateUtil.getFormatDate(1500000000000L, 0, "yyyy-MM-dd HH:mm"));
		assertEquals("10:40", DateUtil.getFormatDate(1500000000000L, 8, "HH:mm"));
	}

	@Test
	public void secondsOfADayAreItsBeijingMidnight() {
		// 2017-07-14 00:00 GMT+8 = 2017-07-13 16:00 UTC
		assertEquals(1499961600L, DateUtil.getSeconds(2017, 7, 14));
		assertEquals(86400L, DateUtil.getSeconds(2017, 7, 15) - DateUtil.getSeconds(2017, 7, 14));
		// July 32 gives the same seconds as August 1, so a day past the end of a month rolls over
		// instead of failing.
		assertEquals(DateUtil.getSeconds(2017, 8, 1), DateUtil.getSeconds(2017, 7, 32));
	}

	@Test
	public void todayIsTheMidnightBeforeNow() {
		long now = System.currentTimeMillis() / 1000;
		long today = DateUtil.getTodaySeconds();
		assertTrue(today <= now && now - today < 86400);
		// Today's seconds read at offset 8 show 00:00, which proves the midnight is taken at
		// GMT+8.
		assertEquals("00:00", DateUtil.getFormatDate(today * 1000, 8, "HH:mm"));
	}
}
