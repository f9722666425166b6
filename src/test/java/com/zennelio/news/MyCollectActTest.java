/*
 * Opens MyCollectAct as user 1 with the local collections set to ",101,113,", and waits for both
 * articles. One test opens an article with a tap and deletes one through the delete bar after a
 * long press, checking the list, the local string and the server. The other checks that back first
 * hides the bar and only then finishes the activity. Row, long-press, back and API helpers come
 * from CollectMainActivityTest.
 */
package com.zennelio.news;

import static com.zennelio.news.CollectMainActivityTest.api;
import static com.zennelio.news.CollectMainActivityTest.data;
import static com.zennelio.news.CollectMainActivityTest.longPress;
import static com.zennelio.news.CollectMainActivityTest.pressBack;
import static com.zennelio.news.CollectMainActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.entity.NewsShortInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

/** Issue 10: MyCollectAct, which nothing starts, works when started (user 1 collected 113, 101). */
public class MyCollectActTest extends ServerTestBase {

	private MyCollectAct act;
	private PullToRefreshSwipeListView list;
	private ListView lv;

	@Before
	public void openAsUser1() {
		AppApplication.user = CollectMainActivityTest.user1();
		// The list loads from this string, so it must name both ids user 1 collected.
		AppApplication.setCollectsStr(",101,113,");
		act = Robolectric.buildActivity(MyCollectAct.class).setup().get();
		list = act.findViewById(R.id.a_my_collect_lv);
		lv = list.getRefreshableView();
		waitFor("collected articles", () -> data(list).getCount() == 2);
	}

	@Test
	public void loadsOpensAndDeletesThroughDeleteBar() throws IOException {
		// Row 1 holds article 101. The position passed counts header views, as a real tap would.
		lv.performItemClick(row(lv, 1), 1 + lv.getHeaderViewsCount(), 1);
		Intent article = shadowOf(act).getNextStartedActivity();
		assertEquals(NewsDetailAct.class.getName(), article.getComponent().getClassName());
		assertEquals("101", article.getStringExtra("NEWS_ID"));

		// Row 0 holds 113, which the long press marks for deleting.
		longPress(lv, 0);
		assertNull(shadowOf(act).getNextStartedActivity()); // the release after a long press opens nothing
		View bar = act.findViewById(R.id.a_my_collect_del_lay);
		assertEquals(View.VISIBLE, bar.getVisibility());
		act.findViewById(R.id.a_my_collect_del_tv).performClick();
		waitFor("article 113 deleted", () -> data(list).getCount() == 1);
		assertEquals("101", ((NewsShortInfo) data(list).getItem(0)).getId() + "");
		assertEquals(View.GONE, bar.getVisibility());
		// The deletion must reach both the local string and the server's copy for user 1.
		assertEquals(",101,", AppApplication.getInstance().getCollectsStr());
		assertTrue(api("/UserInfo/GetCollection?userId=1").contains("\",101,\""));
	}

	@Test
	public void backKeyHidesDeleteBarElseLeaves() {
		longPress(lv, 0);
		assertEquals(View.VISIBLE, act.findViewById(R.id.a_my_collect_del_lay).getVisibility());
		// The first back only hides the bar; the second finishes the activity.
		pressBack(act);
		assertEquals(View.GONE, act.findViewById(R.id.a_my_collect_del_lay).getVisibility());
		assertFalse(act.isFinishing());
		pressBack(act);
		assertTrue(act.isFinishing());
	}
}
