package com.mylib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * 公用对话框
 */
public class CommonUtil {

	/**
	 * 提示框: the message with one OK button.
	 */
	public static void showDialog(Context context, String message) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	/**
	 * 登录提示框: the message; "登录" opens the login screen cls, "取消" closes.
	 */
	public static void showLoginDialog(final Activity activity, String message, final Class<?> cls) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(message)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(activity, cls));
					}
				}).setNegativeButton("取消", null).show();
	}
}
