/*
 * Drives a full app start under Robolectric with native graphics. It marks the first-start
 * preference so Welcome takes its later-run path, builds Welcome, and polls until Welcome starts
 * another activity. It then builds MainNew2Activity from that intent and waits for the home news
 * page to have rows. After idling long enough for pictures to load, it prints the text of every
 * visible TextView in tree order and renders the decor view into a PNG under target. Polling and
 * the fixed idles are needed because loading runs on other threads and lands only through posted
 * main-looper work.
 */
package com.zennelio.news;

import static com.zennelio.news.fragment.NewsFragmentTest.list;
import static com.zennelio.news.fragment.NewsFragmentTest.page;
import static com.zennelio.news.fragment.NewsFragmentTest.rows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennelio.news.app.AppApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app: the stand-in server, then Welcome (a later run, so it loads the default channels
 * itself) with the real AppApplication, on to the main screen with the home news. Prints the
 * screen's visible texts and writes target/app-main-screen.png.
 *
 * <p>Not a test (kept out of the default run by its name):
 * {@code mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false}
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends ServerTestBase {

	@Test
	public void launch() throws Exception {
		System.out.println("stand-in server: " + com.zennelio.news.constant.UrlConstant.APIUrl);
		// not the first run: Welcome goes on to the main screen by itself
		AppApplication.getInstance().getSharedPreferences("APP_FIRST_START", Context.MODE_PRIVATE).edit()
				.putString("APP_FIRST_START", "1").commit();
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		Intent next = null;
		// Polls for at most 15 seconds. Each round advances the looper clock by 100 ms, sleeps 20
		// ms of real time so background threads can progress, and then checks whether Welcome has
		// started an activity.
		long end = System.currentTimeMillis() + 15000;
		while (next == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			next = shadowOf(welcome).getNextStartedActivity();
		}
		if (next == null) {
			throw new AssertionError("Welcome did not open the main screen");
		}
		// The captured intent is passed through, so MainNew2Activity receives whatever extras
		// Welcome put in it.
		MainNew2Activity main = Robolectric.buildActivity(MainNew2Activity.class, next).setup().get();
		waitFor("home news", () -> page(main, 1) != null && rows(list(page(main, 1))) > 0);
		// let the list's pictures arrive
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A final one-second advance of the looper clock runs delayed posts that the plain idle()
		// calls above leave pending.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		View decor = main.getWindow().getDecorView();
		System.out.println("---- " + main.getClass().getSimpleName() + ": visible texts ----");
		printTexts(decor);
		System.out.println("----");

		// The bitmap takes the decor view's laid-out size, which follows from the Config
		// qualifiers. It is filled with opaque white first, so areas the views leave transparent
		// are not written as clear pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFFFFFF);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/app-main-screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + decor.getWidth() + "x" + decor.getHeight() + " written to " + png.getAbsolutePath());
	}

	/** The text of every TextView that is shown and at least partly on the screen, in tree order. */
	private static void printTexts(View v) {
		// A view that is not shown, or that lies wholly off screen, is skipped together with all
		// its children. Clipped rows below the bottom edge therefore print nothing.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// TextViews with empty text are left out, so layout placeholders do not add blank lines.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
