/*
 * Shows toasts through one overload that every other overload reaches. The resource overload
 * resolves the string first, and the short overloads pass single as false and gravity as -1. The
 * static toast holds only the last toast made in single mode, so each single call cancels it
 * before making the next one.
 */
package com.mylib.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages. With single set, one toast is reused, so a new message replaces the one still
 * showing instead of queueing behind it.
 */
public class ToastUtils {

	/**
	 * Last toast made in single mode. It is built on the application context rather than the
	 * caller's context, because this static field outlives any one screen.
	 */
	private static Toast toast;

	public static void showText(Context context, String text, int duration) {
		showText(context, text, duration, false, -1);
	}

	public static void showText(Context context, String text, int duration, boolean single) {
		showText(context, text, duration, single, -1);
	}

	public static void showText(Context context, int resId, int duration, boolean single,
			int gravity) {
		// A null context posts nothing, and returns before getString would be called on it.
		if (context == null) {
			return;
		}
		showText(context, context.getString(resId), duration, single, gravity);
	}

	/** gravity -1 keeps the toast's usual place. */
	public static void showText(Context context, String text, int duration, boolean single,
			int gravity) {
		if (context == null) {
			return;
		}
		Toast t;
		if (single) {
			if (toast != null) {
				toast.cancel();
			}
			toast = Toast.makeText(context.getApplicationContext(), text, duration);
			t = toast;
		} else {
			// Toasts that are not single use the caller's context and are never kept, so they
			// queue behind each other as usual.
			t = Toast.makeText(context, text, duration);
		}
		// -1 is the marker for the usual place. Any other value also sets the x and y offsets to
		// zero.
		if (gravity != -1) {
			t.setGravity(gravity, 0, 0);
		}
		t.show();
	}
}
