/*
 * Builds random strings of the given length by drawing each character independently and uniformly
 * from 62 letters and digits; length 0 gives an empty string.
 */
package com.torriza.nurse.util;

import java.util.Random;

/**
 * 字符工具
 */
public class CharacterUtils {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final Random random = new Random();

	/**
	 * A random string of letters and digits of the given length.
	 */
	public static String getRandomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
