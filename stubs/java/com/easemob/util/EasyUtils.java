/*
 * Stand-in for com.easemob.util.EasyUtils of the Easemob IM SDK (not served by any registry):
 * whether the app's process is the one the user sees.
 */
package com.easemob.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class EasyUtils {
	public static boolean isAppRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				if (p.pid == android.os.Process.myPid()) {
					return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
