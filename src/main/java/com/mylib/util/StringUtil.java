package com.mylib.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/** Whether c is one of the digits 0..9. */
	public static boolean isNumeric(char c) {
		return c >= '0' && c <= '9';
	}
}
