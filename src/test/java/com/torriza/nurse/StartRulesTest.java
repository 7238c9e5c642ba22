/*
 * Tests the branches beside the main start flows against a fresh NurseServer, using
 * StartJobsTest's helpers for started intents, fields and alerts. setUp marks the guide as seen in
 * every test, so a LaunchActivity heads for the update check and then the main screen unless a
 * test's own steps stop it. Replies come from background requests, so the tests poll with
 * TestEnv.waitFor while moving the main looper's clock by hand.
 */
package com.torriza.nurse;

import static com.torriza.nurse.StartJobsTest.alert;
import static com.torriza.nurse.StartJobsTest.edit;
import static com.torriza.nurse.StartJobsTest.started;
import static com.torriza.nurse.StartJobsTest.text;
import static com.torriza.nurse.StartJobsTest.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.nurse.fragment.my.FragmentMyComments;
import com.torriza.nurse.fragment.my.FragmentMyMain;
import com.torriza.nurse.fragment.my.FragmentMySetting;
import com.torriza.nurse.welcome.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.NurseServer;

/** The rules the start flows rest on: the upgrade's branches, failures at start, refusals, the My tab's rows. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {
	NurseServer server;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.startServer();
		StartJobsTest.guideSeen();
	}

	@After
	public void tearDown() {
		TestEnv.endRequests();
	}

	private LaunchActivity launchWithUpdate(boolean force) throws Exception {
		// setVersion's second argument makes the update forced.
		server.setVersion("1.0.3", force);
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// Returns only once the update dialog is up, so callers can read it at once.
		TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return launch;
	}

	@Test
	public void aForcedUpdateClosesTheApp() throws Exception {
		LaunchActivity launch = launchWithUpdate(true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_force).getVisibility());
		dialog.findViewById(R.id.btn_update).performClick();
		assertTrue(StartJobsTest.downloaded().endsWith("nurse-1.0.3.apk"));
		// Eleven seconds on the clock let the delayed close run. The launcher finishes without
		// starting the main screen, so the app ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertTrue(launch.isFinishing());
		assertNull(shadowOf(launch).getNextStartedActivity());
	}

	@Test
	public void laterSkipsAnOptionalUpdate() throws Exception {
		LaunchActivity launch = launchWithUpdate(false);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		waitStarted(launch, MainActivity.class);
		// Choosing later queues no download.
		assertEquals(0, shadowOf((DownloadManager) MyApplication.getInstance()
				.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	@Test
	public void anUnreachableServerAtStartStillLeadsToTheMainScreen() throws Exception {
		// With the server gone, the version request fails, yet the launcher still moves on to the
		// main screen.
		server.stop();
		waitStarted(Robolectric.buildActivity(LaunchActivity.class).setup().get(), MainActivity.class);
	}

	@Test
	public void theNetworkDialogOffersTheWirelessSettings() throws Exception {
		StartJobsTest.networkDown();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// The dialog's OK button opens the system wireless settings.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(launch).getNextStartedActivity().getAction());
	}

	@Test
	public void theGuideOpenedAgainJustCloses() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		((ViewPager) welcome.findViewById(R.id.viewpager)).setCurrentItem(2);
		// The guide is already marked seen by setUp, so the start button only closes the guide and
		// starts nothing.
		welcome.findViewById(R.id.btn_start).performClick();
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void loginLinksOpenPasswordResetAndApply() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget_pass).performClick();
		started(login, GetPwdActivity.class);
		login.findViewById(R.id.tv_reg).performClick();
		started(login, RegisterActivity.class);
	}

	@Test
	public void applyRefusesANameStartingWithADigitAndAKnownPhone() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View submit = reg.findViewById(R.id.btn_reg_ok);
		EditText name = edit(reg, R.id.et_name);
		reg.findViewById(R.id.ck_agree).performClick();
		name.setText("1赵敏");
		edit(reg, R.id.et_reg_mobile).setText("13800000001");
		edit(reg, R.id.et_identity_num).setText("440524188001010014");
		submit.performClick();
		// A name beginning with a digit is refused before anything is sent.
		assertEquals("用户名不能以数字开头", name.getError().toString());

		name.setText("赵强");
		submit.performClick();
		// The button stays disabled while the request is out. It is enabled again once the reply,
		// which refuses a phone that has already applied, is handled.
		assertFalse(submit.isEnabled());
		TestEnv.waitFor(() -> submit.isEnabled());
		assertEquals("该手机号已申请", alert());
		// The refusal shows both the server's alert and a failure toast. The form stays open and
		// no application is stored.
		assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
		assertTrue(server.applications().isEmpty());
		reg.findViewById(R.id.ck_agree).performClick();
		// Clicking ck_agree again unticks it, which disables submit again.
		assertFalse(submit.isEnabled());
	}

	@Test
	public void applyShowsATakenOrPickedPictureAndSkipsACancelledOrUnreadableOne() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		ImageView icon = (ImageView) reg.findViewById(R.id.icon);
		// Two real PNG files: the camera's temporary file, and a picked file without an extension
		// in the same folder.
		File temp = picture(Constant.CAMERA_TEMP_FILE), noExt = picture(temp.getParent() + "/picked");
		// Request code 3000 is the camera result. A cancel keeps the temporary file and shows no
		// picture.
		reg.onActivityResult(3000, Activity.RESULT_CANCELED, null);
		assertTrue(temp.exists());
		assertNull(icon.getDrawable());
		// An OK result reads the temporary file even with null data, shows it, and deletes the
		// file.
		reg.onActivityResult(3000, Activity.RESULT_OK, null);
		assertFalse(temp.exists());
		assertTrue(icon.getDrawable() != null);

		// a picked file without an extension, then an answer without the file path column
		for (String[] row : new String[][] { { "_data", noExt.getPath() }, { "_id", "1" } }) {
			icon.setImageDrawable(null);
			MatrixCursor cursor = new MatrixCursor(new String[] { row[0] });
			cursor.addRow(new Object[] { row[1] });
			Uri uri = Uri.parse("content://gallery/" + row[0]);
			// Only these four cursor calls are passed through to the MatrixCursor, which has one
			// column and one row.
			shadowOf(reg.getContentResolver()).setCursor(uri, new BaseCursor() {
				public boolean moveToFirst() { return cursor.moveToFirst(); }
				public int getColumnIndex(String name) { return cursor.getColumnIndex(name); }
				public String getString(int i) { return cursor.getString(i); }
				public void close() { cursor.close(); }
			});
			// Request code 3001 is a pick. The URI is resolved through the content resolver to the
			// _data path, and the cursor is closed in both cases.
			reg.onActivityResult(3001, Activity.RESULT_OK, new Intent().setData(uri));
			assertTrue(cursor.isClosed());
			// The file without an extension still shows. An answer with only _id gives no picture
			// and ends in the 获取图片失败 toast.
			assertEquals(row[0].equals("_data"), icon.getDrawable() != null);
		}
		assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
	}

	private static File picture(String path) throws Exception {
		// Writes a 4×4 PNG at the given path, creating any missing parent folders first.
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void passwordResetRefusesAWrongCodeStepsBackAndTheCountdownEnds() throws Exception {
		GetPwdActivity reset = Robolectric.buildActivity(GetPwdActivity.class).setup().get();
		EditText phone = edit(reset, R.id.et_phone);
		TextView getCode = (TextView) reset.findViewById(R.id.bt_get_code);
		phone.setText("");
		getCode.performClick();
		// An empty phone is refused on the field before any request is sent.
		assertEquals("请输入手机号码", phone.getError().toString());
		phone.setText("13900000000");
		getCode.performClick();
		TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// The server refuses an unknown phone with an alert.
		assertEquals("手机号未注册", alert());
		phone.setText("13800000002");
		reset.findViewById(R.id.bt_next).performClick();
		// Next needs a code, but not one that was sent for this phone. The code is only judged
		// when the new password is committed.
		assertEquals("请输入验证码", edit(reset, R.id.et_code).getError().toString());

		edit(reset, R.id.et_code).setText("000000");
		reset.findViewById(R.id.bt_next).performClick();
		edit(reset, R.id.et_new_pwd).setText("abc123");
		edit(reset, R.id.et_confirm_pwd).setText("abc123");
		TextView commit = (TextView) reset.findViewById(R.id.bt_commit);
		commit.performClick();
		// While the commit is pending, the button reads 提交中... and is disabled. The reply puts
		// back 确定 and enables it again.
		assertEquals("提交中...", text(commit));
		TestEnv.waitFor(() -> commit.isEnabled());
		assertEquals("验证码错误", alert());
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		assertEquals("确定", text(commit));

		reset.onBackPressed();
		// Back from step two returns to step one instead of leaving the screen.
		assertEquals(View.VISIBLE, reset.findViewById(R.id.step_1_layout).getVisibility());
		getCode.performClick();
		// After 61 seconds the countdown has ended and the button can be clicked again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取验证码", text(getCode));
		assertTrue(getCode.isClickable());
		reset.onBackPressed();
		// Back on step one closes the screen.
		assertTrue(reset.isFinishing());
	}

	@Test
	public void myTabRowsAskForAnAccountWhereNeededAndBackLeavesARow() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View my = main.getSupportFragmentManager().findFragmentById(R.id.content_2).getView();
		// Without a login, the My tab names no user.
		assertEquals("未登录", text(my.findViewById(R.id.tv_name)));
		my.findViewById(R.id.item_knock).performClick();
		// Rows that need an account open the login screen and leave the tab's inner page
		// unchanged.
		started(main, LoginActivity.class);
		assertTrue(top(main) instanceof FragmentMyMain);
		my.findViewById(R.id.item_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The settings row needs no account and swaps the inner page.
		assertTrue(top(main) instanceof FragmentMySetting);
		main.onBackPressed();
		// Back pops the inner page first, without finishing the activity.
		assertTrue(top(main) instanceof FragmentMyMain);
		assertFalse(main.isFinishing());

		TestEnv.login("13800000001", "123456");
		main.findViewById(R.id.tab_0).performClick();
		// After a login, leaving the tab and coming back refreshes the name.
		main.findViewById(R.id.tab_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("王丽", text(my.findViewById(R.id.tv_name)));
		my.findViewById(R.id.item_comment).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top(main) instanceof FragmentMyComments);
	}

	private static Fragment top(MainActivity main) {
		// The My tab fragment shows its pages in R.id.my_layout through its child fragment
		// manager; this returns the page currently there.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_2).getChildFragmentManager()
				.findFragmentById(R.id.my_layout);
	}
}
