package com.mylib.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密
 */
public class Encrypt {

	/**
	 * MD5 of the UTF-8 text as 32 lower-case hex digits; null for null.
	 */
	public static String encryptToMD5(String text) throws NoSuchAlgorithmException {
		if (text == null) {
			return null;
		}
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
