/*
 * Drives MainActivity's My tab under Robolectric against a NurseServer that setUp starts fresh for
 * each test. Views are clicked for real, then the tests check three things: what the screens show,
 * what the app stored locally, and what the server received. All screen helpers act on whatever
 * top() returns at that moment, which is the fragment in my_layout inside the tab fragment in
 * content_2. After a click, shows() (or open()) must finish before v() reads the new screen.
 * Server state that its API does not expose is read, and sometimes changed in place, through
 * serverState.
 */
package com.torriza.nurse.fragment.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mylib.fragment.FragmentUtil;
import com.mylib.security.Encrypt;
import com.mylib.util.ParseJson;
import com.torriza.nurse.AgreePrivateActivity;
import com.torriza.nurse.AgreeServiceActivity;
import com.torriza.nurse.LoginActivity;
import com.torriza.nurse.MainActivity;
import com.torriza.nurse.MyApplication;
import com.torriza.nurse.R;
import com.torriza.nurse.TestEnv;
import com.torriza.nurse.db.HospitalSqlManager;
import com.torriza.nurse.db.NoticeSqlManager;
import com.torriza.nurse.db.OrderSqlManager;
import com.torriza.nurse.entity.EHospital;
import com.torriza.nurse.entity.EOrderAction;
import com.torriza.nurse.entity.push.ENoticeEntity;
import com.torriza.nurse.util.PreferenceUtil;
import com.torriza.nurse.welcome.WelcomeActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.text.SimpleDateFormat;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.NurseServer;

/** The My tab (notices, un-grabbed orders, comments, hospitals, QR codes, settings, server address). */
@RunWith(RobolectricTestRunner.class)
public class MyTabJobsTest {

