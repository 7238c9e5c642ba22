/*
 * Drives the home tab of MainActivity under Robolectric against a local NurseServer. Each test
 * starts a new server, builds the activity and waits until hospital 101 is in the local table
 * before it acts. Tests log in through TestEnv, click buttons, confirm dialogs and read views,
 * then check both the screen and the server's order statuses and saved free days, sometimes after
 * changing the server's seeded orders by reflection. Time on screen moves by advancing the main
 * looper's clock, while replies from network threads are awaited with TestEnv.waitFor. The zone is
 * set for each test and restored in tearDown, which also destroys the activity and ends pending
 * requests.
 */
package com.torriza.nurse.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mylib.fragment.FragmentUtil;
import com.mylib.util.DateUtil;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.torriza.nurse.MainActivity;
import com.torriza.nurse.R;
import com.torriza.nurse.ServiceStandardActivity;
import com.torriza.nurse.TestEnv;
import com.torriza.nurse.db.HospitalSqlManager;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.order.PckOrderOper;
import com.torriza.nurse.widget.ProgressWheel;
import com.torriza.nurse.widget.TimerOrder;
import com.torriza.nurse.widget.calendar.CalendarAdapter;
import com.torriza.nurse.widget.calendar.CalendarView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import server.NurseServer;

/** The home tab (current orders and their service, the price list, the free-time calendar, service standard). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * The nurse whose saved free days saved() looks up; the tests log in with password 123456.
	 */
	private static final String A = "13800000001";
	private NurseServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * Captured when the test instance is built, before setUp changes the zone, so tearDown can
	 * restore it.
	 */
	private TimeZone zone = TimeZone.getDefault();

	/** The phone keeps Beijing time, as the app's days (DateUtil) and the server's do. */
	@Before
	public void setUp() throws Exception {
		// Set before the activity is built, so every date the activity computes uses this zone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		server = TestEnv.startServer();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Tests start only after hospital 101 is in the local table, so the app's startup data has
		// been stored.
		TestEnv.waitFor(() -> HospitalSqlManager.queryById(101) != null);
	}

	/** Its screens leave the (process-wide) event bus. */
	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		TimeZone.setDefault(zone);
		TestEnv.endRequests();
	}

	private void login(String phone, String password) throws Exception {
		TestEnv.login(phone, password);
		// Card 1 becomes visible once the current orders have arrived, so callers can read the
		// cards right after this returns.
		TestEnv.waitFor(() -> card(1).getVisibility() == View.VISIBLE);
	}

	private View find(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private TimerOrder card(int n) {
		// Only two cards exist; any n other than 1 gives the second card.
		return (TimerOrder) find(n == 1 ? R.id.order_1 : R.id.order_2);
	}

	/** The served time on the card's wheel. */
	private static String timer(TimerOrder card) throws Exception {
		// The wheel's private text field holds the string it draws, and it is read by reflection.
		Field f = ProgressWheel.class.getDeclaredField("text");
		f.setAccessible(true);
		return (String) f.get(card.findViewById(R.id.progressBar));
	}

	private static String hhmm(long seconds) {
		// Hours and minutes of a duration in seconds. For example, 15000 s gives 15000 / 3600 = 4
		// hours and 15000 / 60 = 250 minutes, 250 % 60 = 10, so the result is 04:10.
		return String.format("%02d:%02d", seconds / 3600, seconds / 60 % 60);
	}

	/** Clicks the button, checks the question of the confirm dialog it opens and answers OK. */
	private static void confirm(View button, String question) {
		button.performClick();
		// The newest dialog is taken to be the one this click opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, text(dialog.getWindow().getDecorView(), R.id.message));
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	private static void idle(long millis) {
		// idleFor advances the paused looper's clock and runs whatever falls due, so the timers
		// tick without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Turns the calendar (by its month buttons) to the date's month and taps the date. */
	private static void tap(CalendarView view, View pre, View next, Calendar date) {
		// The calendar's current month is 1-based, while Calendar.MONTH is 0-based. Going from
		// November of one year to January of the next gives 1 × 12 + 0 + 1 − 11 = 2 clicks on
		// next.
		int months = (date.get(Calendar.YEAR) - view.getCurrentYear()) * 12 + date.get(Calendar.MONTH) + 1
				- view.getCurrentMonth();
		for (; months > 0; months--) {
			next.performClick();
		}
		for (; months < 0; months++) {
			pre.performClick();
		}
		GridView grid = (GridView) view.findViewById(R.id.gridview);
		CalendarAdapter adapter = view.getCurrentCalendarAdapter();
		// The first cell whose item equals the day of the month is tapped; if no cell matches, the
		// loop falls through to the AssertionError.
		for (int position = 0; position < adapter.getCount(); position++) {
			if (adapter.getItem(position) == date.get(Calendar.DAY_OF_MONTH)) {
				// The view passed is a fresh one from getView, not the cell on screen.
				grid.performItemClick(adapter.getView(position, null, grid), position, position);
				return;
			}
		}
		throw new AssertionError("no cell for " + date.getTime());
	}

	private void tapHome(Calendar date) {
		tap((CalendarView) find(R.id.calendarview), find(R.id.tv_month_pre), find(R.id.tv_month_next), date);
	}

	/**
	 * The home calendar and the editor share the calendarview id but use different ids for their
	 * month buttons.
	 */
	private void tapEdit(Calendar date) {
		tap((CalendarView) find(R.id.calendarview), find(R.id.pre_month), find(R.id.next_month), date);
	}

	/** The (Beijing) date of a time in seconds. */
	private static Calendar date(long seconds) {
		Calendar c = Calendar.getInstance();
		// After setUp the default zone is GMT+8, so the fields read from this Calendar are Beijing
		// fields.
		c.setTimeInMillis(seconds * 1000);
		return c;
	}

	private static Calendar plus(Calendar date, int days) {
		Calendar c = (Calendar) date.clone();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	private JsonObject saved(Calendar date) {
		// The day's start in seconds, as DateUtil computes it, is matched against each saved
		// entry's daytime; a day with no entry fails the test.
		long daytime = DateUtil.getSeconds(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
				date.get(Calendar.DAY_OF_MONTH));
		for (JsonElement e : server.freeDays(A)) {
			if (e.getAsJsonObject().get("daytime").getAsLong() == daytime) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("not saved: " + date.getTime());
	}

	/** Opens the editor and waits until it shows the fetched days (today always has an entry). */
	private void openEditor() throws Exception {
		find(R.id.title_2_edit).performClick();
		// The night checkbox exists only while the editor is shown, so this waits for the editor
		// to appear.
		TestEnv.waitFor(() -> find(R.id.cb_night) != null);
		CalendarView view = (CalendarView) find(R.id.calendarview);
		TestEnv.waitFor(() -> {
			// Each check advances the looper clock by 100 ms, so posts the editor delays also run.
			idle(100);
			return view.getCurrentCalendarAdapter().getFreeDate(view.getCurrentDay()) != null;
		});
	}

	private boolean checked(int id) {
		return ((CheckBox) find(id)).isChecked();
	}

	/** Another device of the nurse reports the arrival at order 1001. */
	private void arriveElsewhere() throws Exception {
		PckOrderOper pck = new PckOrderOper();
		pck.orderid = 1001;
		// The step is posted directly through HttpUtil rather than through a card, so the server's
		// status changes while the card on screen still shows the arrival step.
		HttpUtil.post(null, pck.getUrl(), pck.toReadyJson(), null, 303);
		// Status 6 is what the server holds after an arrival, as
		// serviceFlowOnACardEndsInThePriceList also shows.
		TestEnv.waitFor(() -> server.orderStatus(1001) == 6);
	}

	// ---- flows ----

	@Test
	public void currentOrdersShowAfterLoginAndRefreshReloadsThem() throws Exception {
		assertEquals(View.VISIBLE, find(R.id.empty_order).getVisibility());
		assertEquals(View.GONE, card(1).getVisibility());

		login(A, "123456");
		assertEquals(View.GONE, find(R.id.empty_order).getVisibility());
		assertEquals("张伟", text(card(1), R.id.patient_name));
		// The expected text is derived from the server's btime, so the check holds whatever time
		// the order is seeded with.
		assertEquals(DateUtil.getFormatDate(server.order(1001).get("btime").getAsLong() * 1000, 8, "yyyy-MM-dd HH:mm"),
				text(card(1), R.id.patient_date));
		assertEquals("北京协和医院", text(card(1), R.id.patient_hospital));
		assertEquals("13900001001", text(card(1), R.id.patient_phone));
		assertEquals("到达会面地点", text(card(1), R.id.btn_oper));
		// the second card is folded to its title; opening it folds the first
		assertEquals("刘芳", text(card(2), R.id.title_name));
		assertEquals(View.GONE, card(2).findViewById(R.id.layout_main).getVisibility());
		card(2).findViewById(R.id.layout_title).performClick();
		assertEquals(View.VISIBLE, card(2).findViewById(R.id.layout_main).getVisibility());
		assertEquals(View.GONE, card(1).findViewById(R.id.layout_main).getVisibility());

		arriveElsewhere();
		// Only the refresh brings the server's new step onto card 1.
		find(R.id.tv_refresh).performClick();
		TestEnv.waitFor(() -> "开始服务".equals(text(card(1), R.id.btn_oper)));
	}

	@Test
	public void serviceFlowOnACardEndsInThePriceList() throws Exception {
		login(A, "123456");
		TimerOrder card = card(1);
		View oper = card.findViewById(R.id.btn_oper);
		View pause = card.findViewById(R.id.btn_pause);

		oper.performClick();
		// Cancelling the first dialog sends nothing, so the status stays 4.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertEquals(4, server.orderStatus(1001));

		confirm(oper, "操作确认【已到达约定地点】？");
		TestEnv.waitFor(() -> "开始服务".equals(text(card, R.id.btn_oper)));
		assertEquals(6, server.orderStatus(1001));
		assertEquals(View.GONE, pause.getVisibility());

		confirm(oper, "确认【开始】此次陪诊服务吗？");
		TestEnv.waitFor(() -> "服务结束".equals(text(card, R.id.btn_oper)));
		assertEquals(7, server.orderStatus(1001));
		assertEquals("暂停", text(card, R.id.btn_pause));
		assertEquals("00:00", timer(card));
		// Advancing the clock 61 seconds moves the timer from 00:00 to 00:01, because the wheel
		// shows hours and minutes.
		idle(61000);
		assertEquals("00:01", timer(card));

		confirm(pause, "确认【暂停】此次陪诊服务吗？");
		TestEnv.waitFor(() -> "继续".equals(text(card, R.id.btn_pause)));
		assertEquals(8, server.orderStatus(1001));
		// While the order is paused (status 8), another 61 seconds leaves the timer at 00:01.
		idle(61000);
		assertEquals("00:01", timer(card));

		confirm(pause, "确认【继续】此次陪诊服务吗？");
		TestEnv.waitFor(() -> "暂停".equals(text(card, R.id.btn_pause)));
		assertEquals(7, server.orderStatus(1001));

		confirm(oper, "确认【结束】此次陪诊服务吗？");
		TestEnv.waitFor(() -> find(R.id.meal_name) != null);
		assertEquals(10, server.orderStatus(1001));
		assertEquals("清单", activity.getTitle().toString());
		// With no pay_type view, the price list was built with the fee layout.
		assertNull(find(R.id.pay_type));
		// Served seconds rounded up to whole minutes, for example (61 + 59) / 60 = 2.
		long minutes = (server.order(1001).get("served").getAsLong() + 59) / 60;
		assertEquals("半天陪诊", text(R.id.meal_name));
		// The total shows hours:minutes:seconds with seconds always 00; the fixed 00 hours holds
		// only while less than an hour has been served.
		assertEquals(String.format("00:%02d:00", minutes), text(R.id.totaltime_len));
		assertEquals("￥200.0", text(R.id.meal_price));
		assertEquals("￥200.0", text(R.id.payed_money));
		assertEquals("￥0.0", text(R.id.need_money));

		activity.onBackPressed();
		// After going back, the ended order 1001 is gone, and the next orders move up one card
		// each.
		TestEnv.waitFor(() -> find(R.id.order_1) != null && "刘芳".equals(text(card(1), R.id.patient_name)));
		assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
		assertEquals("陈静", text(card(2), R.id.title_name));
	}

	@SuppressWarnings("unchecked")
	private Map<Long, JsonObject> orders() throws Exception {
		// Gives tests the server's private order map, so they can change seeded orders before
		// logging in; the server then answers with the changed orders.
		Field orders = NurseServer.class.getDeclaredField("orders");
		orders.setAccessible(true);
		return (Map<Long, JsonObject>) orders.get(server);
	}

	@Test
	public void calendarShowsMonthsFreeDaysAndADaysOrders() throws Exception {
		JsonObject night = orders().get(1003L);
		night.addProperty("status", 10);
		night = night.deepCopy();	// 1010 ended at 19:00 two days after 1003, alone on its day
		night.addProperty("orderid", 1010);
		// Two days later (2 × 86400 s) and five hours later in the day, which moves the order into
		// the night slot.
		night.addProperty("btime", night.get("btime").getAsLong() + 2 * 86400 + 5 * 3600);
		orders().put(1010L, night);
		login(A, "123456");
		Calendar month = ((CalendarView) find(R.id.calendarview)).getCurrentCalendar();
		// The header shows the year and the 1-based month padded to two digits.
		assertEquals(String.format("%d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1), text(R.id.tv_date));
		find(R.id.tv_month_next).performClick();
		month.add(Calendar.MONTH, 1);
		assertEquals(String.format("%d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1), text(R.id.tv_date));
		find(R.id.tv_month_pre).performClick();
		find(R.id.tv_month_pre).performClick();
		// Two taps back from the next month land one month before the starting month.
		month.add(Calendar.MONTH, -2);
		assertEquals(String.format("%d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1), text(R.id.tv_date));

		// seeded day+4 is free all day
		Calendar four = date(server.freeDays(A).get(3).getAsJsonObject().get("daytime").getAsLong());
		tapHome(four);
		CalendarView view = (CalendarView) find(R.id.calendarview);
		// A day's free data arrives only after the tap's request is answered, so the test waits
		// for it before reading the clicked entry.
		TestEnv.waitFor(() -> view.getCurrentCalendarAdapter().getFreeDate(four.get(Calendar.DAY_OF_MONTH)) != null);
		assertEquals(1, view.getClickECalendar().morning);
		assertEquals(1, view.getClickECalendar().afternoon);
		assertEquals(1, view.getClickECalendar().night);

		// the ended night order opens no empty dialog (its day reaches the server once the reply is handled)
		Calendar n = date(night.get("btime").getAsLong());
		// The day is matched as text in the server's JSON, by its daytime key and value.
		String nightDay = "\"daytime\":" + DateUtil.getSeconds(n.get(Calendar.YEAR), n.get(Calendar.MONTH) + 1, n.get(Calendar.DAY_OF_MONTH));
		tapHome(n);
		// The day reaches the server only once the tap's reply has been handled; only then can the
		// absence of a dialog be checked.
		TestEnv.waitFor(() -> server.freeDays(A).toString().contains(nightDay));
		assertNull(ShadowDialog.getLatestDialog());

		// order 1003, the only one of its day, has ended: a tap frees its afternoon and opens no dialog
		tapHome(date(server.order(1003).get("btime").getAsLong()));
		TestEnv.waitFor(() -> view.getClickECalendar().aorder == 0);
		assertNull(ShadowDialog.getLatestDialog());

		// order 1002 holds the morning of its day: a tap shows that day's orders
		tapHome(date(server.order(1002).get("btime").getAsLong()));
		// The dialog appears only after the day's orders have been fetched, so both its existence
		// and isShowing are awaited.
		TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("1002", text(dialog, R.id.order_number));
		assertEquals("北京大学第一医院", text(dialog, R.id.order_hospital));
		assertEquals("未开始", text(dialog, R.id.order_status));
	}

	@Test
	public void freeTimeEditSavesSlotsWithinFifteenDays() throws Exception {
		// logged out, the edit asks for the login first
		find(R.id.title_2_edit).performClick();
		assertEquals("com.torriza.nurse.LoginActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		login(A, "123456");
		openEditor();
		assertEquals("时间编辑", activity.getTitle().toString());
		Calendar today = ((CalendarView) find(R.id.calendarview)).getCurrentCalendar();
		// The expected lunar date is computed with the lunar library from the same day, so the
		// check does not depend on the day the test runs.
		Lunar lunar = Solar.fromYmd(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
				today.get(Calendar.DAY_OF_MONTH)).getLunar();
		assertTrue(text(R.id.tv_nongli_value).startsWith(lunar.getMonthInChinese() + "月" + lunar.getDayInChinese()));

		tapEdit(plus(today, 20));
		// A day 20 days after today is refused with a toast, and the morning box stays disabled.
		assertEquals("只能编辑15天之内的空闲时间", ShadowToast.getTextOfLatestToast());
		assertFalse(find(R.id.cb_morning).isEnabled());

		Calendar day = plus(today, 10);
		tapEdit(day);
		find(R.id.cb_morning).performClick();
		// layout_right saves the edit and returns to the home calendar, which the wait below
		// detects by the editor's checkbox being gone.
		find(R.id.layout_right).performClick();
		TestEnv.waitFor(() -> find(R.id.cb_night) == null && find(R.id.calendarview) != null);
		assertEquals(1, saved(day).get("morning").getAsInt());
		tapHome(day);
		assertEquals(1, ((CalendarView) find(R.id.calendarview)).getClickECalendar().morning);
	}

	@Test
	public void serviceStandardOpensItsPage() throws Exception {
		find(R.id.title_fwgf).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ServiceStandardActivity.class.getName(), intent.getComponent().getClassName());
		// The recorded intent is used to build the page, because Robolectric did not start it.
		ServiceStandardActivity page = Robolectric.buildActivity(ServiceStandardActivity.class, intent).setup().get();
		assertEquals("http://www.nurse-app.example/nurse_FuWuGuiFan.html",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("加载中...", page.getTitle().toString());
	}

	// ---- rules ----

	/** Status 7 runs the timer and 8 holds it; the running time goes on while the screen is away; minutes priced. */
	@Test
	public void runningAndPausedCardsAndThePriceOfOvertime() throws Exception {
		long since = server.order(2002).get("btime").getAsLong();	// running since its start, never paused
		// Elapsed seconds are taken before and after login, because the screen reads the time
		// somewhere in between, so the timer must match one of the two readings.
		long from = System.currentTimeMillis() / 1000 - since;
		login("13800000002", "654321");
		long to = System.currentTimeMillis() / 1000 - since;
		TimerOrder paused = card(1), running = card(2);
		assertEquals("服务结束", text(paused, R.id.btn_oper));
		assertEquals("继续", text(paused, R.id.btn_pause));
		// 04:10 is 250 minutes, the paused order's fixed served time.
		assertEquals("04:10", timer(paused));
		assertEquals("服务结束", text(running, R.id.btn_oper));
		assertEquals("暂停", text(running, R.id.btn_pause));
		assertEquals(View.VISIBLE, running.findViewById(R.id.btn_pause).getVisibility());
		assertTrue(Arrays.asList(hhmm(from), hhmm(to)).contains(timer(running)));

		// five minutes away: the pause's saved wall-clock time is set back (the host clock can't be moved)
		controller.pause();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String key = "order2Content_currentTimeMillis";
		// Setting the saved time back by 5 minutes (300 s) makes the resumed screen count 300 s
		// more for the running order, while the paused one stays unchanged.
		prefs.edit().putLong(key, prefs.getLong(key, 0) - 5 * 60000).commit();
		controller.resume();
		to = System.currentTimeMillis() / 1000 - since;
		assertTrue(Arrays.asList(hhmm(from + 300), hhmm(to + 300)).contains(timer(running)));
		assertEquals("04:10", timer(paused));

		// 250 of the package's 240 minutes: one started overtime hour at 50 yuan
		confirm(paused.findViewById(R.id.btn_oper), "确认【结束】此次陪诊服务吗？");
		TestEnv.waitFor(() -> find(R.id.meal_name) != null);
		assertEquals("04:10:00", text(R.id.totaltime_len));
		assertEquals("00:10:00", text(R.id.overtime_len));
		assertEquals("￥50.0", text(R.id.overtime_money));
		// The real price is the package's 200 plus 50 for overtime, 250 in all; with 200 already
		// paid, 50 remains to pay.
		assertEquals("￥250.0", text(R.id.real_money));
		assertEquals("￥200.0", text(R.id.payed_money));
		assertEquals("￥50.0", text(R.id.need_money));
	}

	/** Pay types other than 1 and 2 get the layout without fees: the pay type and the check-in fee. */
	@Test
	public void priceListWithoutFees() throws Exception {
		Bundle bundle = new Bundle();
		// stime 7200 is 02:00 UTC, which shows as 10:00 in GMT+8, and etime 10800 shows as 11:00.
		// regprice 1400 shows as ￥14.0, one hundredth of the value.
		bundle.putString("JSON", "{\"result\":0,\"stime\":7200,\"etime\":10800,\"atime\":60,\"paytype\":3,"
				+ "\"regprice\":1400,\"way\":10000}");
		// The price fragment is put directly into the first tab's home layout, without logging in
		// or ending an order.
		FragmentUtil.turnToFragment(activity.getSupportFragmentManager().findFragmentById(R.id.content_0)
				.getChildFragmentManager(), FragmentPriceDetail.class, null, R.id.home_layout, bundle);
		// Advancing the looper lets the fragment transaction run and the view be built.
		idle(100);
		assertNull(find(R.id.meal_name));
		assertEquals("集团支付", text(R.id.pay_type));
		assertEquals("￥14.0", text(R.id.checkin_fee));
		assertEquals("垫付", text(R.id.checkin_fee_type));
		assertEquals("10:00 - 11:00", text(R.id.service_time));
	}

	@Test
	public void aStepTheServerRefusesLeavesTheCardAsItWas() throws Exception {
		login(A, "123456");
		// The server has already moved the order to status 6 while the card still offers the
		// arrival, so the confirmed arrival is refused.
		arriveElsewhere();
		confirm(card(1).findViewById(R.id.btn_oper), "操作确认【已到达约定地点】？");
		TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("订单状态不允许此操作", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("到达会面地点", text(card(1), R.id.btn_oper));
		assertEquals(6, server.orderStatus(1001));
	}

	@Test
	public void aFailedRefreshKeepsTheCardsAndLogoutEmptiesTheTab() throws Exception {
		login(A, "123456");
		TestEnv.waitFor(() -> find(R.id.title_progressbar).getVisibility() == View.GONE);
		// With the server stopped, the refresh request fails; the progress bar shows and then
		// hides, and the cards stay on screen.
		server.stop();
		find(R.id.tv_refresh).performClick();
		assertEquals(View.VISIBLE, find(R.id.title_progressbar).getVisibility());
		TestEnv.waitFor(() -> find(R.id.title_progressbar).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, card(1).getVisibility());
		assertEquals(View.VISIBLE, card(2).getVisibility());
		assertEquals(View.GONE, find(R.id.empty_order).getVisibility());

		// The adapter is taken before logout, and days 1 to 28 are then checked to have no free
		// entry; every month has at least 28 days.
		CalendarAdapter adapter = ((CalendarView) find(R.id.calendarview)).getCurrentCalendarAdapter();
		// The logout is posted directly on the bus, using the tag the home fragment is registered
		// for.
		EventBus.getDefault().post("", FragmentHomeMain.TAG_LOGOUT);
		assertEquals(View.GONE, card(1).getVisibility());
		assertEquals(View.GONE, card(2).getVisibility());
		assertEquals(View.VISIBLE, find(R.id.empty_order).getVisibility());
		for (int day = 1; day <= 28; day++) {
			assertNull(adapter.getFreeDate(day));
		}
	}

	/** The 15-day limit counts from today and a refused day leaves the chosen one; fetched slots (night too) show checked, booked ones fixed. */
	@Test
	public void freeTimeEditRules() throws Exception {
		// Moves order 1001 to nine hours after the start of the first saved day, which is today,
		// so today's morning holds the order.
		orders().get(1001L).addProperty("btime", server.freeDays(A).get(0).getAsJsonObject().get("daytime").getAsLong() + 9 * 3600);
		login(A, "123456");
		openEditor();
		// today's morning holds order 1001: checked and fixed
		assertTrue(checked(R.id.cb_morning));
		assertFalse(find(R.id.cb_morning).isEnabled());
		// Night is checked on today before another day is chosen; the save below shows the choice
		// was kept.
		find(R.id.cb_night).performClick();
		Calendar today = ((CalendarView) find(R.id.calendarview)).getCurrentCalendar();

		// a slot that holds an order stays checked and can't be changed
		tapEdit(date(server.order(1002).get("btime").getAsLong()));
		assertTrue(checked(R.id.cb_morning));
		assertFalse(find(R.id.cb_morning).isEnabled());
		assertTrue(find(R.id.cb_afternoon).isEnabled());

		// Day 15 can still be edited and day 16 cannot, so the window includes the 15th day after
		// today.
		Calendar last = plus(today, 15);
		tapEdit(last);
		assertTrue(find(R.id.cb_afternoon).isEnabled());
		find(R.id.cb_afternoon).performClick();
		tapEdit(plus(today, 16));
		assertEquals("只能编辑15天之内的空闲时间", ShadowToast.getTextOfLatestToast());
		// The boxes show unchecked after the refusal, yet the save below still stores day 15's
		// afternoon.
		assertFalse(checked(R.id.cb_afternoon));

		find(R.id.layout_right).performClick();
		TestEnv.waitFor(() -> find(R.id.cb_night) == null);
		assertEquals(1, saved(last).get("afternoon").getAsInt());
		assertEquals(1, saved(today).get("night").getAsInt());

		// Reopening the editor fetches the days again, so today's night now shows checked from the
		// server's data.
		openEditor();
		assertTrue(checked(R.id.cb_night));
	}
}
