/*
 * Runs the app under Robolectric from the splash screen to home and through its four bottom tabs,
 * saving a PNG of the window after each step under target/screens. settle advances the main
 * looper's clock and also lets real time pass for worker threads. follow builds the activity the
 * previous one asked to start, because Robolectric only records the started intent. shot renders
 * the decor view into a bitmap. Other tests reuse these helpers, mainly startToHome.
 */
package com.torvivex.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import android.support.v4.view.ViewPager;

import com.torvivex.client.activity.SplashActivity;
import com.torvivex.client.activity7561.R;

import unnamed.ForumTest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/** The start command: the app under Robolectric as its host, against the forum server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceSpinnerShadow.class)
public class StartRun extends ForumTest {
	/** Drives the main looper and background work for a while. */
	public static void settle(long millis) throws Exception {
		// Each 100 ms of looper time is paired with 20 ms of real sleep. settle(1000) therefore
		// runs ten steps and gives background threads about 200 ms of wall time to post results.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Follows the next started activity, if any. */
	public static Activity follow(Activity from) {
		// getNextStartedActivity removes the intent it returns, so repeated calls walk the started
		// intents in order.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) return null;
		System.out.println("start: " + next.getComponent());
		// The intent is passed on so the new activity can read its extras. setup takes it through
		// create, start, resume and visible.
		return (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> classOf(Intent i) {
		try {
			return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		// Math.max avoids a zero-size bitmap when the window was never laid out.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// The directory is made relative to the working directory. The result of mkdirs is
		// ignored, since the directory may already exist.
		new File("target/screens").mkdirs();
		try (FileOutputStream o = new FileOutputStream("target/screens/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	/** First run: splash, the guide's three pages, then home. */
	public static Activity startToHome() throws Exception {
		Activity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle(1000);
		shot(a, "0-splash");
		Activity guide = follow(a);
		settle(1000);
		shot(guide, "1-guide");
		((ViewPager) guide.findViewById(R.id.guide_view)).setCurrentItem(2);
		settle(500);
		// Paging to index 2 first makes the third page's view the one being clicked.
		guide.findViewById(R.id.guide_view_3).performClick();
		Activity main = follow(guide);
		settle(3000);
		// This click comes after a 3 s settle, once the home screen has drawn btn_known.
		main.findViewById(R.id.btn_known).performClick();
		return main;
	}

	@Test
	public void run() throws Exception {
		Activity main = startToHome();
		// Names and ids are paired by index. Screens are numbered from 2, after splash 0 and guide
		// 1; for example, i=1 saves "3-forum".
		String[] tabs = { "focus", "forum", "community", "me" };
		int[] ids = { R.id.main_foot_bar_focus, R.id.main_foot_bar_forum, R.id.main_foot_bar_community, R.id.main_foot_bar_me };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(ids[i]).performClick();
			settle(3000);
			shot(main, (i + 2) + "-" + tabs[i]);
		}
		// A later run: the splash waits for the cover load and its 4 s timeout, then goes home.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 5 s covers the 4 s timeout with room to spare.
		settle(5000);
		shot(splash, "6-splash-again");
		Activity next = follow(splash);
		settle(3000);
		shot(next, "7-home-again");
	}
}
