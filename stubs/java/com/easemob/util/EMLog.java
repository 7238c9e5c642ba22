/*
 * Stand-in for com.easemob.util.EMLog of the Easemob IM SDK (not served by any registry):
 * the SDK's debug log, written to Android's log.
 */
package com.easemob.util;

import android.util.Log;

public class EMLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
