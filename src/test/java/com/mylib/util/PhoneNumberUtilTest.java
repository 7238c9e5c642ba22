/*
 * Checks PhoneNumberUtil.isMobileNum: eleven digits, a leading 1 and a second digit from 3 to 9.
 * Other lengths, a 12 prefix, a letter and null are refused, null without throwing.
 */
package com.mylib.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneNumberUtilTest {

	@Test
	public void aMobileNumberIsElevenDigitsFromOneThreeToOneNine() {
		assertTrue(PhoneNumberUtil.isMobileNum("13800138000"));
		assertTrue(PhoneNumberUtil.isMobileNum("19912345678"));
		assertFalse(PhoneNumberUtil.isMobileNum("12800138000"));
		assertFalse(PhoneNumberUtil.isMobileNum("1380013800"));
		assertFalse(PhoneNumberUtil.isMobileNum("138001380001"));
		assertFalse(PhoneNumberUtil.isMobileNum("1380013800a"));
		assertFalse(PhoneNumberUtil.isMobileNum(null));
	}
}
