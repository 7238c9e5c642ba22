package com.mylib.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

/**
 * 应用包信息. The activity in front is followed through the application's activity callbacks,
 * which are registered on the first call that hands in a context.
 */
public class PackageUtil {

	private static Application watched;
	private static boolean resumedOnce = false;
	private static String topActivity;

	private static void watch(Context context) {
		if (context == null || watched == context.getApplicationContext()
				|| !(context.getApplicationContext() instanceof Application)) {
			return;
		}
		watched = (Application) context.getApplicationContext();
		resumedOnce = false;
		topActivity = null;
		watched.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				public void onActivityResumed(Activity activity) {
					resumedOnce = true;
					topActivity = activity.getClass().getName();
				}

				public void onActivityPaused(Activity activity) {
					if (activity.getClass().getName().equals(topActivity)) {
						topActivity = null;
					}
				}

				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				}

				public void onActivityStarted(Activity activity) {
				}

				public void onActivityStopped(Activity activity) {
				}

				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}

				public void onActivityDestroyed(Activity activity) {
				}
			});
	}

	public static String getPackageName(Context context) {
		watch(context);
		return context.getPackageName();
	}

	/**
	 * versionName of the manifest, or "" when it can't be read.
	 */
	public static String getVersionName(Context context) {
		watch(context);
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Class name of the app's activity in front, or null when none is.
	 */
	public static String getTopActivityName(Context context) {
		watch(context);
		if (resumedOnce) {
			return topActivity;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && tasks.size() > 0 && tasks.get(0).topActivity != null) {
			return tasks.get(0).topActivity.getClassName();
		}
		return null;
	}

	/**
	 * Whether the activity is the one in front (so a dialog may be shown on it). False for null or
	 * a finishing activity. Before any activity was seen in front, a live activity counts.
	 */
	public static boolean isTheSameActivity(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return false;
		}
		String top = getTopActivityName(activity);
		if (top == null) {
			return !resumedOnce;
		}
		return top.equals(activity.getClass().getName());
	}
}
