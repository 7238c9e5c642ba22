/*
 * Drives MainActivity's order tab under Robolectric against a NurseServer that each test starts
 * fresh. The nurse logs in, her hospital is preselected, and the list fills from the server. The
 * tests check rows, totals, filters, paging, pull to refresh, the order detail and the case record
 * form. waitIds is the shared sync point: it waits until the list's EOrder items, in order, match
 * a space-separated id string. view() looks inside content_1, whichever order screen is shown
 * there, and reflection edits the server's orders map and reads the list fragment's filter fields.
 */
package com.torriza.nurse.fragment.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mylib.widget.MySpinner;
import com.torriza.nurse.MainActivity;
import com.torriza.nurse.R;
import com.torriza.nurse.TestEnv;
import com.torriza.nurse.adapter.OrderAdapter;
import com.torriza.nurse.db.HospitalSqlManager;
import com.torriza.nurse.entity.EOrder;
import com.torriza.nurse.util.OrderUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.NurseServer;

/** The order tab (order list with filters and paging, order detail, case record). */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	private static final String FIRST = "1003 1001 1004 1008";	// A's orders at hospital 101, latest first
	private NurseServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.startServer();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// openList expects hospital 101 to be preselected after login, so the local hospital table
		// must hold it first.
		TestEnv.waitFor(() -> HospitalSqlManager.queryById(101) != null);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		TestEnv.endRequests();
	}

	/** Nurse A logs in (her first hospital, 101, is preselected) and opens the order tab, which holds its first page. */
	private void openList(String firstPage) throws Exception {
		TestEnv.login("13800000001", "123456");
		// The hospital filter taking its first hospital's name marks the login as applied. Only
		// then is the tab opened, so the first page loads with that filter.
		TestEnv.waitFor(() -> "北京协和医院".equals(((MySpinner) view(R.id.view_filter_hospital)).getName()));
		activity.findViewById(R.id.tab_1).performClick();
		waitIds(firstPage);
	}

	@SuppressWarnings("unchecked")
	private Map<Long, JsonObject> serverOrders() throws Exception {
		// f.get returns the server's live map, so changes made through it alter what the server
		// answers.
		Field f = NurseServer.class.getDeclaredField("orders");
		f.setAccessible(true);
		return (Map<Long, JsonObject>) f.get(server);
	}

	private View root() {
		return activity.findViewById(R.id.content_1);
	}

	private View view(int id) {
		return root().findViewById(id);
	}

	private ListView list() {
		return (ListView) view(R.id.listview);
	}

	private void waitIds(String expected) throws Exception {
		TestEnv.waitFor(() -> {
			// Items that are not EOrder, such as the header and footer, add nothing. A list of
			// header, 1003, 1001 and footer gives "1003 1001", and an empty list gives "", which
			// the logout test waits for.
			String ids = "";
			for (int i = 0; i < list().getCount(); i++) {
				Object o = list().getItemAtPosition(i);
				ids += o instanceof EOrder ? " " + ((EOrder) o).orderid : "";
			}
			return ids.trim().equals(expected);
		});
	}

	/** The row as the list shows it (position 0 is the pull-to-refresh header). */
	private View row(int position) {
		// A view is built from the adapter rather than taken from the list's children, so
		// positions off screen work too.
		return list().getAdapter().getView(position, null, list());
	}

	private static List<String> texts(View root, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids) {
			texts.add(((TextView) root.findViewById(id)).getText().toString());
		}
		return texts;
	}

	private String text(int id) {
		return texts(root(), id).get(0);
	}

	/** Opens the spinner's drop-down and taps the choice. */
	private void pick(int spinner, String label) {
		// The choices sit in the ListView that is the first child of the latest popup. A label
		// that matches nothing clicks nothing, so a wrong label fails at the next wait rather than
		// here.
		view(spinner).performClick();
		ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView choices = (ListView) popup.getChildAt(0);
		for (int i = 0; i < choices.getCount(); i++) {
			if (label.equals(choices.getItemAtPosition(i))) {
				choices.performItemClick(null, i, i);
			}
		}
	}

	private String beijing(long orderid, String key) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// Server times are in seconds and are formatted in Beijing time, as the app shows them.
		return f.format(new Date(server.order(orderid).get(key).getAsLong() * 1000));
	}

	private void openDetail(int position, String orderid) throws Exception {
		list().performItemClick(row(position), position, position);
		// The city showing 北京 marks the detail as loaded. The order id is checked only after that.
		TestEnv.waitFor(() -> view(R.id.tv_city) != null && "北京".equals(text(R.id.tv_city)));
		assertEquals(orderid, text(R.id.tv_orderid));
	}

	@Test
	public void orderListShowsTheNursesOrdersAndTotals() throws Exception {
		openList(FIRST);
		// Position 2 is order 1001, since position 0 is the header. Row money appears in yuan, as
		// formatMoney gives it.
		assertEquals(Arrays.asList("张伟", "北京协和医院", beijing(1001, "btime"), beijing(1001, "otime"), "￥200.0", "未开始",
				"订单来源:Android", "服务名义:门诊陪诊"), texts(row(2), R.id.patient_name, R.id.patient_hospital,
				R.id.patient_date, R.id.tv_order_date, R.id.order_money, R.id.status, R.id.tv_from, R.id.tv_service_name));
		// Only a finished order, such as the one at position 3, shows the action button.
		assertEquals(View.GONE, row(2).findViewById(R.id.btn_oper).getVisibility());
		assertEquals("已完成", texts(row(3), R.id.status).get(0));
		assertEquals(View.VISIBLE, row(3).findViewById(R.id.btn_oper).getVisibility());
		// The totals count all four orders and give the money in fen, unlike the rows.
		assertEquals(Arrays.asList("订单数：4", "已完成：2", "总金额：40000分"), texts(root(),
				R.id.tv_order_total_num, R.id.tv_order_finish_num, R.id.tv_order_total_money));
	}

	@Test
	public void pullingDownReloadsTheList() throws Exception {
		openList(FIRST);
		// The map is changed under the server object's lock, the same lock any server code
		// synchronizing on itself takes. Order 1009 copies 1003 with a btime one day (86400 s)
		// later, so it lists first.
		synchronized (server) {
			JsonObject o = serverOrders().get(1003L).deepCopy();
			o.addProperty("orderid", 1009);
			o.addProperty("btime", o.get("btime").getAsLong() + 86400);
			serverOrders().put(1009L, o);
		}
		pull();
		waitIds("1009 " + FIRST);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));	// a tap's click would come by now
		assertEquals("订单", activity.getTitle().toString());
		// The pull must not count as a tap: the title stays 订单 and no detail screen opens.
		assertTrue(view(R.id.listview) != null && view(R.id.tv_orderid) == null);

		// offline, a pull and a tap on "load more" send nothing and end at once
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull();
		row(list().getCount() - 1).findViewById(R.id.loading).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no network, both the header's and the footer's progress views end hidden.
		assertEquals(View.GONE, row(0).findViewById(R.id.head_progressBar).getVisibility());
		assertEquals(View.GONE, row(list().getCount() - 1).findViewById(R.id.pull_to_refresh_progress).getVisibility());
	}

	/** A drag down: the list first scrolls to its top (when it isn't there), then the header follows. */
	private void pull() {
		// Every event reuses t as both down time and event time. Only y changes, from 10 to 1200,
		// at x 50.
		long t = SystemClock.uptimeMillis();
		for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_MOVE, 410 },
				{ MotionEvent.ACTION_MOVE, 1200 }, { MotionEvent.ACTION_UP, 1200 } }) {
			list().dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 50, move[1], 0));
		}
	}

	@Test
	public void loadMoreAppendsTheNextPage() throws Exception {
		// 20 more finished orders of A at hospital 101, older than her others: a page of 20 and 4 more
		Map<Long, JsonObject> orders = serverOrders();
		String page = FIRST;
		synchronized (server) {
			for (long id = 1101; id <= 1120; id++) {
				// Each copy of finished order 1008 gets a btime (id - 1100) days earlier, so 1101
				// is one day older and 1120 twenty days older. Latest first, they list in id order
				// after FIRST.
				JsonObject o = orders.get(1008L).deepCopy();
				o.addProperty("orderid", id);
				o.addProperty("btime", o.get("btime").getAsLong() - (id - 1100) * 86400);
				orders.put(id, o);
				page += " " + id;
			}
		}
		// Twenty-four orders make a first page of 20: FIRST plus 1101 to 1116, cut just before
		// 1117. Load more then appends 1117 to 1120.
		openList(page.substring(0, page.indexOf(" 1117")));
		row(list().getCount() - 1).findViewById(R.id.loading).performClick();
		waitIds(page);
	}

	@Test
	public void filtersReloadTheListWithTheirValues() throws Exception {
		openList(FIRST);
		// Each pick reloads the list. The ids shrink from the finished pair to one order within a
		// week, then change to the other hospital's 1005.
		pick(R.id.view_filter_status, "已完成");
		waitIds("1004 1008");
		pick(R.id.view_filter_date, "一周内");
		waitIds("1004");
		pick(R.id.view_filter_hospital, "北京大学第一医院");
		waitIds("1005");
	}

	@Test
	public void loggingOutClearsTheList() throws Exception {
		openList(FIRST);
		// Logging out through the My tab's settings empties the list and clears the hospital
		// filter's name.
		activity.findViewById(R.id.tab_2).performClick();
		activity.findViewById(R.id.item_setting).performClick();
		TestEnv.waitFor(() -> activity.findViewById(R.id.btn_logout) != null);
		activity.findViewById(R.id.btn_logout).performClick();
		waitIds("");
		assertEquals("", ((MySpinner) view(R.id.view_filter_hospital)).getName());
	}

	@Test
	public void tappingAnOrderShowsItsDetail() throws Exception {
		openList(FIRST);
		openDetail(1, "1003");
		assertEquals("订单详情", activity.getTitle().toString());
		assertEquals(Arrays.asList("北京协和医院", beijing(1003, "btime"), "网站", "集团用户", "检查陪同（￥150.0）", "集团支付", "否",
				"陈静", "13900001003", "医院窗口", "￥14.0", "是"), texts(root(), R.id.tv_hospital,
				R.id.tv_date, R.id.tv_from, R.id.tv_usertype, R.id.tv_peizhen_type, R.id.pay_type, R.id.invoice_tv,
				R.id.tv_username, R.id.tv_user_phone, R.id.tv_take_type, R.id.tv_checkin_fee, R.id.tv_checkin_fee_type));
		assertEquals(View.VISIBLE, view(R.id.layout_checkin).getVisibility());
		assertEquals(View.GONE, view(R.id.tv_checkin_name).getVisibility());
		ViewGroup tracks = (ViewGroup) view(R.id.layout_track);
		// Only the last two track entries are checked, counting back from the end of the layout.
		int n = tracks.getChildCount();
		assertEquals(Arrays.asList("护理已接单", "用户下单，等待分配护理"),
				Arrays.asList(texts(tracks.getChildAt(n - 2), R.id.track_title).get(0), texts(tracks.getChildAt(n - 1), R.id.track_title).get(0)));
	}

	@Test
	public void aFinishedOrdersCaseRecordReachesTheServer() throws Exception {
		openList(FIRST);
		// The item held before submitting lets the later wait tell a reloaded list from the old
		// one by object identity.
		Object shown = list().getItemAtPosition(1);
		// Position 3 is finished order 1004, whose action button opens its case record form.
		row(3).findViewById(R.id.btn_oper).performClick();
		TestEnv.waitFor(() -> view(R.id.tv_order_id) != null);
		assertEquals(Arrays.asList("订单号：1004", "北京协和医院", "杨洋", "骨科"), texts(root(),
				R.id.tv_order_id, R.id.tv_hospital, R.id.tv_username, R.id.tv_department));
		EditText department = (EditText) view(R.id.tv_department);
		department.setText("");
		// The checks run in order: an empty department is an error on its field; after that, no
		// exam ticked gives a toast. Neither sends anything, so the server holds no casebook.
		view(R.id.btn_submit).performClick();
		assertEquals("科室为必填项", department.getError().toString());
		department.setText("骨科门诊");
		view(R.id.btn_submit).performClick();
		assertEquals("检查项目为必选项", ShadowToast.getTextOfLatestToast());
		assertFalse(server.order(1004).has("casebook"));

		((CheckBox) view(R.id.cb_x)).setChecked(true);
		((CheckBox) view(R.id.cb_ct)).setChecked(true);
		((EditText) view(R.id.tv_doctor)).setText("李医生");
		view(R.id.btn_submit).performClick();
		TestEnv.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject casebook = server.order(1004).getAsJsonObject("casebook");
		// The ticked exam boxes reach the server as the type array, sent with the department and
		// doctor text.
		assertEquals("骨科门诊 李医生 [3,2] 8004", casebook.get("department").getAsString() + " "
				+ casebook.get("doctor").getAsString() + " " + casebook.get("type") + " " + casebook.get("userid"));
		// back on the list, which holds the orders anew
		TestEnv.waitFor(() -> view(R.id.listview) != null && list().getItemAtPosition(1) instanceof EOrder
				&& list().getItemAtPosition(1) != shown);
		waitIds(FIRST);
	}

	// ---- the rules the flows rest on ----

	@Test
	public void rowsLabelEachStatusIncludingTheErrorOrderAndTheFinishedBit() {
		OrderAdapter adapter = new OrderAdapter(activity, null);
		int[] statuses = { -1, 0x20A, 0x107, 10, 4, 2 };
		String[] labels = { "出错", "结束", "已开始", "已完成", "未开始", "" };
		List<EOrder> orders = new ArrayList<EOrder>();
		for (int status : statuses) {
			EOrder o = new EOrder();
			o.status = status;
			// Only the status 10 order gets sex 2. A visible sex icon therefore belongs to that
			// row alone, like the action button.
			o.sex = status == 10 ? 2 : 0;
			orders.add(o);
		}
		adapter.setData(orders);
		View row = null;
		for (int i = 0; i < labels.length; i++) {
			row = adapter.getView(i, row, null);	// a recycled row must not keep the last one's button or icon
			// Status 2 has no label, so its row shows an empty status text.
			assertEquals(labels[i], texts(row, R.id.status).get(0));
			int shown = statuses[i] == 10 ? View.VISIBLE : View.GONE;
			assertEquals(shown, row.findViewById(R.id.btn_oper).getVisibility());
			assertEquals(shown, row.findViewById(R.id.icon_sex).getVisibility());
		}
	}

	@Test
	public void orderUtilFormatsMoneyAndNamesStatusSourceAndUserType() {
		// A negative amount shows ￥0.0, 5 fen shows ￥0.05, and 12340 shows ￥123.4 with its
		// trailing zero dropped.
		assertEquals("￥0.0 ￥0.05 ￥123.4 ￥123.45", OrderUtil.formatMoney(-5) + " " + OrderUtil.formatMoney(5) + " "
				+ OrderUtil.formatMoney(12340) + " " + OrderUtil.formatMoney(12345));
		// An unknown status, source or user type gives an empty name, as 2, 5 and 1 show.
		assertEquals("出错 已完成 ", OrderUtil.getOrderStatusName(-1) + " " + OrderUtil.getOrderStatusName(0x20A) + " "
				+ OrderUtil.getOrderStatusName(2));
		assertEquals("iOS 微信 客服 ", OrderUtil.getOrderFrom(1002) + " " + OrderUtil.getOrderFrom(2001) + " "
				+ OrderUtil.getOrderFrom(4001) + " " + OrderUtil.getOrderFrom(5));
		assertEquals("个体用户 平台用户 ", OrderUtil.getUserType(0) + " " + OrderUtil.getUserType(20000) + " " + OrderUtil.getUserType(1));
	}

	@Test
	public void eachFilterChoiceSetsItsValue() throws Exception {
		// The list fragment sits in order_layout inside the tab fragment in content_1. Its private
		// section and status fields are read after each pick.
		Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.content_1)
				.getChildFragmentManager().findFragmentById(R.id.order_layout);
		String[] labels = { "3天内", "一周内", "一个月内", "三个月内", "全部时间", "进行中", "已完成", "已取消", "全部状态" };
		// The first five labels belong to the date filter and the rest to the status filter. Both
		// "all" choices set 0.
		int[] values = { 3, 7, 30, 90, 0, 8, 10, 9, 0 };
		for (int i = 0; i < labels.length; i++) {
			pick(i < 5 ? R.id.view_filter_date : R.id.view_filter_status, labels[i]);
			Field f = FragmentOrderMain.class.getDeclaredField(i < 5 ? "section" : "status");
			f.setAccessible(true);
			// Each label is passed as the assertion message, so a failure names the choice.
			assertEquals(labels[i], values[i], f.getInt(main));
			assertEquals(labels[i], ((MySpinner) view(i < 5 ? R.id.view_filter_date : R.id.view_filter_status)).getName());
		}
	}

	@Test
	public void detailShowsTheInvoiceWhenOneIsWanted() throws Exception {
		openList(FIRST);
		openDetail(2, "1001");
		assertEquals(Arrays.asList("线上支付", "是", "发票抬头:张伟", "邮寄地址:北京市朝阳区建国路1号"), texts(root(),
				R.id.pay_type, R.id.invoice_tv, R.id.et_invoice_name, R.id.et_invoice_addr));
		// Order 1001 wants an invoice, so its title and address show, while the check-in block is
		// hidden.
		assertEquals(View.GONE, view(R.id.layout_checkin).getVisibility());
	}

	@Test
	public void noExamTickedAloneClearsTheOthersAndIsSentAsZero() throws Exception {
		openList(FIRST);
		row(3).findViewById(R.id.btn_oper).performClick();
		TestEnv.waitFor(() -> view(R.id.cb_x) != null);
		CheckBox x = (CheckBox) view(R.id.cb_x), none = (CheckBox) view(R.id.cb_wu);
		x.setChecked(true);
		// Ticking 无 unticks X and disables it.
		none.setChecked(true);
		assertFalse(x.isChecked() || x.isEnabled());
		view(R.id.btn_submit).performClick();
		TestEnv.waitFor(() -> server.order(1004).has("casebook"));
		// With only 无 ticked, the type is sent as [0].
		assertEquals("[0]", server.order(1004).getAsJsonObject("casebook").get("type").toString());
		none.setChecked(false);
		// Unticking 无 enables X again.
		assertTrue(x.isEnabled());
	}
}
