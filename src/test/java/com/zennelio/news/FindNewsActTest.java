/*
 * Covers the bubble screen of keywords in two hosts. In FindNewsAct, opened from the My tab, the
 * test checks the bubble set, the search intent a bubble starts, and that the bubbles are cleared
 * on stop and rebuilt on restart. In MainNewActivity's Discover tab, it reads FindFragment's
 * private timer by reflection and proves it cancelled once the view or the tab goes. Statics and
 * stored channels are reset first, since the main screens read them.
 */
package com.zennelio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zennelio.news.app.AppApplication;
import com.zennelio.news.fragment.FindFragment;
import com.zennelio.news.fragment.MySettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/** 发现新闻, opened from the My tab: keyword bubbles that open the search. */
public class FindNewsActTest extends ServerTestBase {

	/**
	 * The keywords the bubbles must show. Checks compare them as sets, so order and repeats do not
	 * matter.
	 */
	private static final List<String> KEYWORDS = Arrays.asList("地铁", "手机", "马拉松", "新能源", "电影节", "公园");

	@Before
	public void resetStatics() {
		AppApplication.user = null;
		AppApplication.cominfos = null;
		AppApplication.isTabInfoFragment = false;
		MainNew2ActivityTest.storeDefaultChannels();
	}

	/**
	 * Gathers the text of every child Button. It fails if any child's layout width is not
	 * positive, which would mean a bubble was added without a size.
	 */
	private static Set<String> bubbles(RelativeLayout lay) {
		Set<String> names = new HashSet<>();
		for (int i = 0; i < lay.getChildCount(); i++) {
			names.add(((Button) lay.getChildAt(i)).getText().toString());
			assertTrue("every bubble has a size", lay.getChildAt(i).getLayoutParams().width > 0);
		}
		return names;
	}

	@Test
	public void bubblesOpenSearchAndComeBackAfterIt() {
		MainNew2Activity main = Robolectric.buildActivity(MainNew2Activity.class).setup().get();
		MainNew2ActivityTest.tab(main, R.id.rbMy, MySettingFragment.class).findViewById(R.id.f_my_find_lay).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FindNewsAct.class.getName(), intent.getComponent().getClassName());

		ActivityController<FindNewsAct> find = Robolectric.buildActivity(FindNewsAct.class, intent).setup();
		RelativeLayout lay = (RelativeLayout) find.get().findViewById(R.id.f_find_lay);
		waitFor("bubbles", () -> lay.getChildCount() > 0);
		// every keyword floats up once; the rows at the start outnumber the keywords, so one comes twice
		assertEquals(new HashSet<>(KEYWORDS), bubbles(lay));

		// Any bubble would do. Its text must reach SearchNewsAct under FindFragment.SEARCH_KEY.
		Button bubble = (Button) lay.getChildAt(2);
		bubble.performClick();
		Intent searchIntent = shadowOf(find.get()).getNextStartedActivity();
		assertEquals(SearchNewsAct.class.getName(), searchIntent.getComponent().getClassName());
		assertEquals(bubble.getText().toString(), searchIntent.getStringExtra(FindFragment.SEARCH_KEY));

		// the search covers the screen, and on return the bubbles start over
		find.pause().stop();
		assertEquals(0, lay.getChildCount());
		// After restart, exactly one bubble per keyword is placed (6 children), unlike the first
		// round, which can repeat one.
		find.restart().start().resume();
		assertEquals(KEYWORDS.size(), lay.getChildCount());
		assertEquals(new HashSet<>(KEYWORDS), bubbles(lay));
		// performClick returns true only when a click listener is set. That listener must finish
		// the activity.
		assertTrue(find.get().findViewById(R.id.back).performClick());
		assertTrue(find.get().isFinishing());
	}

	/**
	 * Reads FindFragment's private field named "timer". Renaming that field breaks this test at
	 * run time, not at compile time.
	 */
	private static Timer timer(Fragment find) throws ReflectiveOperationException {
		Field field = FindFragment.class.getDeclaredField("timer");
		field.setAccessible(true);
		return (Timer) field.get(find);
	}

	/**
	 * Timer.schedule throws IllegalStateException once the timer is cancelled. Reaching fail
	 * therefore means the timer is still live. The 60 s delay keeps the empty task from running
	 * during the test.
	 */
	private static void assertCancelled(Timer timer) {
		try {
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 60000);
			fail("the bubble timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	/** MainNewActivity stacks the Discover tab: its bubble timer ends with its view and with the tab. */
	@Test
	public void bubbleTimerEndsWithItsViewAndItsTab() throws ReflectiveOperationException {
		MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
		FragmentManager fm = main.getSupportFragmentManager();
		main.findViewById(R.id.rbFind).performClick();
		waitFor("bubbles", () -> main.findViewById(R.id.f_find_lay) != null
				&& ((RelativeLayout) main.findViewById(R.id.f_find_lay)).getChildCount() > 0);
		Fragment find = fm.findFragmentByTag("FindFragment");
		Timer first = timer(find);
		// Detaching destroys the fragment's view, which must cancel the first timer. Attaching
		// builds a new view whose bubbles need a new timer, read again below.
		fm.beginTransaction().detach(find).commitNow();
		fm.beginTransaction().attach(find).commitNow();
		assertCancelled(first);
		waitFor("bubbles again", () -> ((RelativeLayout) find.getView().findViewById(R.id.f_find_lay)).getChildCount() > 0);
		Timer second = timer(find);
		// Switching to Info removes FindFragment; the wait ends when its tag is gone. The second
		// timer must then be cancelled too.
		main.findViewById(R.id.rbInfo).performClick();
		waitFor("the Info tab", () -> fm.findFragmentByTag("FindFragment") == null);
		assertCancelled(second);
	}
}
