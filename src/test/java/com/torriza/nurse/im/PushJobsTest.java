/*
 * Drives the app's handling of IM pushes end to end under Robolectric. setUp starts the fake
 * NurseServer, builds MainActivity, waits until hospital 104 is stored, logs in and waits for
 * MyApplication.isIMConnected. Each test then feeds EMChatManager one of three things: a live
 * message through receive, a batch through receiveOfflineMessages, or a connection event through
 * disconnect. It then checks what came out: a started activity, a posted notification, rows in
 * NoticeSqlManager or OrderSqlManager, or the order's state on the server. Every MainActivity
 * built through main is recorded in mains, and tearDown destroys it.
 */
package com.torriza.nurse.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.EMError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torriza.nurse.KnockOrderActivity;
import com.torriza.nurse.LoginActivity;
import com.torriza.nurse.MainActivity;
import com.torriza.nurse.MyApplication;
import com.torriza.nurse.R;
import com.torriza.nurse.TestEnv;
import com.torriza.nurse.db.HospitalSqlManager;
import com.torriza.nurse.db.NoticeSqlManager;
import com.torriza.nurse.db.OrderSqlManager;
import com.torriza.nurse.util.OrderUtil;
import com.torriza.nurse.util.PreferenceUtil;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.NurseServer;

