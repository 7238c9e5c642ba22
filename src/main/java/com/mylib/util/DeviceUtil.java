package com.mylib.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DeviceUtil {

	/**
	 * The device's id (Settings.Secure.ANDROID_ID; the IMEI is closed to apps), "" when unknown.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** 屏幕宽度(像素) */
	public static int getScreenW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度(像素) */
	public static int getScreenH(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
