/*
 * Gives every test the same start and the same way to wait. startServer stops the previous
 * NurseServer, empties the EventBus singleton, starts a new server and saves its url as the app's
 * root. Replies arrive on network threads, so waitFor and settle keep running the Robolectric main
 * looper until a condition holds or no more work arrives. Call startServer before building
 * activities, login once the app is up, and endRequests in teardown.
 */
package com.torriza.nurse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.http.RequestManager;
import com.mylib.security.Encrypt;
import com.torriza.nurse.util.GetPublicData;
import com.torriza.nurse.util.PreferenceUtil;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.simple.eventbus.EventBus;

import server.NurseServer;

/** Shared by the tests: the back-end replacement, the setting that points the app at it, waiting on replies. */
public class TestEnv {
	/**
	 * Kept between tests so startServer can stop the previous instance before it starts another.
	 */
	public static NurseServer server;

	/**
	 * A fresh server for each test, with the app's http_url_root pointed at it. The screens of earlier tests (still
	 * registered on the process-wide event bus) are dropped from it, so they no longer answer this test's events.
	 */
	public static NurseServer startServer() throws Exception {
		if (server != null) {
			server.stop();
		}
		// Setting the bus's private static field to null drops every subscriber at once; if the
		// library's field has another name, getDeclaredField throws NoSuchFieldException.
		Field bus = EventBus.class.getDeclaredField("instance");
		bus.setAccessible(true);
		bus.set(null, null);
		server = NurseServer.start();
		// Saved before any activity is built, so the app's requests go to this server.
		PreferenceUtil.saveString(MyApplication.getInstance(), "http_url_root", server.url());
		return server;
	}

	/** Cancels the requests still on their way, so that no reply reaches the next test's start. */
	public static void endRequests() {
		RequestManager.getInstance().init(MyApplication.getInstance());
	}

	/** Idles the main looper until the condition holds (replies come from Volley's threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second budget. The condition is checked after each idle, so one that already holds
		// returns without sleeping.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// A short sleep lets the network threads post their replies before the next idle.
			Thread.sleep(20);
		}
	}

	/**
	 * Logs in through the app's own auto-login with a saved account. Replies still on their way are let in first and
	 * after, so that a screen's request refused before the login can't start a second, late login.
	 */
	public static void login(String phone, String password) throws Exception {
		settle();
		PreferenceUtil.saveString(MyApplication.getInstance(), "LoginAccount", phone);
		// The password is stored hashed with Encrypt.encryptToMD5, not as plain text.
		PreferenceUtil.saveString(MyApplication.getInstance(), "LoginMM", Encrypt.encryptToMD5(password));
		GetPublicData.autoLogin();
		waitFor(() -> MyApplication.hasLoginWithNull());
		settle();
	}

	/** Idles the main looper until nothing has reached it for 300 ms. */
	public static void settle() throws Exception {
		// The quiet window restarts whenever the looper had work, so settle returns only after 300
		// ms in a row with nothing queued; a steady stream of posts keeps it looping, with no
		// timeout.
		long quiet = System.currentTimeMillis();
		while (System.currentTimeMillis() - quiet < 300) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quiet = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
	}
}
