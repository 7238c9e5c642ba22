/*
 * Gathers helpers for Volley-based requests. They build default JSON headers with the stored
 * session cookie and check connectivity, optionally showing an error dialog. They also hand out
 * request queues and post JSON through RequestManager, showing the activity's progress bar.
 * isResponseOK or the error dialogs hide that bar again, so a response handler is expected to call
 * one of them. isResponseOK reads the response's result code, starts an automatic re-login on
 * session expiry, and maps other codes to string resources for display. upoloadCrashFiles sends
 * the crash directory's files and deletes them on success.
 */
package com.torriza.nurse.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.torriza.nurse.Constant;
import com.torriza.nurse.LoginActivity;
import com.torriza.nurse.MyApplication;
import com.torriza.nurse.entity.BaseEntity;
import com.torriza.nurse.entity.EAccount;
import com.torriza.nurse.util.GetPublicData;
import com.torriza.nurse.util.PreferenceUtil;
import com.mylib.BaseActivity;
import com.mylib.log.SysPrint;
import com.mylib.net.volley.MySingleton;
import com.mylib.util.CommonUtil;
import com.mylib.util.PackageUtil;
import com.mylib.util.ParseJson;
import com.mylib.util.ToastUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class HttpUtil {

	/**
	 * A response whose result field equals this code is the only case isResponseOK reports as
	 * success.
	 */
	public static final int HTTP_REQUEST_OK = 0;

	public static final Map<String, String> getDefaultHeader(Context context,
			String data) {
		return getDefaultHeader(context, data, true);
	}
	public static final Map<String, String> getDefaultHeader(Context context,
			String data, boolean isNeedSession) {
		// Content-Length counts UTF-8 bytes, not chars: {"a":"中"} is 9 chars but 11 bytes, because
		// the CJK char takes 3.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json;charset=utf-8;");
		if (null != data) {
			try {
				headers.put("Content-Length",
						data.getBytes("utf-8").length + "");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// The cookie comes from the "Cookie" preference; an empty value means no Cookie header is
		// sent.
		if (isNeedSession) {
			String cookie = PreferenceUtil.getString(
					MyApplication.getInstance(), "Cookie", "");
			if (!"".equals(cookie)) {
				SysPrint.out("dzb setCookie");
				headers.put("Cookie", cookie);
			}
		}

		headers.put("Connection", "Keep-Alive");
		return headers;
	}

	/**
	 * Delegates with hint false, so no dialog appears and a failure while querying the
	 * connectivity service counts as connected.
	 */
	public static boolean isConnect(Context context) {
		return isConnect(context, false, false);
	}
	/**
	 * Shows the error dialog when offline, but tapping OK does not exit the app.
	 */
	public static boolean isConnectWithDialog(Context context) {
		return isConnect(context, false, true);
	}

	/**
	 * This overload shows the dialog whenever context is non-null and offline. A query failure
	 * counts as offline: with a null context the exception is caught and false is returned with no
	 * dialog.
	 */
	public static boolean isConnect(final Context context, final boolean isExitApp) {
		boolean isNetOk = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						isNetOk = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (context != null && !isNetOk) {
			new AlertDialog.Builder(context)
					.setTitle("网络错误")
					.setMessage("网络连接失败，请设置网络后重试")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Only with isExitApp does the OK button end the app, killing
									// its own process and then exiting the VM.
									if (isExitApp) {
										android.os.Process
												.killProcess(android.os.Process
														.myPid());
										System.exit(0);
									}
								}
							}).show();
		}

		return isNetOk;
	}
	
	/**
	 * With hint true and a null context, the caught exception sets isNetOk to true, so no dialog
	 * is built on the null context.
	 */
	public static boolean isConnect(final Context context, final boolean isExitApp, boolean hint) {
		boolean isNetOk = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						isNetOk = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the one-flag overload, a failure while querying is treated as connected.
			isNetOk = true;
		}

		if (hint && !isNetOk) {
			new AlertDialog.Builder(context)
					.setTitle("网络错误")
					.setMessage("网络连接失败，请设置网络后重试")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									if (isExitApp) {
										android.os.Process
												.killProcess(android.os.Process
														.myPid());
										System.exit(0);
									}
								}
							}).show();
		}

		return isNetOk;
	}

	public static void requestMessage(Activity activity) {
	}

	public static RequestQueue getRequestQueue(Activity activity) {
		return getRequestQueue(activity, false);
	}

	/**
	 * Returns null when activity is null or offline, or when no account is stored and
	 * showLoginDialog is set, in which case the login dialog replaces the request. Otherwise it
	 * returns the shared MySingleton queue and shows the progress bar.
	 */
	public static RequestQueue getRequestQueue(Activity activity, boolean showLoginDialog) {
		RequestQueue queue = null;
		if (activity != null && isConnect(activity)) {
			EAccount account = MyApplication.getAccount();
			if ((account == null) && showLoginDialog) {
				CommonUtil.showLoginDialog(activity, "会话失效，请重新登录",
						LoginActivity.class);
			} else {
				queue = MySingleton.getInstance(activity).getRequestQueue();
				if (activity instanceof BaseActivity) {
					((BaseActivity) activity).showProgressBar();
				}
			}
		}
		return queue;
	}

	/**
	 * Unlike the other overloads, this one builds a new queue with the given stack on every call
	 * instead of reusing the shared one.
	 */
	public static RequestQueue getRequestQueue(Activity activity, HttpStack stack) {
		RequestQueue queue = null;
		if (activity != null && isConnect(activity)) {
			if (activity instanceof BaseActivity) {
				((BaseActivity) activity).showProgressBar();
			}
			queue = Volley.newRequestQueue(activity, stack);
		}

		return queue;
	}

	/**
	 * The progress bar is hidden before the dialog so a failed parse does not leave the spinner
	 * running.
	 */
	public static void showErrorParseDialog(Activity context) {
		if (context instanceof BaseActivity) {
			((BaseActivity) context).hideProgressBar();
		}
		CommonUtil.showDialog(context, "解析出错");
	}

	public static void showErrorResponseDialog(Activity context,
			VolleyError error) {
		if (context instanceof BaseActivity) {
			((BaseActivity) context).hideProgressBar();
		}
		CommonUtil.showDialog(context, error.toString());
	}

	/**
	 * The session cookie is always attached, and what is passed to RequestManager with the
	 * listener. The progress bar shown here stays until isResponseOK or an error dialog hides it.
	 */
	public static LoadControler post(Activity context, String url, String jsonData,
			RequestManager.RequestListener requestListener, int what) {
		if (context != null && context instanceof BaseActivity) {
			((BaseActivity) context).showProgressBar();
		}
		return RequestManager.getInstance().post(url, jsonData, 
				getDefaultHeader(context, jsonData, true), requestListener, what);
	}
	
	/**
	 * Same as the overload above, but obj is also passed to RequestManager with what.
	 */
	public static LoadControler post(Activity context, String url, String jsonData,
			RequestManager.RequestListener requestListener, int what, Object obj) {
		if (context != null && context instanceof BaseActivity) {
			((BaseActivity) context).showProgressBar();
		}
		return RequestManager.getInstance().post(url, jsonData, 
				getDefaultHeader(context, jsonData, true), requestListener, what, obj);
	}
	
	

	/**
	 * A null response returns false before the progress bar is hidden, so the caller must hide it
	 * in that case.
	 */
	public static boolean isResponseOK(Activity context, String response) {
		if (response == null) {
			return false;
		}
		SysPrint.out("dzb response:" + response);

		if (context != null && context instanceof BaseActivity) {
			((BaseActivity) context).hideProgressBar();
		}

		BaseEntity result = ParseJson
				.json2Object(response, BaseEntity.class);
		// Unparseable JSON returns false; the parse-error dialog appears only when
		// PackageUtil.isTheSameActivity accepts the context.
		if (result == null) {
			if (PackageUtil.isTheSameActivity(context)) {
				showErrorParseDialog(context);
			}
			return false;
		} else if (result.result == HTTP_REQUEST_OK) {
			SysPrint.out("dzb response OK");
			return true;
		} else if (result.result == Constant.SESSION_UNEXIST) { // 账户失效
			GetPublicData.autoLogin();
			if (context != null) {
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtils.showText(MyApplication.getInstance(), "系统繁忙，请稍后重试~", Toast.LENGTH_LONG, true);
					}
				});
			}
		} else if (PackageUtil.isTheSameActivity(context)) {
				// The resource name is built from the code in uppercase hex: 255 gives
				// "ErrorCode_FF" and -1 gives "ErrorCode_FFFFFFFF". A missing resource yields id
				// 0, and getString(0) throws, so the catch shows the raw hex code instead.
				try {
					// 按错误码查找对应的提示文字
					int stringID = context.getResources().getIdentifier("ErrorCode_" + Integer.toHexString(result.result).toUpperCase(),
							"string", PackageUtil.getPackageName(context));
					String str = MyApplication.getInstance().getString(stringID);
					CommonUtil.showDialog(context, str);
				}catch (Exception e){
					e.printStackTrace();
					CommonUtil.showDialog(context, "error code:" + Integer.toHexString(result.result).toUpperCase());
				}
		}
		return false;
	}

	/**
	 * Returns null when the crash directory is absent. Every file is added under the same key
	 * "crashfile". On success the uploaded files and the directory are deleted.
	 */
	public static LoadControler upoloadCrashFiles() {
		String dirStr = MyApplication.getInstance().getCrashDir();
		final File dir = new File(dirStr);
		if (dir.exists()) {
			RequestMap params = new RequestMap();

			final File files[] = dir.listFiles();
			for (File file : files) {
				params.put("crashfile", file);
			}
			return RequestManager.getInstance().post("", params, new RequestManager.RequestListener() {

				@Override
				public void onSuccess(String result, String url, int what, Object object) {
					// files was captured when the request was built, so only the files sent are
					// deleted. A file written to the directory afterwards keeps it non-empty, and
					// dir.delete then returns false, leaving it in place.
					if (dir != null) {
						for (File file : files) {
							file.delete();
						}
						dir.delete();
					}
				}

				@Override
				public void onRequest() {

				}

				@Override
				public void onError(String message, String url, int what, Object object) {

				}
			}, 1);
		}
		return null;
	}
}
