/*
 * Process-wide state: a static instance set in onCreate, the logged-in account held only in
 * memory, and static flags read by screens such as MainActivity. onCreate sets up crash logging,
 * the IM helper, the request manager and the location manager. Login checks all treat an account
 * as valid only when it exists with a uid above 0. The uid, auth and phone getters fall back to
 * -1, false or a saved preference when no account is held.
 */
package com.torriza.nurse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.android.http.RequestManager;
import com.torriza.nurse.entity.EAccount;
import com.torriza.nurse.im.easemob.HXSDKCoreHelper;
import com.torriza.nurse.map.LocManager;
import com.torriza.nurse.map.baidu.BaiduLocationUtil;
import com.torriza.nurse.util.PreferenceUtil;
import com.easemob.EMCallBack;
import com.mylib.BaseApplication;
import com.mylib.util.CommonUtil;
import com.mylib.util.DeviceUtil;
import com.mylib.util.FileUtil;
import com.mylib.util.PackageUtil;
import com.mylib.util.exception.CrashHandler;

import java.io.File;

public class MyApplication extends BaseApplication {
	public static MyApplication app;
	/**
	 * Set to true by MainActivity just before it leaves through the back key.
	 */
	public static boolean locked = false;
	public static boolean isStart = true;
	public static String currentUserNick = "";
	private EAccount account;
	public static HXSDKCoreHelper hxSDKHelper = new HXSDKCoreHelper();
	/**
	 * Read by MainActivity.onResume to choose whether the push-connecting banner shows.
	 */
	public static boolean isIMConnected = false;

	public static MyApplication getInstance() {
		return app;
	}

	public MyApplication() {
		super();
	}

	@Override
	public void onCreate() {
		setImageCachePath(Constant.IMAGE_CACHE);
		super.onCreate();
		// The static getters below all go through this instance, so they work only after onCreate
		// has run.
		app = this;
	
		// 注册崩溃日志处理
		CrashHandler crashHandler = CrashHandler.getInstance();
		// Crash logs are written under the storage root in a nested crash folder, with file names
		// marked by the string set next.
		crashHandler.setCrashDir(FileUtil.getSDPath() + File.separator
				+ "axpz" + File.separator + "n" + File.separator
				+ "crash");
		crashHandler.setFileNameMark("nurse");
		// 初始化即时通信
		hxSDKHelper.onInit(this);
		
		RequestManager.getInstance().init(this);
		LocManager.init(BaiduLocationUtil.getInstance());
	}

	public static boolean hasLogin(Activity activity) {
		boolean result = hasLoginWithNull();
		if(result) {
			result = true;
		} else {
			// Not logged in: returns false and opens the login screen; hasLoginWithDialog shows a
			// prompt dialog instead.
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
		}
		return result;
	}

	public static boolean hasLoginWithDialog(Activity activity) {
		boolean result = hasLoginWithNull();
		if(result) {
			result = true;
		} else {
			CommonUtil.showLoginDialog(activity, "未登录或登录超时，请重新登录", LoginActivity.class);
		}
		return result;
	}

	public static boolean hasLoginWithNull() {
		boolean result = false;
		EAccount acc = getInstance().account;
		// A uid of 0 or below counts as logged out, even with an account object present.
		if(acc != null && acc.uid > 0) {
			result = true;
		}
		return result;
	}

	public static EAccount getAccount() {
		return getInstance().account;
	}
	
	public static String getAccountPhone(Context context) {
		// Uses the in-memory account's phone when there is one, else the saved login phone,
		// defaulting to an empty string.
		return getInstance() != null && getInstance().account != null ? getInstance().account.phone : 
			PreferenceUtil.getString(context, "LoginPhone", "");
	}

	public static void setAccount(EAccount account) {
		getInstance().account = account;
	}
	
	public static long getUid(Activity activity){
		// -1 means no account; any exception, such as an application that isn't a MyApplication,
		// also yields -1.
		long uid = -1;
		try {
			EAccount account=null;
			if (activity==null) {
				account=getInstance().account;
			}else {
				account=((MyApplication)activity.getApplication()).account;
			}
			if(account!=null){
				uid=account.uid;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uid;
	}
	
	public static boolean isAuthRealed(Activity activity) {
		boolean result = false;
		EAccount account;
		if (activity == null) {
			account = getInstance().account;
		} else {
			account = ((MyApplication) activity.getApplication()).account;
		}
		if (account != null) {
			// True only with an account whose name is not the string "1"; no account gives false.
			if (!"1".equals(account.name)) {
				result = true;

			}
		}
		return result;
	}

	public boolean getLoggingSwitch() {
		boolean result = false;
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// A missing key gives false, the Bundle default.
			result = ai.metaData.getBoolean("LOGGING");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean getAlphaSwitch() {
		boolean result = false;
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			result = ai.metaData.getBoolean("ALPHA");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getIMEI() {
		return DeviceUtil.getDeviceId(getApplicationContext());
	}

	public String getVersionName() {
		return PackageUtil.getVersionName(getApplicationContext());
	}

	public void logout(boolean isGCM, final EMCallBack emCallBack) {
		hxSDKHelper.logout(isGCM, emCallBack);
	}
}
