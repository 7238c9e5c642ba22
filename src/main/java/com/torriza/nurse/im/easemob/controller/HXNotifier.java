/*
 * Posts status-bar notifications on one high-importance channel that the constructor creates.
 * Every path ends in notify, which wraps the given intent in a PendingIntent and shows it under an
 * id. All alerts share one id so the newest replaces the older one, the kick-off notice has its
 * own id, and order notices use the order id. Everything except the kick-off notice is skipped
 * while the setting_receive_message preference is false, which is also its default.
 */
package com.torriza.nurse.im.easemob.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMMessage;
import com.torriza.nurse.Constant;
import com.torriza.nurse.MainActivity;
import com.torriza.nurse.R;
import com.torriza.nurse.entity.EOrderAction;
import com.torriza.nurse.util.PreferenceUtil;

/**
 * @className: HXNotifier
 * @classDescription: 推送消息的通知栏提醒，点击打开主界面
 */
public class HXNotifier {
	private static final String CHANNEL_ID = "push";
	/**
	 * Fixed ids, so a new alert replaces the alert already shown and a new kick-off notice
	 * replaces the old one.
	 */
	private static final int NOTIFY_ID_ALERT = 1;
	private static final int NOTIFY_ID_KICKOFF = 2;

	protected Context appContext;
	protected NotificationManager notificationManager;

	public HXNotifier(Context context) {
		// The application context is kept so the notifier holds no reference to an activity.
		appContext = context.getApplicationContext();
		notificationManager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				"推送消息", NotificationManager.IMPORTANCE_HIGH));
	}

	/**
	 * type 1 (Constant.PUSH_TYPE_KICKOFF): the account logged in elsewhere while the app was in
	 * the background; the notification opens the kick-off dialog. Any other type: a new message.
	 */
	public synchronized void onNewMsg(EMMessage message, int type) {
		// The kick-off notice is posted whatever the receive-message setting says.
		if (type == Constant.PUSH_TYPE_KICKOFF) {
			Intent intent = new Intent(appContext, MainActivity.class);
			String text = "您的账号在另一台设备上登录";
			intent.putExtra(Constant.INTENT_TYPE_NAME, Constant.INTENT_TYPE_KICKOFF);
			intent.putExtra("kickoffText", text);
			notify(NOTIFY_ID_KICKOFF, text, intent);
		} else {
			// Every other type goes out as -1, which gives the generic new-message text.
			sendAlertNotification(-1);
		}
	}

	/**
	 * type is the push's msgtype, or -1 for a batch of offline messages or a new message. Nothing
	 * is posted while the setting 接收新消息通知 is off.
	 */
	public synchronized void sendAlertNotification(int type) {
		if (!isReceiveMessage()) {
			return;
		}
		String text;
		// Unknown types, -1 included, fall through to the generic text.
		switch (type) {
		case Constant.PUSH_TYPE_ORDER_CANCEL:
			text = "您有订单被取消";
			break;
		case Constant.PUSH_TYPE_ACTIVE:
			text = "您有新的系统通知";
			break;
		default:
			text = "您有新的消息";
			break;
		}
		notify(NOTIFY_ID_ALERT, text, new Intent(appContext, MainActivity.class));
	}

	/**
	 * Opens MainActivity with INTENT_TYPE_NAME 10, which hands the order on to KnockOrderActivity.
	 */
	public synchronized void sendKnockNotification(Context context, EOrderAction orderAction) {
		if (orderAction == null || !isReceiveMessage()) {
			return;
		}
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(Constant.INTENT_TYPE_NAME, Constant.INTENT_TYPE_KNOCK);
		intent.putExtra("orderid", orderAction.orderid);
		intent.putExtra("hospital", orderAction.hospital);
		intent.putExtra("btime", orderAction.btime);
		intent.putExtra("mealName", orderAction.mealName);
		intent.putExtra("PushCount", orderAction.pushcount);
		// One notification per order, so each keeps its own extras.
		notify((int) orderAction.orderid, "您有新的订单，点击抢单", intent);
	}

	private boolean isReceiveMessage() {
		return PreferenceUtil.getBoolean(appContext, "setting_receive_message", false);
	}

	private void notify(int id, String text, Intent intent) {
		// NEW_TASK is required to start an activity from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The id doubles as the request code, so notices with different ids get separate
		// PendingIntents. UPDATE_CURRENT makes a repeat with the same id carry the newest extras.
		PendingIntent pi = PendingIntent.getActivity(appContext, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(appContext, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(appContext.getString(R.string.app_name))
				.setContentText(text)
				.setTicker(text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pi)
				.build();
		notificationManager.notify(id, notification);
	}
}
