/*
 * Thin static wrappers that read and write single values in the default SharedPreferences of the
 * given context; the getters return the default when the key is absent.
 */
package com.torriza.nurse.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Settings kept in the app's default SharedPreferences (the file that FragmentMySetting also
 * edits directly).
 */
public class PreferenceUtil {

	public static String getString(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		// Reading a key that was saved with another type throws ClassCastException from
		// SharedPreferences.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		// commit() writes before it returns, so a value saved here is already stored when the next
		// screen reads it; its success result is dropped.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static void saveInt(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
