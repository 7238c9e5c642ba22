package com.mylib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 电话号码
 */
public class PhoneNumberUtil {

	/**
	 * A mainland mobile number: 11 digits, "1" then 3..9 then nine digits.
	 */
	public static boolean isMobileNum(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}

	/**
	 * 拨打电话: opens the dialer with the number.
	 */
	public static void call(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
