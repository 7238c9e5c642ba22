package com.mylib.util;

import com.google.gson.Gson;
import com.mylib.log.SysPrint;

/**
 * JSON 解析
 */
public class ParseJson {

	private static Gson gson = new Gson();

	/**
	 * Parses json into an object of the class. Returns null when the text is null or does not
	 * parse into that class.
	 */
	public static <T> T json2Object(String json, Class<T> cls) {
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			SysPrint.out("json2Object " + cls.getSimpleName() + ": " + e.getMessage());
			return null;
		}
	}
}
