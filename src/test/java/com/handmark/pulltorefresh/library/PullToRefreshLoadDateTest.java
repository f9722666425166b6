/*
 * Checks that the pull-to-refresh header's sub-text label shows a formatted load date only while
 * date updating is enabled. It also checks that a full refresh cycle neither shows nor hides the
 * label by itself. refreshCycle starts a refresh, completes it and drains the main looper, so
 * posted work has run before each visibility check. Order matters here: a date set before
 * enableUpdateLoadDate(true) must leave the label hidden, and disabling must hide it at once,
 * before any new date is set.
 */
package com.handmark.pulltorefresh.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The fork's setLoadDate / enableUpdateLoadDate on the header's last-updated label. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLoadDateTest {

	/**
	 * Starts a refresh and completes it. It then idles the main looper so that callbacks posted
	 * during the reset run before the caller asserts.
	 */
	private static void refreshCycle(PullToRefreshListView ptr) {
		ptr.setRefreshing(false);
		ptr.onRefreshComplete();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loadDateShowsOnlyWhileEnabled() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView ptr = new PullToRefreshListView(activity);
		activity.setContentView(ptr);
		TextView label = (TextView) ptr.getHeaderLayout().findViewById(R.id.pull_to_refresh_sub_text);
		long time = 1433118600000L;

		ptr.setLoadDate(time);
		assertEquals("not enabled: no label", View.GONE, label.getVisibility());

		ptr.enableUpdateLoadDate(true);
		ptr.setLoadDate(time);
		assertEquals(View.VISIBLE, label.getVisibility());
		// The expected text uses the same pattern and the JVM's default time zone, so the
		// assertion holds in whatever zone the test runs.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)), label.getText().toString());
		refreshCycle(ptr);
		assertEquals("still shown after a refresh", View.VISIBLE, label.getVisibility());

		ptr.enableUpdateLoadDate(false);
		assertEquals(View.GONE, label.getVisibility());
		// A date set while updating is disabled must not reappear when the next refresh completes.
		ptr.setLoadDate(time + 60000);
		refreshCycle(ptr);
		assertEquals("stays hidden after a refresh", View.GONE, label.getVisibility());
	}
}