/** Pushes through the IM service (new orders to grab, notices, logged in elsewhere). */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	private NurseServer server;
	private Application app;
	/**
	 * Holds every controller that main built, so tearDown can pause, stop and destroy each one.
	 * Tests also pause and resume the setUp screen through index 0 to move the app into and out of
	 * the background.
	 */
	private List<ActivityController<MainActivity>> mains = new ArrayList<ActivityController<MainActivity>>();
	private MainActivity activity;
	/**
	 * Set by the knock helper to the last grab screen it built, so a test can click its buttons
	 * after checking its texts.
	 */
	private KnockOrderActivity knock;

	/**
	 * The steps run in order: login waits until hospital 104 is in the local database, and no test
	 * starts before the IM connection is up. The receive-message preference is set last, so every
	 * test begins with notifications allowed.
	 */
	@Before
	public void setUp() throws Exception {
		server = TestEnv.startServer();
		app = RuntimeEnvironment.getApplication();
		activity = main(new Intent(app, MainActivity.class));
		TestEnv.waitFor(() -> HospitalSqlManager.queryById(104) != null);
		TestEnv.login("13800000001", "123456");
		TestEnv.waitFor(() -> MyApplication.isIMConnected);
		PreferenceUtil.saveBoolean(app, "setting_receive_message", true);	// 接收新消息通知 on, as Settings saves it
	}

	/** Its screens leave the (process-wide) event bus. */
	@After
	public void tearDown() {
		for (ActivityController<MainActivity> c : mains) {
			c.pause().stop().destroy();
		}
		TestEnv.endRequests();
	}

	/**
	 * setup() runs the activity through create, start and resume with the given intent. This lets
	 * a test open MainActivity from a notification's intent or from an intent another screen
	 * started. The controller is kept so tearDown can close it.
	 */
	private MainActivity main(Intent intent) {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
		mains.add(c);
		return c.get();
	}

	/** A push as the service hands it on: from "admin", the JSON in Base64. */
	private static EMMessage push(String json) {
		// The JSON is encoded as UTF-8 and then as standard padded Base64.
		// onlyAdminsBase64JsonPushesOfKnownTypesAct sends the same body from another sender, and
		// also a body that is not valid Base64, to show that both are dropped.
		return new EMMessage("admin", Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
	}

	private void receive(String json) {
		// Delivers one live message, unlike receiveOfflineMessages, which tests call with a whole
		// list.
		EMChatManager.getInstance().receiveMessage(push(json));
	}

	/** The grab screen that the intent opens, and the texts it shows. */
	private List<String> knock(Intent intent) {
		// Fails at once if the intent targets any other screen. Otherwise it builds the grab
		// screen from that exact intent, so the screen gets the intent's extras, such as orderid.
		assertEquals(KnockOrderActivity.class.getName(), intent.getComponent().getClassName());
		knock = Robolectric.buildActivity(KnockOrderActivity.class, intent).setup().get();
		return texts(knock.findViewById(android.R.id.content));
	}

	/** Every text shown under the view. */
	private static List<String> texts(View v) {
		// Walks the tree depth first, adding a view's own text before its children's texts.
		// Buttons are TextView subclasses, so their labels are included too.
		List<String> all = new ArrayList<String>();
		if (v instanceof TextView) {
			all.add(((TextView) v).getText().toString());
		}
		// The instanceof test in the loop condition ends the loop at once for a view that is not a
		// group.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return all;
	}

	private List<Notification> notifications() {
		// Lists every notification posted so far through the shadowed NotificationManager. Tests
		// use a count of zero to show a push was dropped, and a count of one to show a batch was
		// merged into one alert.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Returns the intent saved in the content PendingIntent of the first notification whose
	 * EXTRA_TEXT equals text. If none matches, findFirst().get() throws NoSuchElementException and
	 * the test fails.
	 */
	private Intent notification(String text) {
		return shadowOf(notifications().stream().filter(n -> text.equals(
				String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))).findFirst().get().contentIntent).getSavedIntent();
	}

	/**
	 * Formats Unix seconds in GMT+8 in the form the screens show. For example, 0 gives "1970-01-01
	 * 08:00", and splitting on the space gives the date and the time as separate strings.
	 */
	private static String beijing(long seconds) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return f.format(new Date(seconds * 1000));
	}

	/**
	 * Clicks the tab_2 tab and then the given item. It then waits until item_setting can no longer
	 * be found in the activity's views, which shows the tab's item list has been replaced.
	 */
	private void openMy(int item) throws Exception {
		activity.findViewById(R.id.tab_2).performClick();
		activity.findViewById(item).performClick();
		TestEnv.waitFor(() -> activity.findViewById(R.id.item_setting) == null);
	}

	/**
	 * The first click sets order 3001 on the server to status 4 with this nurse's number. A second
	 * push of the same order opens the screen again, but its click gets the already-grabbed toast.
	 * The screen finishes in both cases.
	 */
	@Test
	public void aNewOrderInFrontOpensTheGrabScreenAndIsGrabbedOnceOnly() throws Exception {
		receive(server.pushJson(3001));
		// btime is in Unix seconds. The grab screen shows the date and the time as separate texts,
		// so they are checked apart.
		String[] when = beijing(server.order(3001).get("btime").getAsLong()).split(" ");
		assertTrue(knock(shadowOf(app).getNextStartedActivity()).containsAll(
				Arrays.asList("3人抢单", "北京协和医院", when[0], when[1], "半天陪诊")));
		knock.findViewById(R.id.btn_submit).performClick();
		TestEnv.waitFor(() -> "抢单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(knock.isFinishing());
		assertEquals(4, server.orderStatus(3001));
		assertEquals("13800000001", server.order(3001).get("nurse").getAsString());

		receive(server.pushJson(3001));
		knock(shadowOf(app).getNextStartedActivity());
		knock.findViewById(R.id.btn_submit).performClick();
		TestEnv.waitFor(() -> "手慢了，订单已被抢".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(knock.isFinishing());
	}

	/**
	 * Ignoring an order finishes the screen at once, but the server record arrives later, so the
	 * test waits for it. The order keeps status 3 and gets this nurse's number in its ignored
	 * array.
	 */
	@Test
	public void ignoringANewOrderTellsTheServerAndCloses() throws Exception {
		receive(server.pushJson(3002));
		knock(shadowOf(app).getNextStartedActivity());
		knock.findViewById(R.id.btn_cancel).performClick();
		assertTrue(knock.isFinishing());
		TestEnv.waitFor(() -> server.order(3002).has("ignored"));
		assertEquals("[\"13800000001\"]", server.order(3002).get("ignored").toString());
		assertEquals(3, server.orderStatus(3002));
	}

	@Test
	public void aNewOrderInTheBackgroundIsANotificationThatOpensTheGrabScreen() throws Exception {
		// Pausing the only MainActivity puts the app in the background, where a new order is
		// expected as a notification instead of a started screen.
		mains.get(0).pause();
		// With the receive-message preference off, the push posts nothing.
		PreferenceUtil.saveBoolean(app, "setting_receive_message", false);
		receive(server.pushJson(3003));
		assertEquals(0, notifications().size());
		PreferenceUtil.saveBoolean(app, "setting_receive_message", true);
		receive(server.pushJson(3003));
		assertNull(shadowOf(app).getNextStartedActivity());
		Intent open = notification("您有新的订单，点击抢单");
		mains.get(0).resume();
		// The notification's intent opens a new MainActivity, which in turn starts the grab
		// screen. That start is read from the new activity's shadow, not from the application's.
		assertTrue(knock(shadowOf(main(open)).getNextStartedActivity()).containsAll(Arrays.asList("2人抢单", "上海华山医院")));
	}

	@Test
	public void offlineOrdersAlertOnceAndAreStoredForTheMyTab() throws Exception {
		assertEquals(View.GONE, activity.findViewById(R.id.tab_2_notice).getVisibility());
		EMChatManager.getInstance().receiveOfflineMessages(
				Arrays.asList(push(server.pushJson(3001)), push(server.pushJson(3002))));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(1, notifications().size());
		assertNotNull(notification("您有新的消息"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_2_notice).getVisibility());
		activity.findViewById(R.id.tab_2).performClick();
		assertEquals("2", ((TextView) activity.findViewById(R.id.item_knock).findViewById(R.id.badge)).getText().toString());
		openMy(R.id.item_knock);
		List<String> shown = texts(activity.findViewById(R.id.listview_ordrs));
		// The list of found texts is the failure message, so a failed check shows what was on
		// screen.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("北京儿童医院", "北京协和医院")));
	}

	@Test
	public void cancelledOrdersAndSystemNoticesAreStoredAndListed() throws Exception {
		// The cancel push is made from order 1002's own push by changing only its msgtype to
		// 10200.
		JsonObject cancel = JsonParser.parseString(server.pushJson(1002)).getAsJsonObject();
		cancel.addProperty("msgtype", 10200);
		receive(cancel.toString());
		receive("{\"id\":7,\"msgtype\":30000,\"date\":1500000000,\"message\":\"系统今晚升级\"}");
		// The stored message joins the hospital, patient, visit date and order number with "&".
		// The list shows the same text with spaces in place of the ampersands.
		String stored = "北京大学第一医院&患者:刘芳&陪诊日期:" + beijing(server.order(1002).get("btime").getAsLong())
				+ "&订单编号:1002";
		assertEquals(stored, NoticeSqlManager.getAll(10200).get(0).message);
		assertNotNull(notification("您有新的系统通知"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_2_notice).getVisibility());
		openMy(R.id.item_notice);
		assertTrue(texts(activity.findViewById(R.id.item_order_cancel)).contains(stored.replace("&", " ")));
		// The system notice page must show both the message text and a text reading "1".
		assertTrue(texts(activity.findViewById(R.id.item_system)).containsAll(Arrays.asList("系统今晚升级", "1")));
	}

	@Test
	public void theBannerFollowsTheImConnection() throws Exception {
		View banner = activity.findViewById(R.id.view_im_net_connect);
		assertEquals(View.GONE, banner.getVisibility());
		// CONNECTION_CLOSED makes the banner visible, and the only text in it is the connecting
		// message.
		EMChatManager.getInstance().disconnect(EMError.CONNECTION_CLOSED);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(Arrays.asList("推送服务连接中..."), texts(banner));
	}

	@Test
	public void aLoginElsewhereShowsTheKickOffDialogWhoseReloginOpensLogin() throws Exception {
		// CONNECTION_CONFLICT clears the current IM user, saves LoginMM as an empty string and
		// starts a screen. That screen is built as a MainActivity here so that its dialog shows.
		EMChatManager.getInstance().disconnect(EMError.CONNECTION_CONFLICT);
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertEquals("", PreferenceUtil.getString(app, "LoginMM", null));
		MainActivity kicked = main(shadowOf(app).getNextStartedActivity());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(
				Arrays.asList("下线通知", "您的账号在另一台设备上登录", "重新登录", "退出")));
		dialog.findViewById(R.id.btn_ok).performClick();
		// After "relogin" the dialog is gone and hasLoginWithNull reports false, and the kicked
		// screen starts LoginActivity.
		assertTrue(!dialog.isShowing() && !MyApplication.hasLoginWithNull());
		assertEquals(LoginActivity.class.getName(), shadowOf(kicked).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- the rules the flows rest on ----

	@Test
	public void onlyAdminsBase64JsonPushesOfKnownTypesAct() throws Exception {
		EMChatManager.getInstance().receiveMessage(new EMMessage("nurse5002", Base64.getEncoder().encodeToString(
				server.pushJson(3001).getBytes(StandardCharsets.UTF_8))));
		EMChatManager.getInstance().receiveMessage(new EMMessage("admin", ""));
		EMChatManager.getInstance().receiveMessage(new EMMessage("admin", "%%%"));
		receive("not json");
		receive("{\"msgtype\":12345,\"message\":\"x\"}");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, notifications().size());
		assertEquals(0, NoticeSqlManager.getCount() + OrderSqlManager.getNumbers());
	}

	@Test
	public void aLoneOfflineOrderOpensTheGrabScreenLikeALiveOne() throws Exception {
		// A batch holding a single order acts like a live push. It starts the grab screen with
		// orderid 3001 as an extra, posts nothing and stores nothing.
		EMChatManager.getInstance().receiveOfflineMessages(Arrays.asList(push(server.pushJson(3001))));
		assertEquals(3001, shadowOf(app).getNextStartedActivity().getLongExtra("orderid", 0));
		assertEquals(0, notifications().size() + OrderSqlManager.getNumbers());
	}

	@Test
	public void storedOrdersOpenAGrabScreenEachWhichClearsThem() throws Exception {
		// Stores two orders as the offline batch does, then lets showPushOrders start one grab
		// screen per stored order.
		EMChatManager.getInstance().receiveOfflineMessages(
				Arrays.asList(push(server.pushJson(3001)), push(server.pushJson(3002))));
		OrderUtil.showPushOrders();
		assertEquals(3001, shadowOf(app).getNextStartedActivity().getLongExtra("orderid", 0));	// the last started
		// getNextStartedActivity hands back the most recent start first, so this second call gives
		// the screen for 3002, shown by its hospital name.
		assertTrue(knock(shadowOf(app).getNextStartedActivity()).contains("北京儿童医院"));
		assertEquals(0, OrderSqlManager.getNumbers());
	}

	@Test
	public void aLoginElsewhereInTheBackgroundIsANotificationWhoseDialogCanExit() throws Exception {
		// Marks this process as having background importance in the shadowed ActivityManager, so
		// the kick-off is handled as if the app were not in front.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
				android.os.Process.myPid(), null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(p));
		PreferenceUtil.saveBoolean(app, "setting_receive_message", false);	// the kick-off is posted still
		EMChatManager.getInstance().disconnect(EMError.CONNECTION_CONFLICT);
		assertNull(shadowOf(app).getNextStartedActivity());
		// The notification's intent opens a MainActivity that shows the kick-off dialog. Its
		// cancel button finishes that activity.
		MainActivity kicked = main(notification("您的账号在另一台设备上登录"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(kicked.isFinishing());
	}
}
