/*
 * TestEnv.startServer runs first so the app's first requests have a server to reach. The loop then
 * hops along started intents while the main looper is advanced by hand. The screen it reaches is
 * laid out, its texts are gathered depth-first, and it is drawn to a bitmap.
 */
package com.torriza.nurse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): plays the host's part. Starts the back-end replacement, points the app at it, launches
 * the manifest's launcher activity, follows the activities the app starts, then prints the screen it reaches and
 * saves it as target/screen.png. Run by name only: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		TestEnv.startServer();
		// The launch intent names the manifest's launcher activity, so no activity class is named
		// here.
		Intent intent = MyApplication.getInstance().getPackageManager()
				.getLaunchIntentForPackage(MyApplication.getInstance().getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		for (int i = 0; i < 10; i++) {
			// Each hop runs 20 rounds of 50 ms real sleep, which lets background replies arrive,
			// and 100 ms of looper time, which runs delayed posts. There are at most ten hops.
			for (int t = 0; t < 20; t++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				// If nothing was started, a live activity is the landing screen. A finishing one
				// may still start its successor, so the wait goes on.
				if (!activity.isFinishing()) {
					break;
				}
				continue;
			}
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
		View root = activity.getWindow().getDecorView();
		// A fixed 480×800 layout gives the text dump and the PNG the same size whatever display is
		// emulated.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== screen: " + activity.getClass().getName() + "  title: " + activity.getTitle());
		System.out.println("== texts:" + texts);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved target/screen.png");
		TestEnv.server.stop();
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden or zero-width view is skipped along with its whole subtree, so the texts of
		// hidden fragments stay out of the dump.
		if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
