/*
 * Splash screen that decides where the app goes next. If the welcome flag is set and the welcome
 * version is 2, it checks the network: when online it starts a 10 second timer and posts a version
 * check, and when offline it shows a dialog that opens wireless settings or continues. The check's
 * results, its errors and the timer's expiry all lead through the handler or the timer to
 * toMainActivity. toMainActivity posts a delayed start of MainActivity on that same handler, so
 * onPause can drop it.
 */
package com.torriza.nurse;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.torriza.nurse.entity.ESplashVersion;
import com.torriza.nurse.entity.EVersion;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.version.PckAppUpgrade;
import com.torriza.nurse.util.DialogUtil;
import com.torriza.nurse.util.PreferenceUtil;
import com.torriza.nurse.welcome.WelcomeActivity;
import com.mylib.download.DownloadApk;
import com.mylib.util.PackageUtil;
import com.mylib.util.ParseJson;

public class LaunchActivity extends Activity {
	private Dialog netDialog;

	private LoadControler controler;
	// 超时计时器，到时后跳到主页面
	private CountTimer timer;

	/**
	 * Every path that ends the check without a dialog sends message 1 here. The timer is cancelled
	 * first so that its onFinish cannot schedule a second jump to MainActivity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (timer != null) {
				timer.cancel();
			}
			toMainActivity();
		};
	};

	/** 版本更新检测监听器 */
	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {

		@Override
		public void onRequest() {

		}

		@Override
		public void onSuccess(String data, String url, int actionId, Object extra) {

			// actionId is the last argument given to HttpUtil.post; checkAppVersion passes 1.
			switch (actionId) {
			case 1: /* 检测版本 */
				if (HttpUtil.isResponseOK(null, data)) {
					EVersion version = ParseJson.json2Object(data, EVersion.class);
					if (version != null) {
						String oldVersion = PackageUtil.getVersionName(getApplicationContext());
						// This is a plain string comparison, so any difference shows the dialog;
						// for example, installed "1.2" and server "1.1" still differ.
						if (!oldVersion.equals(version.appNewVersion)) {

							boolean isForce = false;
							// Only a server value of 1 makes the upgrade forced; any other value
							// is treated as optional.
							if (version.isForce == 1)
								isForce = true;

							// No handler message is sent on this branch, so only the dialog
							// buttons decide navigation.
							showUpgradeDialog(version, isForce);
						} else {
							handler.sendEmptyMessage(1);
						}
					} else
						handler.sendEmptyMessage(1);
				} else
					handler.sendEmptyMessage(1);
				break;

			case 2:/* 启动页版本检查 */
				if (HttpUtil.isResponseOK(null, data)) {
					ESplashVersion version = ParseJson.json2Object(data,
							ESplashVersion.class);
					if (version != null) {
						String oldVersion = PreferenceUtil.getString(
								LaunchActivity.this, "qsq_surface_version", "");
						// The server's version is saved under this key only when it differs; the
						// code then always falls through to message 1.
						if (!oldVersion.equals(version.version)) {
							PreferenceUtil.saveString(LaunchActivity.this,
									"qsq_surface_version", version.version);
						}
					}
				}
				handler.sendEmptyMessage(1);

				break;
			}
		};

		@Override
		public void onError(String error, String url, int actionId, Object extra) {
			switch (actionId) {
			case 1:
				handler.sendEmptyMessage(1);
				break;
			case 2:
				handler.sendEmptyMessage(1);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both the flag and welcome version 2 are required; otherwise WelcomeActivity is shown and
		// this screen finishes.
		if (PreferenceUtil.getBoolean(this, "welcome_page", false)
				&& PreferenceUtil.getInt(this, "welcome_page_version", 0) == 2) {
			if (HttpUtil.isConnect(this)) {
				// The total is 10 seconds and onTick does nothing. If no answer arrives in time,
				// onFinish cancels the request and moves on.
				timer = new CountTimer(10 * 1000, 1000);
				timer.start();
				checkAppVersion();
			} else {
				netDialog = DialogUtil.createNetDialog(this,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								netDialog.dismiss();
								Intent intent;
								// Above API 10 the public settings action is used; older systems
								// open the WirelessSettings component directly.
								if (Build.VERSION.SDK_INT > 10) {
									intent = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
								} else {
									intent = new Intent();
									ComponentName component = new ComponentName(
											"com.android.settings",
											"com.android.settings.WirelessSettings");
									intent.setComponent(component);
									intent.setAction("android.intent.action.VIEW");
								}
								startActivity(intent);
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								netDialog.dismiss();
								toMainActivity();
							}
						});
				netDialog.show();
			}
		} else {
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume starts the timer and the version check again.
		if (timer != null) {
			timer.cancel();
		}
		if (controler != null) {
			controler.cancel();
		}
		// This drops the pending message 1 and the delayed Runnable from toMainActivity, so
		// leaving within the 500 ms window cancels the jump.
		handler.removeCallbacksAndMessages(null);
	}

	private void checkAppVersion() {
		PckAppUpgrade upgrade = new PckAppUpgrade();
		controler = HttpUtil.post(null, upgrade.getUrl(), upgrade.toJson(),
				requestListener, 1);
	}

	/***
	 * Description: 跳转到主Activity，并结束当前页面
	 */
	private void toMainActivity() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(new Intent(LaunchActivity.this,
						MainActivity.class));
				finish();
			}
		}, 500);
	}

	/***
	 * Description: 显示更新
	 */
	private void showUpgradeDialog(final EVersion version, boolean isForce) {
		// Stopping the timeout keeps the 10 second timer from moving on to MainActivity while the
		// user reads the dialog.
		if (timer != null) {
			timer.cancel();
		}
		DialogUtil.createUpgradeDialog(this, version.appNewVersion,
				version.appSize, version.appContent, isForce,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						DownloadApk.download(getApplicationContext(),
								version.appDownloadUrl, "axpz");
						// For an optional upgrade the download starts and the app continues to the
						// main screen; for a forced one this screen finishes without opening it.
						if (version.isForce == 0) {
							toMainActivity();
						} else {
							finish();
						}
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (version.isForce == 0) {
							toMainActivity();
						} else {
							finish();
						}

					}
				}).show();
	}

	/**
	 * A countdown whose only effect is at the end: it cancels the request and continues to the
	 * main screen.
	 */
	class CountTimer extends CountDownTimer {
		public CountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (controler != null)
				controler.cancel();
			toMainActivity();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
