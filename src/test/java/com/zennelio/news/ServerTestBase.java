/*
 * Gives each test a new NewsServer on a free port and points the app's static URLs at it before
 * any screen is built. After the test, stopServer waits for ServicesTool's request executor to
 * drain, stops image loading and stops the server. It then empties the queues of the app's timers
 * so no tick lands in a later test. Subclasses call waitFor to let replies from background threads
 * reach the main looper.
 */
package com.zennelio.news;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.news.constant.UrlConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import pri.zxw.library.tool.ServicesTool;
import stub.server.NewsServer;

/** Starts a fresh stand-in server for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected NewsServer server;

	@Before
	public void startServer() {
		// Port 0 lets the system pick a free port; getPort reports the one in use.
		server = NewsServer.start(0);
		UrlConstant.APIUrl = "http://127.0.0.1:" + server.getPort();
		// Pictures resolve against the same server, so image loads also reach it.
		UrlConstant.ImgUrlBase = UrlConstant.APIUrl;
	}

	/**
	 * The screens' requests are answered within the test, and their pictures still loading are
	 * dropped with it. Screens that the test left open keep their timers (gallery and bubble
	 * ticks); emptied here, no tick of theirs reaches a later test.
	 */
	@After
	public void stopServer() throws ReflectiveOperationException {
		// EXECUTOR is private and static, so it is read by reflection. The wait ends only when no
		// request is queued or running, so no reply reaches a stopped server or a later test.
		Field executor = ServicesTool.class.getDeclaredField("EXECUTOR");
		executor.setAccessible(true);
		ThreadPoolExecutor requests = (ThreadPoolExecutor) executor.get(null);
		waitFor("the screens' requests", () -> requests.getQueue().isEmpty() && requests.getActiveCount() == 0);
		ImageLoader.getInstance().stop();
		server.stop();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// the app's timers are unnamed: "Timer-0", "Timer-1", ...
			if (t.getClass().getName().equals("java.util.TimerThread") && t.getName().startsWith("Timer-")) {
				Field queueField = t.getClass().getDeclaredField("queue");
				queueField.setAccessible(true);
				Object queue = queueField.get(t);
				Method clear = queue.getClass().getDeclaredMethod("clear");
				clear.setAccessible(true);
				// The queue is cleared under its own lock, the lock the timer thread takes while
				// picking its next task, so the clear cannot interleave with a run.
				synchronized (queue) {
					clear.invoke(queue);
				}
			}
		}
	}

	/** Runs the main looper until the condition holds (replies come from background threads). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Gives the condition 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs every task due on the paused main looper, including callbacks that background
			// threads posted since the last poll.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so one met at the last poll still
			// passes. fail throws an AssertionError, which ends the loop.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// Sleeps briefly between polls so background threads can make progress.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
