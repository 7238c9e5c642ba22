package com.mylib.util;

import java.util.Calendar;

/**
 * 身份证号校验 (GB 11643): 18 digits (the last may be X) with a valid birth date and check digit,
 * or the old 15-digit form with a valid birth date.
 */
public class IdcardValidator {

	/** Weights of the first 17 digits for the check digit. */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** Check digit for each remainder mod 11. */
	private static final String CHECK_CODES = "10X98765432";

	/** A 15- or 18-digit ID number that passes its rules. */
	public boolean isValidatedAllIdcard(String idcard) {
		if (idcard == null) {
			return false;
		}
		if (idcard.length() == 15) {
			return isValidate15Idcard(idcard);
		}
		return isValidate18Idcard(idcard);
	}

	/** 18 digits (the last may be X), birth date yyyyMMdd at 6..13, and the check digit. */
	public boolean isValidate18Idcard(String idcard) {
		if (idcard == null || !idcard.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		if (!isValidDate(idcard.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
	}

	/** 15 digits with birth date yyMMdd (19yy) at 6..11. */
	public boolean isValidate15Idcard(String idcard) {
		if (idcard == null || !idcard.matches("\\d{15}")) {
			return false;
		}
		return isValidDate("19" + idcard.substring(6, 12));
	}

	/** yyyyMMdd is a real day, not after today. */
	private boolean isValidDate(String yyyyMMdd) {
		int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
		int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
		int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
		if (month < 1 || month > 12 || day < 1) {
			return false;
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		if (day > c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return false;
		}
		c.set(Calendar.DAY_OF_MONTH, day);
		return !c.after(Calendar.getInstance());
	}
}