	/**
	 * Every test logs in as this nurse, and serverHospitals reads the same account, so it must
	 * name an account the server knows with the password 123456.
	 */
	private static final String A = "13800000001";
	private NurseServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.startServer();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Hospital 104 appearing in the local table marks the start-up hospital load as done. The
		// add-hospital screens list hospitals from this table, so without the wait they could see
		// a partial city list.
		TestEnv.waitFor(() -> HospitalSqlManager.queryById(104) != null);
	}

	@After
	public void tearDown() {
		// The lifecycle is walked in its required order before requests are ended, so this
		// activity is gone before the next test builds its own.
		controller.pause().stop().destroy();
		TestEnv.endRequests();
	}

	/** The My tab shows, with nurse A logged in or not. */
	private void myTab(boolean login) throws Exception {
		// Tests that push orders or log in before opening the tab pass false, so login is not run
		// twice.
		if (login) {
			TestEnv.login(A, "123456");
		}
		// tab_2 is the My tab. The wait also ensures top() no longer returns null before any
		// caller uses it.
		main.findViewById(R.id.tab_2).performClick();
		TestEnv.waitFor(() -> top() instanceof FragmentMyMain);
	}

	/** The screen on top of the My tab. */
	private Fragment top() {
		// Two fragment levels: the tab fragment lives in the activity's content_2, and its child
		// manager holds the current My screen in my_layout. If the tab has never been shown, tab
		// is null and this throws.
		Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content_2);
		return tab.getChildFragmentManager().findFragmentById(R.id.my_layout);
	}

	/** Clicks a view of the screen on top and waits for the screen it opens. */
	private <T extends Fragment> T open(int id, Class<T> type) throws Exception {
		v(id).performClick();
		return shows(type);
	}

	private <T extends Fragment> T shows(Class<T> type) throws Exception {
		// Waiting on isResumed as well as the type matters because a fragment can already be on
		// top while its view is still being set up. Checking the type alone could let v() read a
		// view that is not ready yet.
		TestEnv.waitFor(() -> type.isInstance(top()) && top().isResumed());
		return type.cast(top());
	}

	private View v(int id) {
		// The lookup covers only the top screen's view. Ids shared between screens, such as
		// btn_ok, emptyview or listview_hospital, therefore always resolve to the current screen.
		return top().getView().findViewById(id);
	}

	private String title() {
		// The title bar belongs to the activity, not the fragment, so it is looked up on main.
		return text(main.findViewById(R.id.title));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The texts that a view shows, in order. */
	private static List<String> shown(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is not VISIBLE hides its whole subtree, so GONE and INVISIBLE children both
		// drop out. The walk is depth first, parent before children. For example, a row with a
		// time text, a GONE badge and a label yields just the time and the label, in layout order.
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).length() > 0) {
				texts.add(text(view));
			}
			// The instanceof test is part of the loop condition, so a plain view runs zero
			// iterations.
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The row on the screen that shows this text. */
	private static View row(ListView list, String text) {
		// Only rows currently laid out (getChildCount) are searched, not the whole adapter. A row
		// scrolled out of view counts as missing and raises the AssertionError.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shown(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The comments (without the list's header and footer). */
	private static Adapter rows(ListView list) {
		// Unwrapping drops the footer from counts and positions. With 20 comments, this adapter
		// counts 20 while list.getAdapter() also counts the load-more footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Beijing time, as the app shows its times. */
	private static String time(long seconds) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// A fixed GMT+8 zone keeps the expected strings independent of the machine's own zone. For
		// example, time(0) gives 1970-01-01 08:00.
		f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// The seconds are Unix seconds, the same unit the notice dates and server times use. They
		// are multiplied by 1000 for Date.
		return f.format(new Date(seconds * 1000));
	}

	private static void notice(int type, long date, String message) {
		ENoticeEntity n = new ENoticeEntity();
		// The tests use type 30000 for the system row and 10200 for the order-cancel row of the
		// notices screen. date is in seconds, as time() expects.
		n.msgtype = type;
		n.date = date;
		n.message = message;
		NoticeSqlManager.insert(n);
	}

	/** Stores the push of a waiting order, as HXSDKCoreHelper does. */
	private void pushed(long orderid) {
		// The server builds the push JSON for the order, and ParseJson turns it into the
		// EOrderAction that the un-grabbed list reads from OrderSqlManager.
		OrderSqlManager.insert(ParseJson.json2Object(server.pushJson(orderid), EOrderAction.class));
	}

	private void started(Class<?> activity) {
		// getNextStartedActivity consumes one started intent per call, so consecutive calls check
		// starts in the order they happened. If no activity was started, the call fails on null.
		assertEquals(activity.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private List<Integer> serverHospitals() {
		List<Integer> ids = new ArrayList<Integer>();
		// The ids come in the server's own order, so assertions compare against ordered lists such
		// as [101, 102].
		for (JsonElement e : server.account(A).getAsJsonArray("hospitals")) {
			ids.add(e.getAsJsonObject().get("hospital").getAsInt());
		}
		return ids;
	}

	/** Marked orange as having open orders. */
	private boolean busy(ListView list, String hospital) {
		// The status view's background must be a ColorDrawable or the cast throws. Its colour is
		// compared with lib_orange resolved from the app's resources.
		ColorDrawable mark = (ColorDrawable) row(list, hospital).findViewById(R.id.status).getBackground();
		return mark.getColor() == main.getResources().getColor(R.color.lib_orange);
	}

	/** Opens the nurse's hospitals and waits for the server's list (which marks the busy ones). */
	private ListView hospitals() throws Exception {
		open(R.id.item_hospital, FragmentMyHospitals.class);
		ListView list = (ListView) v(R.id.listview_hospital);
		// This hospital is assumed to have open orders on the server. Its orange mark therefore
		// shows the server's answer has been applied; a hospital without open orders could not
		// signal that.
		TestEnv.waitFor(() -> busy(list, "北京协和医院"));
		return list;
	}

	/** Its row is hidden in Settings: opened from Settings as that row would open it. */
	private void serviceIp() throws Exception {
		open(R.id.item_setting, FragmentMySetting.class);
		// The Settings screen's own manager and my_layout are used, the same container top()
		// reads, so shows() finds the new screen.
		FragmentUtil.turnToFragment(top().getFragmentManager(), FragmentMyServiceIp.class, null, R.id.my_layout, null);
		shows(FragmentMyServiceIp.class);
		assertEquals("服务器地址设置", title());
	}

	/** A part of the server's state that its API does not show or set. */
	private Object serverState(String name) throws Exception {
		// getDeclaredField finds private fields declared on NurseServer itself. f.get returns the
		// live object, so tests that change it change what the server answers.
		Field f = NurseServer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(server);
	}

	// ---- flows ----

	@Test
	public void noticesShowTheLatestOfEachTypeAndOpeningOneListsItsLinesAndMarksThemRead() throws Exception {
		myTab(true);
		// now is in Unix seconds, matching notice dates and time().
		long now = System.currentTimeMillis() / 1000;
		notice(30000, now - 7200, "系统维护通知");
		notice(30000, now - 60, "新版本已发布");
		notice(10200, now - 600, "北京协和医院&患者:张伟&订单编号:1001");
		open(R.id.item_notice, FragmentNotices.class);
		assertEquals("消息通知", title());
		// The system row shows only the newer of its two notices (now - 60 rather than now -
		// 7200), with the unread count 2 at the end.
		assertEquals(Arrays.asList(time(now - 60), "系统通知", "新版本已发布", "2"), shown(v(R.id.item_system)));
		// The stored '&' separators appear as spaces in this summary row, while the detail list
		// shows them as line breaks.
		assertEquals(Arrays.asList(time(now - 600), "订单取消通知", "北京协和医院 患者:张伟 订单编号:1001", "1"),
				shown(v(R.id.item_order_cancel)));

		open(R.id.item_order_cancel, FragmentNoticOrderCancel.class);
		assertEquals("订单取消通知", title());
		ListView list = (ListView) v(R.id.listview_ordrs);
		assertEquals(Arrays.asList(time(now - 600), "北京协和医院\n患者:张伟\n订单编号:1001"), shown(list.getChildAt(0)));
		// Opening the order-cancel list marks that type read in the database, so its unread count
		// becomes 0.
		assertEquals(0, NoticeSqlManager.getUnreadNum(10200));
	}

	@Test
	public void pushedOrdersAreListedAndGrabbedOrIgnoredOnTheServer() throws Exception {
		// Logging in and storing both pushes before the tab opens means the My main screen builds
		// its badge with both orders present. That is why myTab(false) follows.
		TestEnv.login(A, "123456");
		pushed(3001);
		pushed(3002);
		myTab(false);
		assertEquals("2", text(v(R.id.item_knock).findViewById(R.id.badge)));
		open(R.id.item_knock, FragmentKnockOrders.class);
		assertEquals("未抢订单", title());
		ListView list = (ListView) v(R.id.listview_ordrs);
		View grab = row(list, "北京协和医院");
		// The date in a row is the order's btime from the server, formatted in Beijing time.
		assertTrue(shown(grab).containsAll(Arrays.asList("高远", "陪诊日期：" + time(server.order(3001).get("btime").getAsLong()))));
		assertTrue(shown(row(list, "北京儿童医院")).containsAll(Arrays.asList("罗晓",
				"陪诊日期：" + time(server.order(3002).get("btime").getAsLong()))));

		grab.findViewById(R.id.btn_knock).performClick();
		// The row leaves the list only after the server answers, so the count is awaited. The
		// server then holds this nurse on order 3001 with status 4.
		TestEnv.waitFor(() -> list.getCount() == 1);
		assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(A, server.order(3001).get("nurse").getAsString());
		assertEquals(4, server.orderStatus(3001));

		row(list, "北京儿童医院").findViewById(R.id.btn_ingore).performClick();
		// Ignoring drops the row at once, so no wait is needed here. The server learns of it
		// later, which is why its ignored list is awaited. With both orders gone, the local order
		// table is empty too.
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, v(R.id.emptyview).getVisibility());
		TestEnv.waitFor(() -> server.order(3002).has("ignored"));
		assertEquals(A, server.order(3002).getAsJsonArray("ignored").get(0).getAsString());
		assertEquals(0, OrderSqlManager.getNumbers());
	}

	/**
	 * The second server comment loses its supervision field before the tab opens. Its row is then
	 * drawn into the first row's view, proving a recycled row clears the old rating text.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void commentsShowTheFirstPageAndLoadMoreAppendsTheNext() throws Exception {
		((List<JsonObject>) serverState("comments")).get(1).remove("supervision");
		myTab(true);
		open(R.id.item_comment, FragmentMyComments.class);
		// The title is awaited because it changes only once the first page has arrived.
		TestEnv.waitFor(() -> title().equals("我的评价（20）"));
		ListView list = (ListView) v(R.id.listview);
		assertEquals(20, rows(list).getCount());
		View first = rows(list).getView(0, null, list);
		assertTrue(shown(first).containsAll(Arrays.asList("赵先生", "非常满意", "护士很专业，全程耐心陪同。")));
		assertFalse(shown(rows(list).getView(1, first, list)).contains("非常满意"));
		assertEquals(View.GONE, v(R.id.emptyview).getVisibility());

		// For a footer position, HeaderViewListAdapter returns the footer view itself. The click
		// therefore reaches the list's real load-more control, and the later text check reads its
		// current state.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(R.id.loading).performClick();
		TestEnv.waitFor(() -> title().equals("我的评价（25）"));
		assertEquals(25, rows(list).getCount());
		// Index 24 is the last of the 25 comments, so the appended page landed after the first 20.
		assertTrue(shown(rows(list).getView(24, null, list)).contains("吴先生"));
		// The footer text returns to "点击加载更多" once the load has finished.
		assertEquals(Arrays.asList("点击加载更多"), shown(footer));
	}

	@Test
	public void hospitalsShowBusyOnesRefuseTheirDeleteDeleteOthersAndAddFromTheCity() throws Exception {
		myTab(true);
		ListView list = hospitals();
		assertEquals("我的医院", title());
		// The nurse holds three hospitals. busy() tells apart the one with open orders (orange)
		// from the one without.
		assertEquals(3, list.getCount());
		assertTrue(busy(list, "北京大学第一医院"));
		assertFalse(busy(list, "中日友好医院"));

		// A busy hospital's long-press menu shows a refusal in place of the delete text. Tapping
		// it only closes the menu.
		row(list, "北京协和医院").performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertEquals("该医院有未完成订单，不能删除！", text(menu.findViewById(R.id.tv_delete)));
		menu.findViewById(R.id.tv_delete).performClick();
		assertFalse(menu.isShowing());

		// A hospital without open orders gets a confirm dialog. After OK, the list and the server
		// both drop it, leaving 101 and 102.
		row(list, "中日友好医院").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确认删除该医院吗？", text(confirm.findViewById(R.id.message)));
		confirm.findViewById(R.id.btn_ok).performClick();
		TestEnv.waitFor(() -> list.getCount() == 2);
		assertEquals(Arrays.asList(101, 102), serverHospitals());

		open(R.id.tv_add, FragmentHospitals.class);
		assertEquals("医院添加", title());
		ListView city = (ListView) v(R.id.listview_hospital);
		// The add screen lists only city hospitals the nurse does not already hold: the one just
		// deleted and hospital 104.
		assertEquals(2, city.getCount());
		row(city, "中日友好医院");
		// The count reads picked / allowed, where allowed is nine in all minus the hospitals held.
		// Holding two gives 7.
		assertEquals("提交（0 / 7）", text(v(R.id.tv_oper)));
		row(city, "北京儿童医院").performClick();
		assertEquals("提交（1 / 7）", text(v(R.id.tv_oper)));
		v(R.id.tv_oper).performClick();
		// Submitting returns to the nurse's list, which must reach three rows before the server is
		// checked for 104.
		TestEnv.waitFor(() -> top() instanceof FragmentMyHospitals && list.getCount() == 3);
		row(list, "北京儿童医院");
		assertEquals(Arrays.asList(101, 102, 104), serverHospitals());
	}

	@Test
	public void theAppCodeOfTheUidShowsAndIsSavedToTheGallery() throws Exception {
		myTab(true);
		open(R.id.item_mycode, FragmentMyCode.class);
		assertEquals("我的推荐码", title());
		// The count beside the app code is read straight from the view, here (12).
		assertEquals("（12）", text(v(R.id.tv_num_app)));
		ImageView image = (ImageView) v(R.id.img_app);
		// The QR image is set after the screen opens, so the wait is for a BitmapDrawable.
		TestEnv.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The bitmap's pixels are copied row by row with stride w and decoded with ZXing. The test
		// therefore checks the encoded text, 25001, rather than the image bytes.
		int w = code.getWidth(), h = code.getHeight();
		int[] pixels = new int[w * h];
		code.getPixels(pixels, 0, w, 0, 0, w, h);
		assertEquals("25001", new QRCodeReader().decode(
				new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText());

		v(R.id.btn_save_app).performClick();
		// Saving writes the image under external storage at axpz/qrcode_app.jpg. A length above
		// zero shows the file was written.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "axpz/qrcode_app.jpg").length() > 0);
	}

	@Test
	public void settingsStoreTheMessageSwitchAndAboutShowsTheVersionAndOpensItsPages() throws Exception {
		myTab(false);
		open(R.id.item_setting, FragmentMySetting.class);
		assertEquals("设置", title());
		CheckBox news = (CheckBox) v(R.id.sw_news);
		// The switch starts off. One click stores true under setting_receive_message, and
		// reopening Settings must read it back checked.
		assertFalse(news.isChecked());
		news.performClick();
		assertTrue(PreferenceUtil.getBoolean(main, "setting_receive_message", false));
		// Back pops Settings to the My main screen, so reopening it builds a new Settings view
		// from the stored value.
		main.onBackPressed();
		shows(FragmentMyMain.class);
		open(R.id.item_setting, FragmentMySetting.class);
		assertTrue(((CheckBox) v(R.id.sw_news)).isChecked());

		open(R.id.item_about, FragmentMyAbout.class);
		assertEquals("关于", title());
		assertEquals("1.0.2", text(v(R.id.tv_version)));
		// Each tap starts one activity, and started() consumes that intent before the next tap is
		// checked.
		v(R.id.tv_agree_service).performClick();
		started(AgreeServiceActivity.class);
		v(R.id.tv_agree_private).performClick();
		started(AgreePrivateActivity.class);
		v(R.id.item_welcome).performClick();
		started(WelcomeActivity.class);
		v(R.id.tv_hotline).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		// The hotline uses ACTION_DIAL with a tel: URI, which opens the dialer with the number
		// filled in.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}

	@Test
	public void changePasswordRefusesEmptyAndMismatchedFieldsThenChangesItOnTheServer() throws Exception {
		myTab(true);
		open(R.id.item_setting, FragmentMySetting.class);
		open(R.id.item_change_pwd, FragmentChangePwd.class);
		assertEquals("密码修改", title());
		EditText old = (EditText) v(R.id.et_old_pwd), again = (EditText) v(R.id.et_new_pwd_confirm);
		// The checks run in a fixed order: old password empty, then confirmation empty, then
		// mismatch. Each error is set on the field it concerns.
		v(R.id.btn_ok).performClick();
		assertEquals("请输入旧密码", old.getError().toString());
		old.setText("123456");
		((EditText) v(R.id.et_new_pwd)).setText("abc123");
		v(R.id.btn_ok).performClick();
		assertEquals("请输入确认新密码", again.getError().toString());
		again.setText("abc124");
		v(R.id.btn_ok).performClick();
		assertEquals("两次输入的新密码不一致", again.getError().toString());

		again.setText("abc123");
		v(R.id.btn_ok).performClick();
		shows(FragmentMySetting.class);
		// The server stores the MD5 that Encrypt.encryptToMD5 gives for the new password, so the
		// same call builds the expected value.
		assertEquals(Encrypt.encryptToMD5("abc123"), server.account(A).get("passwd").getAsString());
	}

	@Test
	public void feedbackRefusesAnEmptyTextThenIsSent() throws Exception {
		myTab(true);
		open(R.id.item_setting, FragmentMySetting.class);
		open(R.id.item_feedback, FragmentFeedback.class);
		assertEquals("意见反馈", title());
		assertEquals("发送", text(main.findViewById(R.id.right_name)));
		// layout_right is the title bar's right button, labelled 发送 on this screen.
		main.findViewById(R.id.layout_right).performClick();
		assertEquals("意见反馈不能为空哦", ((EditText) v(R.id.et_feedback)).getError().toString());

		((EditText) v(R.id.et_feedback)).setText("抢单提醒很及时");
		((EditText) v(R.id.et_contact)).setText(A);
		// The counter shows the feedback's character count against 120; the seven-character text
		// gives 7/120.
		assertEquals("7/120", text(v(R.id.tv_words)));
		main.findViewById(R.id.layout_right).performClick();
		shows(FragmentMySetting.class);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The server receives the text with the contact appended inside 【】.
		assertEquals(Arrays.asList("抢单提醒很及时【" + A + "】"), server.feedback());
	}

	@Test
	public void logoutEndsTheSessionClearsTheAccountAndTheSameButtonThenLogsIn() throws Exception {
		myTab(true);
		assertEquals("王丽", text(v(R.id.tv_name)));
		open(R.id.item_setting, FragmentMySetting.class);
		assertEquals("退出登录", text(v(R.id.btn_logout)));
		v(R.id.btn_logout).performClick();
		shows(FragmentMyMain.class);
		assertFalse(MyApplication.hasLoginWithNull());
		// An empty string, not the null default, shows that the logout wrote the key as "" rather
		// than removing it.
		assertEquals("", PreferenceUtil.getString(main, "LoginMM", null));
		// The server's session map being empty shows the logout reached the server.
		assertTrue(((Map<?, ?>) serverState("sessions")).isEmpty());
		assertEquals("未登录", text(v(R.id.tv_name)));

		open(R.id.item_setting, FragmentMySetting.class);
		// After logout the same button is labelled 登录, and a tap starts LoginActivity.
		assertEquals("登录", text(v(R.id.btn_logout)));
		v(R.id.btn_logout).performClick();
		started(LoginActivity.class);
	}

	@Test
	public void aNewServerAddressIsStoredLogsOutAndOpensLogin() throws Exception {
		myTab(true);
		serviceIp();
		CheckBox online = (CheckBox) v(R.id.ck_ip);
		assertTrue(online.isChecked());
		assertEquals(server.url().replace("http://", ""), text(v(R.id.et_ip)));
		v(R.id.ck_ip_test).performClick();
		// Choosing the test address unchecks the other choices, so only one is checked at a time.
		assertFalse(online.isChecked());
		assertFalse(((CheckBox) v(R.id.ck_ip_test_inner)).isChecked());

		String address = "localhost:" + server.url().replaceAll(".*:", "");
		((EditText) v(R.id.et_ip_test)).setText(address);
		v(R.id.btn_ok).performClick();
		assertEquals("http://" + address, PreferenceUtil.getString(main, "http_url_root", ""));
		assertEquals(FragmentMyServiceIp.SERVICE_TYPE_TEST, PreferenceUtil.getInt(main, "HTTP_URL_ROOT_TYPE", 2));
		assertFalse(MyApplication.hasLoginWithNull());
		started(LoginActivity.class);
		// Idling 100 ms lets posted work run, after which the tab must be back on its main screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(top() instanceof FragmentMyMain);
	}

	// ---- rules ----

	@Test
	public void loggedOutTheRowsOfTheNursesOwnDataOpenLogin() throws Exception {
		myTab(false);
		assertEquals("未登录", text(v(R.id.tv_name)));
		// Each row of the nurse's own data starts LoginActivity and leaves the main screen on top.
		// Notices open without login.
		for (int id : new int[] { R.id.item_knock, R.id.item_comment, R.id.item_hospital, R.id.item_mycode }) {
			v(id).performClick();
			started(LoginActivity.class);
			shows(FragmentMyMain.class);
		}
		open(R.id.item_notice, FragmentNotices.class);
	}

	@Test
	public void readingOneNoticeTypeLeavesTheOtherUnreadAndTheBadgesFollowTheCounts() throws Exception {
		myTab(true);
		View tabBadge = main.findViewById(R.id.tab_2_notice);
		// With no notices stored, the tab's badge is hidden.
		assertEquals(View.GONE, tabBadge.getVisibility());
		long now = System.currentTimeMillis() / 1000;
		notice(30000, now - 60, "系统维护通知");
		notice(10200, now - 30, "北京协和医院&患者:张伟");
		open(R.id.item_notice, FragmentNotices.class);
		// Both notice types open in FragmentNoticOrderCancel. Opening the system type marks only
		// that type read.
		open(R.id.item_system, FragmentNoticOrderCancel.class);
		main.onBackPressed();
		shows(FragmentNotices.class);
		// Once read, the system row shows no count, while the order-cancel row still shows 1.
		assertEquals(Arrays.asList(time(now - 60), "系统通知", "系统维护通知"), shown(v(R.id.item_system)));
		assertTrue(shown(v(R.id.item_order_cancel)).contains("1"));
		main.onBackPressed();
		shows(FragmentMyMain.class);
		assertEquals("1", text(v(R.id.item_notice).findViewById(R.id.badge)));
		// The My row's badge and the tab's badge both follow the unread total, here 1.
		assertEquals(View.VISIBLE, tabBadge.getVisibility());

		open(R.id.item_notice, FragmentNotices.class);
		open(R.id.item_order_cancel, FragmentNoticOrderCancel.class);
		// Two backs leave the detail and then the notices screen.
		main.onBackPressed();
		main.onBackPressed();
		shows(FragmentMyMain.class);
		// With every notice read, both badges are hidden again.
		assertEquals(View.GONE, v(R.id.item_notice).findViewById(R.id.badge).getVisibility());
		assertEquals(View.GONE, tabBadge.getVisibility());
	}

	@Test
	public void aGrabTheServerRefusesSaysTooSlowAndDropsTheRowWhileAFailedOneKeepsIt() throws Exception {
		myTab(true);
		pushed(2006);
		pushed(3001);
		open(R.id.item_knock, FragmentKnockOrders.class);
		ListView list = (ListView) v(R.id.listview_ordrs);
		// Order 2006 is already held by another nurse on the server, so the refusal drops the row
		// and shows the too-slow toast.
		row(list, "上海华山医院").findViewById(R.id.btn_knock).performClick();
		TestEnv.waitFor(() -> list.getCount() == 1);
		assertEquals("手慢了，订单已被抢", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000002", server.order(2006).get("nurse").getAsString());

		// With the server stopped the grab fails. The toast count is taken first because the new
		// toast's text equals the previous one, so only the count shows it arrived.
		server.stop();
		int toasts = ShadowToast.shownToastCount();
		row(list, "北京协和医院").findViewById(R.id.btn_knock).performClick();
		TestEnv.waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
		assertEquals("手慢了，订单已被抢", ShadowToast.getTextOfLatestToast());
		// The failed grab keeps its row.
		assertEquals(1, list.getCount());
	}

	/**
	 * Clearing the server's live comments list makes the first page come back empty.
	 */
	@Test
	public void aNurseWithoutCommentsSeesTheEmptyView() throws Exception {
		((List<?>) serverState("comments")).clear();
		myTab(true);
		open(R.id.item_comment, FragmentMyComments.class);
		// With no rows to count, the title bar's progress bar hiding marks the request as
		// finished.
		TestEnv.waitFor(() -> main.findViewById(R.id.title_progressbar).getVisibility() == View.GONE);
		assertEquals("我的评价（0）", title());
		assertEquals(View.VISIBLE, v(R.id.emptyview).getVisibility());
		assertEquals(View.GONE, v(R.id.listview).getVisibility());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aDeleteTheServerRefusesStaysListedWhenTheNextOneIsDeleted() throws Exception {
		// The orders map is live, so changes after hospitals() loads reach the server without
		// reaching the list already shown.
		Map<Long, JsonObject> orders = (Map<Long, JsonObject>) serverState("orders");
		orders.get(1002L).addProperty("status", 10);	// 北京大学第一医院 has no open order left
		myTab(true);
		ListView list = hospitals();
		orders.get(1006L).addProperty("status", 4);		// 中日友好医院 gets one that the list does not show
		// The refused delete raises an alert from the server's answer. getLatestAlertDialog stays
		// set afterwards, so the check runs once, for the first hospital, and the second delete
		// goes on unchecked.
		for (String hospital : new String[] { "中日友好医院", "北京大学第一医院" }) {
			row(list, hospital).performLongClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
			if (ShadowAlertDialog.getLatestAlertDialog() == null) {
				TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
				assertEquals("该医院有未完成的订单，不能删除",
						shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			}
		}
		// The refused hospital stays and the next delete still succeeds, leaving 101 and 103 on
		// the server.
		TestEnv.waitFor(() -> list.getCount() < 3);
		assertEquals(2, list.getCount());
		row(list, "中日友好医院");
		assertEquals(Arrays.asList(101, 103), serverHospitals());
	}

	@Test
	public void hospitalsToAddStopAtNineInAllAndNineDisableAdding() throws Exception {
		List<EHospital> more = new ArrayList<EHospital>();
		// Six hospitals, 105 to 110, are added to the local table in city 10001 before the tab
		// opens, so the add screen lists them.
		for (int code = 105; code <= 110; code++) {
			EHospital h = new EHospital();
			h.code = code;
			h.name = "医院" + code;
			h.cityCode = 10001;
			more.add(h);
		}
		HospitalSqlManager.insert(more);
		myTab(true);
		hospitals();
		assertTrue(v(R.id.tv_add).isEnabled());
		open(R.id.tv_add, FragmentHospitals.class);
		ListView city = (ListView) v(R.id.listview_hospital);
		// The seven rows are the six new hospitals plus 104; the nurse's three are left out.
		assertEquals(7, city.getCount());
		for (int code = 105; code <= 110; code++) {
			row(city, "医院" + code).performClick();
		}
		// Holding three with a cap of nine in all leaves 6, so 6 / 6 means the limit is reached.
		assertEquals("提交（6 / 6）", text(v(R.id.tv_oper)));
		View seventh = row(city, "北京儿童医院");
		// A pick past the limit is refused with a toast, and its checkbox stays unchecked.
		seventh.performClick();
		assertEquals("最多可添加 6家医院", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) seventh.findViewById(R.id.checkbox)).isChecked());

		v(R.id.tv_oper).performClick();
		shows(FragmentMyHospitals.class);
		// Nine hospitals in all disable the add button.
		assertEquals(9, ((ListView) v(R.id.listview_hospital)).getCount());
		assertFalse(v(R.id.tv_add).isEnabled());
	}

	@Test
	public void theSameAddressUnderAnotherTypeOrNoAddressOnlyGoesBack() throws Exception {
		myTab(true);
		serviceIp();
		// Re-choosing the current online address and pressing OK only goes back to Settings.
		v(R.id.ck_ip).performClick();
		v(R.id.btn_ok).performClick();
		shows(FragmentMySetting.class);
		main.onBackPressed();
		shows(FragmentMyMain.class);
		serviceIp();
		// The inner test type with the current server's address also only goes back.
		v(R.id.ck_ip_test_inner).performClick();
		((EditText) v(R.id.et_ip_test_inner)).setText(server.url().replace("http://", ""));
		v(R.id.btn_ok).performClick();
		shows(FragmentMySetting.class);
		// The -1 default coming back shows no type was written, and the stored root stays the
		// server's URL. The login stays and no activity starts.
		assertEquals(-1, PreferenceUtil.getInt(main, "HTTP_URL_ROOT_TYPE", -1));
		assertEquals(server.url(), PreferenceUtil.getString(main, "http_url_root", ""));
		assertTrue(MyApplication.hasLoginWithNull());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
