/*
 * Logs in user 1, marks articles 101 and 113 as collected, and opens CollectMainActivity, whose
 * swipe list shows the two collections below a refresh header. touch() synthesises one gesture
 * step at a row's vertical middle and idles the main looper. Swipe, dismiss, tap and long press
 * are built from DOWN, MOVE and UP steps. After a delete, tests check the list view's state, the
 * adapter and the collects string.
 */
package com.zennelio.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.swipe_menu.SwipeListView;
import com.zennelio.news.CollectMainActivity;
import com.zennelio.news.NewsDetailAct;
import com.zennelio.news.R;
import com.zennelio.news.ServerTestBase;
import com.zennelio.news.adapter.NewsCollectAdapter;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.entity.NewsShortInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import pri.zxw.library.entity.User;

/** The swipe rows of the collected-news tab of CollectMainActivity (user 1 has two collections). */
public class NewsCollectSwipeTest extends ServerTestBase {

	/**
	 * Holds the event time of the last ACTION_DOWN, which every later event of the same gesture
	 * shares.
	 */
	private CollectMainActivity act;
	private SwipeListView lv;
	private NewsCollectAdapter adapter;
	private long downTime;

	@Before
	public void openCollections() {
		User user = new User();
		user.setId("1");
		AppApplication.getInstance().setUser(user);
		// Ids are wrapped in commas, so a delete can be checked by the absence of ",id,".
		AppApplication.setCollectsStr(",101,113,");
		act = Robolectric.buildActivity(CollectMainActivity.class).setup().get();
		lv = ((PullToRefreshSwipeListView) act.findViewById(R.id.a_my_collect_lv)).getRefreshableView();
		adapter = (NewsCollectAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// Both conditions are needed, since the adapter may hold the rows before list row 1 is
		// laid out.
		waitFor("two collected rows", () -> adapter.getCount() == 2 && row(1) != null);
	}

	/** The row at this list position (the refresh header is position 0). */
	private View row(int position) {
		// getChildAt counts only visible children, so the first visible position is subtracted.
		// With it at 0, position 1 is child 1.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private void touch(int action, float x, int position) {
		View row = row(position);
		long t = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = t;
		}
		MotionEvent e = MotionEvent.obtain(downTime, t, action, x, row.getTop() + row.getHeight() / 2, 0);
		lv.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String idAt(int index) {
		return adapter.getItem(index).getId() + "";
	}

	@Test
	public void swipeOpensRowAndItsDeleteButtonClosesAndDeletesIt() {
		int w = row(1).getWidth();
		View front = row(1).findViewById(R.id.swipe_front);
		String first = idAt(0), second = idAt(1);
		// Starting near the right edge and moving left to the middle opens the row without going
		// far enough to dismiss it.
		touch(MotionEvent.ACTION_DOWN, w - 5, 1);
		touch(MotionEvent.ACTION_MOVE, w - 50, 1);
		touch(MotionEvent.ACTION_MOVE, w / 2, 1);
		touch(MotionEvent.ACTION_UP, w / 2, 1);
		assertTrue("row open", front.getTranslationX() < 0);
		assertNull("a swipe opens no article", shadowOf(act).getNextStartedActivity());

		// The back view's delete button: delDismiss(0) closes list row 1 and deletes adapter row 0.
		row(1).findViewById(R.id.a_collect_remove).performClick();
		assertEquals(0f, front.getTranslationX(), 0f);
		waitFor("row deleted", () -> adapter.getCount() == 1);
		assertEquals(second, idAt(0));
		assertFalse(AppApplication.getInstance().getCollectsStr().contains("," + first + ","));
	}

	@Test
	public void tapOnFrontOpensThatArticle() {
		// List position 2 is adapter row 1, since position 0 is the refresh header.
		int w = row(2).getWidth();
		touch(MotionEvent.ACTION_DOWN, w / 2, 2);
		touch(MotionEvent.ACTION_UP, w / 2, 2);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(NewsDetailAct.class.getName(), next.getComponent().getClassName());
		assertEquals(idAt(1), next.getStringExtra("NEWS_ID"));

		// a collected item with a thumbnail and no photo shows the thumbnail
		NewsShortInfo thumb = new NewsShortInfo();
		thumb.setThumbnail("/img/t.png");
		adapter.addData(thumb);
		View r = adapter.getView(2, null, lv);
		assertEquals(UrlConstant.ImgUrlBase + "/img/t.png", r.findViewById(R.id.home_list_item_img).getTag());
		// as a one-picture row, recycled for the item once it has no picture, it keeps none
		thumb.setThumbnail(null);
		thumb.setReview("/img/t.png");
		r = adapter.getView(2, null, lv);
		thumb.setReview(null);
		adapter.getView(2, r, lv);
		assertNull(r.findViewById(R.id.home_list_item_img).getTag());
		// Removing the added item puts the adapter back to its two rows.
		adapter.removeData(2);
	}

	@Test
	public void dismissDeletesTheDismissedRow() {
		int w = row(1).getWidth();
		String second = idAt(1);
		touch(MotionEvent.ACTION_DOWN, w - 5, 1);
		touch(MotionEvent.ACTION_MOVE, w - 50, 1);
		// Releasing at x 5 after starting at w - 5 carries the row almost the full width, which
		// dismisses and deletes it.
		touch(MotionEvent.ACTION_UP, 5, 1);
		waitFor("row deleted", () -> adapter.getCount() == 1);
		assertEquals(second, idAt(0));
		// The row now at list position 1 is shown closed, its front not translated.
		assertEquals(0f, row(1).findViewById(R.id.swipe_front).getTranslationX(), 0f);
	}

	@Test
	public void longPressOnFrontShowsDeleteBarForThatRow() {
		View bar = act.findViewById(R.id.a_my_collect_del_lay);
		int w = row(1).getWidth();
		String second = idAt(1);
		touch(MotionEvent.ACTION_DOWN, w / 2, 1);
		// Holding for a second passes the long-press timeout before the finger lifts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		touch(MotionEvent.ACTION_UP, w / 2, 1);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertNull("the release after a long press opens no article", shadowOf(act).getNextStartedActivity());

		// The bar's delete removes the long-pressed row, adapter row 0, and hides the bar.
		act.findViewById(R.id.a_my_collect_del_tv).performClick();
		waitFor("row deleted", () -> adapter.getCount() == 1);
		assertEquals(second, idAt(0));
		assertEquals(View.GONE, bar.getVisibility());
	}
}
