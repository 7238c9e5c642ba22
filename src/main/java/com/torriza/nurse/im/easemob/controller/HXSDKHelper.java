/*
 * Base for the IM setup: constructing a subclass makes it the instance getInstance returns, then
 * onInit keeps the application context, builds a notifier and registers one connection listener
 * with EMChatManager. That listener turns connection events into the protected hooks below, which
 * subclasses override for their own handling. logout goes straight to EMChatManager.
 */
package com.torriza.nurse.im.easemob.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChatManager;
import com.easemob.util.EMLog;

/**
 * @className: HXSDKHelper
 * @classDescription: 即时通信的基础：初始化、连接监听、登出和通知栏提醒，子类处理消息
 */
public abstract class HXSDKHelper {
	private static final String TAG = "HXSDKHelper";

	/** The last helper created, the one MyApplication holds. */
	private static HXSDKHelper me = null;

	protected Context appContext = null;

	protected EMConnectionListener connectionListener = null;

	protected HXNotifier notifier = null;

	private boolean sdkInited = false;

	public HXSDKHelper() {
		// Every construction replaces the shared instance, so getInstance returns null until a
		// helper is created.
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * Keeps the context and starts listening to the IM service. Listeners are added only once; a
	 * later call (a new Application in the same process) just takes the new context.
	 */
	public synchronized boolean onInit(Context context) {
		appContext = context;
		notifier = new HXNotifier(context);
		// The notifier is rebuilt on each call, but the flag stops a second listener being added
		// to EMChatManager, which would deliver each connection event twice.
		if (sdkInited) {
			return true;
		}
		EMLog.d(TAG, "init IM");
		initListener();
		sdkInited = true;
		return true;
	}

	/**
	 * 监听连接状态：被踢下线交给onConnectionConflict，其他断开交给onConnectionDisconnected
	 */
	protected void initListener() {
		connectionListener = new EMConnectionListener() {
			@Override
			public void onConnected() {
				onConnectionConnected();
			}

			@Override
			public void onDisconnected(int error) {
				if (error == EMError.CONNECTION_CONFLICT) {
					onConnectionConflict();
				} else {
					onConnectionDisconnected(error);
				}
			}
		};
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}

	/**
	 * Empty by default, so a conflict is ignored unless a subclass overrides this.
	 */
	protected void onConnectionConflict() {
	}

	protected void onConnectionConnected() {
		EMLog.d(TAG, "connected");
	}

	protected void onConnectionDisconnected(int error) {
		EMLog.d(TAG, "disconnected: " + error);
	}

	/**
	 * unbindDeviceToken is for the service's offline push; callback may be null.
	 */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
	}

	public HXNotifier getNotifier() {
		return notifier;
	}
}
