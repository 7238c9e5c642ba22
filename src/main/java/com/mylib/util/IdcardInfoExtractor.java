package com.mylib.util;

/**
 * 从身份证号取信息: the gender from the sequence digit (odd 男, even 女), the 17th digit of an
 * 18-digit number or the last of a 15-digit one.
 */
public class IdcardInfoExtractor {

	private String gender;

	/** An invalid number gives no information (getGender null). */
	public IdcardInfoExtractor(String idcard) {
		if (new IdcardValidator().isValidatedAllIdcard(idcard)) {
			char c = idcard.length() == 18 ? idcard.charAt(16) : idcard.charAt(14);
			gender = (c - '0') % 2 == 1 ? "男" : "女";
		}
	}

	/** "男", "女", or null for an invalid number. */
	public String getGender() {
		return gender;
	}
}
