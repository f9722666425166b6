/*
 * Launches Welcome under Robolectric against the local news server held in the inherited server
 * field, then follows where it leads. A later run is simulated by writing "1" under
 * APP_FIRST_START before setup. Without that value, Welcome opens FirstStartAct and stays behind.
 * Channels load off the main thread, so each test waits through waitFor until channels() sees the
 * stored rows, and it advances the main looper so delayed hand-offs fire. The last test stops the
 * server and restarts it on the same port to show that the start button retries.
 */
package com.zennelio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zennelio.news.fragment.NewsFragmentTest.page;
import static com.zennelio.news.fragment.NewsFragmentTest.rows;
import static com.zennelio.news.fragment.NewsFragmentTest.list;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zennelio.news.app.AppApplication;
import com.zennelio.news.bean.ChannelItem;
import com.zennelio.news.bean.ChannelManage;
import com.zennelio.news.entity.NewsShortInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.server.NewsServer;

/** The app's start: Welcome on a later run and on the first run. */
public class WelcomeTest extends ServerTestBase {

	/**
	 * AppApplication keeps these in static fields, which outlive a single test. Clearing them
	 * means no login, cached cominfos or pending message-tab switch carries over into the next
	 * test.
	 */
	@Before
	public void resetStatics() {
		AppApplication.user = null;
		AppApplication.cominfos = null;
		AppApplication.isTabInfoFragment = false;
	}

	/**
	 * Reads the stored user channels anew on every call, so a waitFor condition sees rows that a
	 * background load writes later.
	 */
	private static List<ChannelItem> channels() {
		return ChannelManage.getManage(AppApplication.getInstance().getSQLHelper()).getUserChannel();
	}

	@Test
	public void laterRunLoadsDefaultChannelsAndOpensMainScreenWithNews() {
		// commit() writes synchronously, so the value is in place before Welcome reads it during
		// setup.
		AppApplication.getInstance().getSharedPreferences("APP_FIRST_START", Context.MODE_PRIVATE).edit()
				.putString("APP_FIRST_START", "1").commit();
		ActivityController<Welcome> welcome = Robolectric.buildActivity(Welcome.class).setup();
		waitFor("default channels", () -> channels().size() == 4);
		assertEquals("要闻", channels().get(0).getName());
		assertEquals(8, channels().get(3).getId());

		// The hand-off to the main screen is posted with a delay on the main looper. Idling 2500
		// ms lets it run before the next started activity is read.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(welcome.get()).getNextStartedActivity();
		assertEquals(MainNew2Activity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.get().isFinishing());

		MainNew2Activity main = Robolectric.buildActivity(MainNew2Activity.class, next).setup().get();
		// page() returns null until the channel-1 page has a view, so the condition checks for it
		// before counting rows.
		waitFor("home news rows", () -> page(main, 1) != null && rows(list(page(main, 1))) > 0);
		ListView lv = list(page(main, 1));
		assertEquals(10, rows(lv));
		// newest first; positions 0 and 1 are the pull header and the search header
		assertEquals("全国多地迎来降温天气", ((NewsShortInfo) lv.getItemAtPosition(2)).getTitle());
	}

	@Test
	public void firstRunPassesThroughFirstStartActToMainScreen() {
		ActivityController<Welcome> welcome = Robolectric.buildActivity(Welcome.class).setup();
		Intent first = shadowOf(welcome.get()).getNextStartedActivity();
		assertEquals(FirstStartAct.class.getName(), first.getComponent().getClassName());
		// Welcome stays behind and does not go on to the main screen by itself
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertFalse(welcome.get().isFinishing());
		assertEquals(null, shadowOf(welcome.get()).getNextStartedActivity());
		// The first run already stores "1", so the next launch takes the later-run path even
		// though Welcome has not moved on.
		assertEquals("1", AppApplication.getInstance().getSharedPreferences("APP_FIRST_START", Context.MODE_PRIVATE)
				.getString("APP_FIRST_START", null));

		FirstStartAct act = Robolectric.buildActivity(FirstStartAct.class, first).setup().get();
		// Waiting for the channels first means the click goes straight to the main screen instead
		// of fetching them.
		waitFor("default channels", () -> channels().size() == 4);
		act.findViewById(R.id.first_start_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent main = shadowOf(act).getNextStartedActivity();
		assertNotNull(main);
		assertEquals(MainNew2Activity.class.getName(), main.getComponent().getClassName());
		assertTrue(act.isFinishing());
		// Moving on from FirstStartAct also finishes the Welcome left behind.
		assertTrue(welcome.get().isFinishing());
	}

	@Test
	public void laterRunDropsSavedChannelsTheServerNoLongerHas() {
		AppApplication.getInstance().getSharedPreferences("APP_FIRST_START", Context.MODE_PRIVATE).edit()
				.putString("APP_FIRST_START", "1").commit();
		// initDefaultChannel replaces the stored list with 5, 99, 1 in that order. The server has
		// no channel 99, so syncing leaves 5 then 1, in the saved order.
		ChannelManage.getManage(AppApplication.getInstance().getSQLHelper()).initDefaultChannel(Arrays.asList(
				new ChannelItem(5, "财经"), new ChannelItem(99, "旧栏目"), new ChannelItem(1, "要闻")));
		Robolectric.buildActivity(Welcome.class).setup();
		waitFor("channels synced", () -> channels().size() == 2);
		assertEquals(5, channels().get(0).getId());
		assertEquals(1, channels().get(1).getId());
	}

	@Test
	public void firstRunStartButtonRetriesChannelsAfterNetworkFailure() {
		// The port is kept so the restarted server answers on the address the app already uses.
		int port = server.getPort();
		server.stop();
		ActivityController<Welcome> welcome = Robolectric.buildActivity(Welcome.class).setup();
		FirstStartAct act = Robolectric.buildActivity(FirstStartAct.class,
				shadowOf(welcome.get()).getNextStartedActivity()).setup().get();
		act.findViewById(R.id.first_start_btn).performClick();
		waitFor("failure notice", () -> "网络错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// The failed fetch leaves the channel table empty and opens nothing.
		assertNull(shadowOf(act).getNextStartedActivity());
		assertTrue(channels().isEmpty());

		server = NewsServer.start(port);
		// The second click fetches the four channels, stores them and opens the main screen,
		// finishing both activities.
		act.findViewById(R.id.first_start_btn).performClick();
		waitFor("main screen", () -> act.isFinishing());
		assertEquals(MainNew2Activity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals(4, channels().size());
		assertTrue(welcome.get().isFinishing());
	}
}
