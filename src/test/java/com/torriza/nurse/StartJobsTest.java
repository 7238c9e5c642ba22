/*
 * Runs each start flow end to end under Robolectric against a NurseServer started for every test.
 * Each next activity is built from the intent the previous one started. The static helpers here,
 * which StartRulesTest imports too, read started intents, dialogs and fields. waitStarted and
 * TestEnv.waitFor let the main looper and background replies run until a condition holds.
 * Robolectric resets preferences and shadows between tests, but the IM client and the location
 * singleton keep their state, which setUp and the location test handle.
 */
package com.torriza.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.mylib.security.Encrypt;
import com.mylib.util.exception.CrashHandler;
import com.torriza.nurse.db.CitySqlManager;
import com.torriza.nurse.db.HospitalSqlManager;
import com.torriza.nurse.map.BaseLocUtil;
import com.torriza.nurse.map.LocManager;
import com.torriza.nurse.map.baidu.BaiduLocationUtil;
import com.torriza.nurse.util.PreferenceUtil;
import com.torriza.nurse.welcome.WelcomeActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.NurseServer;

/** The flows of the app's start, one test each, as the app joins its own screens. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	/**
	 * The account NurseServer accepts; every flow here uses the password 123456 with it.
	 */
	static final String PHONE = "13800000001";
	/**
	 * A fresh server for each test, set in setUp.
	 */
	NurseServer server;
	Context app;

	@Before
	public void setUp() throws Exception {
		// Started before any activity is built, so requests sent during setup() reach it.
		server = TestEnv.startServer();
		app = MyApplication.getInstance();
		EMChatManager.getInstance().logout(null); // the IM service outlives the app between tests
	}

	@After
	public void tearDown() {
		// Runs after every test, including failed ones, because JUnit always calls @After.
		TestEnv.endRequests();
	}

	@Test
	public void firstStartShowsTheGuideThenTheMainScreenAndTheNextStartGoesStraightThere() throws Exception {
		// No guide flag is saved yet, so the launcher sends the user to the guide and finishes
		// itself.
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent guide = started(launch, WelcomeActivity.class);
		assertTrue(launch.isFinishing());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		// There are three guide pages, and the start button is pressed on the last one.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		welcome.findViewById(R.id.btn_start).performClick();

		MainActivity main = Robolectric.buildActivity(MainActivity.class, started(welcome, MainActivity.class))
				.setup().get();
		FragmentManager fm = main.getSupportFragmentManager();
		// All three tab fragments already have views after setup, yet only the first tab is shown.
		for (int id : new int[] { R.id.content_0, R.id.content_1, R.id.content_2 }) {
			assertNotNull(fm.findFragmentById(id).getView());
		}
		assertFalse(fm.findFragmentById(R.id.content_0).isHidden());
		assertTrue(fm.findFragmentById(R.id.content_1).isHidden());
		// A second launch now goes straight to the main screen after its delay, which shows that
		// the guide's button saved the flag.
		waitStarted(Robolectric.buildActivity(LaunchActivity.class).setup().get(), MainActivity.class);
	}

	@Test
	public void aNewerVersionOffersTheUpdateWhichIsDownloadedAndTheAppGoesOn() throws Exception {
		// The server now offers 1.0.3 as an optional update, and guideSeen keeps the launcher off
		// the guide.
		server.setVersion("1.0.3", false);
		guideSeen();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// The version reply comes from a background request, so the dialog only appears after
		// waiting.
		TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("1.0.3", text(dialog.findViewById(R.id.tv_version)));
		assertEquals("6.1MB", text(dialog.findViewById(R.id.tv_size)));
		assertTrue(text(dialog.findViewById(R.id.tv_content)).startsWith("1. 优化抢单提醒"));
		dialog.findViewById(R.id.btn_update).performClick();
		// The update is an APK download queued with DownloadManager from the server's version
		// path. After an optional update the launcher still goes on to the main screen.
		assertEquals(server.url() + "/nurse/1/version/nurse-1.0.3.apk", downloaded());
		waitStarted(launch, MainActivity.class);
	}

	@Test
	public void withoutNetworkTheNetworkDialogShowsAndCancelGoesOn() throws Exception {
		networkDown();
		guideSeen();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// No wait is needed here: the network check runs inside setup(), so the dialog exists at
		// once.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("网络不可用", text(dialog.findViewById(R.id.title)));
		dialog.findViewById(R.id.btn_cancel).performClick();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, waitStarted(launch, MainActivity.class))
				.setup().get();
		// With no network, the main screen's banner shows the network tip instead of the login
		// tip.
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_im_net_connect).getVisibility());
		assertEquals("网络连接不可用", text(main.findViewById(R.id.tv_im_net_tip)));
	}

	@Test
	public void theMainScreenStoresCitiesAndHospitalsAndLogsTheSavedAccountIn() throws Exception {
		// The main screen logs in on its own with a saved phone and the MD5 of the password.
		PreferenceUtil.saveString(app, "LoginAccount", PHONE);
		PreferenceUtil.saveString(app, "LoginMM", Encrypt.encryptToMD5("123456"));
		Robolectric.buildActivity(MainActivity.class).setup();
		// Cities, the two hospitals of city 10002 and the login all arrive from the server, so the
		// test polls for all three together.
		TestEnv.waitFor(() -> CitySqlManager.getAll().size() == 3 && HospitalSqlManager.getAll(10002).size() == 2
				&& MyApplication.hasLoginWithNull());
		assertEquals("北京协和医院", HospitalSqlManager.queryNameById(101));
		assertEquals("王丽", MyApplication.getAccount().name);
		// A login also signs the IM client in as the nurse's chat user.
		assertEquals("nurse5001", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void loginRefusesBadFieldsAndTheWrongPasswordThenLogsInAndTheBannerGoes() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View banner = main.findViewById(R.id.view_im_net_connect);
		assertEquals("未登录", text(main.findViewById(R.id.tv_im_net_tip)));
		// Without a login, tapping the banner opens the login screen.
		banner.performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(main, LoginActivity.class))
				.setup().get();
		EditText name = edit(login, R.id.et_name), pwd = edit(login, R.id.et_pass);
		View button = login.findViewById(R.id.btn_login);
		name.setText("");
		// Fields are checked in order: empty account, then empty password, then phone format. Each
		// failure is set as that field's error.
		button.performClick();
		assertEquals("请输入账号", name.getError().toString());
		name.setText(PHONE);
		button.performClick();
		assertEquals("请输入密码", pwd.getError().toString());
		// Eleven digits with a 12 prefix are not a mobile number.
		name.setText("12345678901");
		pwd.setText("123456");
		button.performClick();
		assertEquals("请输入正确的手机号", name.getError().toString());

		name.setText(PHONE);
		pwd.setText("111111");
		button.performClick();
		// The server refuses the wrong password, and its message arrives as an alert after the
		// reply.
		TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("手机号或密码错误", alert());
		pwd.setText("123456");
		button.performClick();
		// On success the login screen closes and the banner hides, both only after the reply,
		// hence the wait.
		TestEnv.waitFor(() -> login.isFinishing() && banner.getVisibility() == View.GONE);
		assertEquals("王丽", MyApplication.getAccount().name);
		// The account and the password's MD5 are saved under the keys the main screen's automatic
		// login reads. The session cookie is saved as well.
		assertEquals(PHONE, PreferenceUtil.getString(app, "LoginAccount", ""));
		assertEquals(Encrypt.encryptToMD5("123456"), PreferenceUtil.getString(app, "LoginMM", ""));
		assertEquals(MyApplication.getAccount().cookie, PreferenceUtil.getString(app, "Cookie", ""));
		assertEquals("nurse5001", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void applyRefusesBadFieldsThenSendsTheFormAndCloses() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View submit = reg.findViewById(R.id.btn_reg_ok);
		// Submit stays disabled until the agreement box is ticked.
		assertFalse(submit.isEnabled());
		reg.findViewById(R.id.ck_agree).performClick();
		EditText name = edit(reg, R.id.et_name), phone = edit(reg, R.id.et_reg_mobile);
		EditText identity = edit(reg, R.id.et_identity_num);
		name.setText("赵敏");
		phone.setText("13912345678");
		identity.setText("110105194912310021");
		// Phone and name are valid here, so only the ID fails: its check digit is wrong, while the
		// same number ending in X passes.
		submit.performClick();
		assertEquals("请输入合法身份证号", identity.getError().toString());
		identity.setText("11010519491231002X");
		phone.setText("1391234");
		submit.performClick();
		assertEquals("请输入合法的手机号", phone.getError().toString());
		phone.setText("13912345678");
		name.setText("赵");
		submit.performClick();
		// A one-character name is refused. Up to this point nothing has reached the server.
		assertEquals("姓名长度不合法", name.getError().toString());
		assertTrue(server.applications().isEmpty());

		name.setText("赵敏");
		submit.performClick();
		TestEnv.waitFor(() -> reg.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13912345678", server.applications().get(0).get("phone").getAsString());
		// The 2 matches the ID number's even sequence digit, which IdcardInfoExtractor reads as 女.
		assertEquals(2, server.applications().get(0).get("sex").getAsInt());
	}

	@Test
	public void passwordResetSendsTheCodeRefusesBadPasswordsAndTheNewOneLogsIn() throws Exception {
		GetPwdActivity reset = Robolectric.buildActivity(GetPwdActivity.class).setup().get();
		edit(reset, R.id.et_phone).setText(PHONE);
		TextView getCode = (TextView) reset.findViewById(R.id.bt_get_code);
		getCode.performClick();
		// The server keeps the code it issued for the phone, and the test then types that code in.
		TestEnv.waitFor(() -> server.authCode(PHONE) != null);
		// While the countdown runs, the button shows the remaining seconds and cannot be clicked.
		assertTrue(text(getCode).endsWith("秒后重新获取"));
		assertFalse(getCode.isClickable());
		edit(reset, R.id.et_code).setText(server.authCode(PHONE));
		reset.findViewById(R.id.bt_next).performClick();
		assertEquals(View.VISIBLE, reset.findViewById(R.id.step_2_layout).getVisibility());

		EditText pwd = edit(reset, R.id.et_new_pwd), confirm = edit(reset, R.id.et_confirm_pwd);
		View commit = reset.findViewById(R.id.bt_commit);
		pwd.setText("abc123");
		confirm.setText("abc124");
		commit.performClick();
		// A mismatch shows as a toast, while a too-short password shows as an alert, so each is
		// read from a different shadow.
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
		pwd.setText("abc");
		confirm.setText("abc");
		commit.performClick();
		assertEquals("密码长度最少为6位", alert());
		pwd.setText("abc123");
		confirm.setText("abc123");
		commit.performClick();
		TestEnv.waitFor(() -> reset.isFinishing());
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// Logging in with the new password proves the server stored it.
		TestEnv.login(PHONE, "abc123");
		assertEquals("王丽", MyApplication.getAccount().name);
	}

	@Test
	public void tabOneAsksForALoginFirstAndBackTwiceLeaves() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentManager fm = main.getSupportFragmentManager();
		main.findViewById(R.id.tab_1).performClick();
		// Tab 1 needs an account. Without one, the login screen opens and the tab stays hidden.
		started(main, LoginActivity.class);
		assertTrue(fm.findFragmentById(R.id.content_1).isHidden());
		TestEnv.login(PHONE, "123456");
		main.findViewById(R.id.tab_1).performClick();
		// The looper is idled so the fragment change has run before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(fm.findFragmentById(R.id.content_1).isHidden());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The first back only warns with a toast; a second back right after it finishes the
		// activity.
		main.onBackPressed();
		assertEquals(app.getString(R.string.logout_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	@Config(shadows = StartJobsTest.GuangzhouGeocoder.class)
	public void aLocationFixIsSavedAndToldToTheMainScreen() throws Exception {
		// The listener list is private in BaseLocUtil, so reflection reads it from the shared
		// BaiduLocationUtil instance.
		Field field = BaseLocUtil.class.getDeclaredField("locFinishedListeners");
		field.setAccessible(true);
		List<?> listeners = (List<?>) field.get(BaiduLocationUtil.getInstance());
		listeners.clear(); // those of the main screens of earlier tests in this process
		Robolectric.buildActivity(MainActivity.class).setup();
		// Building the main screen registers exactly one location listener.
		assertEquals(1, listeners.size());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.13);
		fix.setLongitude(113.26);
		fix.setTime(System.currentTimeMillis());
		// The fix is planted as the GPS provider's last known location for the app to read.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		TestEnv.waitFor(() -> {
			// Each poll advances the clock by a second, so timed location work can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return listeners.isEmpty(); // the main screen's listener was told and left
		});
		// The city and province are the shadow geocoder's names without 市 and 省. The coordinates
		// are saved as text.
		assertEquals("广州", PreferenceUtil.getString(app, "location_city", ""));
		assertEquals("23.13", PreferenceUtil.getString(app, "location_lat", ""));
		assertEquals("113.26", PreferenceUtil.getString(app, "location_lng", ""));
		assertEquals("广东", LocManager.getProvince());
	}

	@Test
	public void anUncaughtExceptionLeavesAFileInTheCrashFolder() throws Exception {
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		// MyApplication installs the crash handler at start, so it is already the default handler
		// before the test changes anything.
		assertTrue(installed instanceof CrashHandler);
		Throwable[] handedOn = new Throwable[1];
		// a harmless handler stands for the system's one that the crash handler hands on to
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		try {
			// init runs again after the swap, so the crash handler records the lambda above as the
			// handler it passes crashes on to.
			CrashHandler.getInstance().init(app);
			Thread thread = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			thread.start();
			// join returns only after the thread has died, and the uncaught handler runs before
			// that, so the file exists when it is looked for.
			thread.join();
		} finally {
			// The earlier handler is restored even if starting or joining the thread throws.
			Thread.setDefaultUncaughtExceptionHandler(installed);
		}
		File dir = new File(MyApplication.getInstance().getCrashDir());
		assertTrue(dir.getPath().endsWith("axpz/n/crash"));
		File[] files = dir.listFiles();
		// The one crash writes exactly one report, named crash_nurse_ and holding the exception's
		// message.
		assertEquals(1, files.length);
		assertTrue(files[0].getName().startsWith("crash_nurse_"));
		assertTrue(new String(Files.readAllBytes(files[0].toPath())).contains("boom"));
		assertEquals("boom", handedOn[0].getMessage());
	}

	/** The Geocoder's answer for any point. */
	@Implements(Geocoder.class)
	public static class GuangzhouGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener listener) {
			Address a = new Address(Locale.CHINA);
			a.setAdminArea("广东省");
			a.setLocality("广州市");
			a.setSubLocality("天河区");
			listener.onGeocode(Collections.singletonList(a));
		}
	}

	static void guideSeen() {
		// Marks the guide as seen at version 2, so LaunchActivity skips WelcomeActivity and heads
		// for the main screen.
		PreferenceUtil.saveBoolean(MyApplication.getInstance(), "welcome_page", true);
		PreferenceUtil.saveInt(MyApplication.getInstance(), "welcome_page_version", 2);
	}

	static void networkDown() {
		// With no active network info, the app's connectivity check sees no network.
		shadowOf((ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** The URI of the only download enqueued. */
	static String downloaded() {
		DownloadManager dm = (DownloadManager) MyApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
		// Fails unless exactly one download was queued.
		assertEquals(1, shadowOf(dm).getRequestCount());
		return shadowOf(shadowOf(dm).getRequest(0)).getUri().toString();
	}

	static Intent started(Activity from, Class<?> cls) {
		// Takes the intent off the started queue, so a second call sees the next one. Fails with a
		// NullPointerException if nothing was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Lets the clock run (replies, the 500 ms before the main screen) until the activity starts another. */
	static Intent waitStarted(Activity from, Class<?> cls) throws Exception {
		// Each poll advances the main looper by 100 ms. peek leaves the intent queued, so
		// started() can take and check it.
		TestEnv.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(from).peekNextStartedActivity() != null;
		});
		return started(from, cls);
	}

	static EditText edit(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static String alert() {
		// Reads only the latest AlertDialog's message; other dialogs are not seen here.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
